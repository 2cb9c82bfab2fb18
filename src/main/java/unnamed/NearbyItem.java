package unnamed;

/** A control-protocol message as the receiver session (Wi-Fi) acts on it. */
public abstract class NearbyItem {
}
