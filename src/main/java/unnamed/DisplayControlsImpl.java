package unnamed;

/**
 * Display settings held for the One service process, which applies them when it starts output on
 * the glasses; the read-back is what it will apply.
 */
public final class DisplayControlsImpl implements DisplayControls {
    private volatile boolean lowPersistence;

    @Override
    public void setLowPersistence(boolean enabled) {
        lowPersistence = enabled;
    }

    @Override
    public boolean isLowPersistence() {
        return lowPersistence;
    }
}
