package unnamed;

/** Something that owns a connection and is kept with it (BleAdvertiser's placeholder form). */
public interface ConnectionOwner {
}
