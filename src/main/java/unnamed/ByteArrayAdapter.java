/*
 * Adds a public byte array field to an EncodableHolder built from a value and a flag.
 */
package unnamed;

public final class ByteArrayAdapter extends EncodableHolder {

    public byte[] data;

    public ByteArrayAdapter(Object value, boolean flag) {
        super(value, flag);
    }
}
