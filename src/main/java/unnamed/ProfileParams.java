package unnamed;

/** The glasses' display profile header as the factory stored it (packet 0x3101, at least 200 bytes). */
public final class ProfileParams {
    public final byte[] header;

    public ProfileParams(byte[] header) {
        this.header = header;
    }
}
