package unnamed;

/** Fixed parts of the auth messages this car sends. */
public final class ProtocolConstants {
    /** The version members spliced into a response payload: the range this car accepts. */
    public static final String VERSION_JSON = "\"version\":{\"minVersion\":\"1.0.0\",\"currentVersion\":\"" + EcPoint.LOCAL + "\"}";

    private ProtocolConstants() {
    }
}
