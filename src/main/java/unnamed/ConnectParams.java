package unnamed;

/**
 * What the channels after auth need: first is this receiver's address on the group (the local
 * end every channel binds), second the selected casting mode, third the session key.
 */
public final class ConnectParams {
    public final String first;
    public final int second;
    public final byte[] third;

    public ConnectParams(String first, int second, byte[] third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
