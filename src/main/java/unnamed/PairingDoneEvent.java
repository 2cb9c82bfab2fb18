package unnamed;

/** The phone reports its side of pairing done. */
public final class PairingDoneEvent {
    public static final PairingDoneEvent INSTANCE = new PairingDoneEvent();

    @Override
    public String toString() {
        return "PairingDone";
    }
}
