/*
 * A parsed item that carries an enabled flag and a raw byte payload, both set once in the
 * constructor.
 */
package unnamed;

public final class BooleanPayload extends ParsedItem {
    public final boolean enabled;
    public final byte[] data;

    public BooleanPayload(boolean enabled, byte[] data) {
        this.enabled = enabled;
        this.data = data;
    }
}
