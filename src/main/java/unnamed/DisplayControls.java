package unnamed;

/** The One display settings the runtime applies and reads back. */
public interface DisplayControls {
    void setLowPersistence(boolean enabled);

    boolean isLowPersistence();
}
