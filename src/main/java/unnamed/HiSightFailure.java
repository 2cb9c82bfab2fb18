package unnamed;

/** The HiSight session ended; the whole receiver session stops for this reason. */
public final class HiSightFailure implements HiSightItem {
    public final TeardownReason reason;

    public HiSightFailure(TeardownReason reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "HiSightFailure(" + reason + ")";
    }
}
