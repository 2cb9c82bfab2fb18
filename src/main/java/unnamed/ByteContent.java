/*
 * Message subtype that carries a raw byte payload in a public, mutable field.
 */
package unnamed;

public final class ByteContent extends Message {
    public byte[] data;

    public ByteContent(Object data, boolean flag) {
    }
}
