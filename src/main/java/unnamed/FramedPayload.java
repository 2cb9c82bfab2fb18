/*
 * Concatenates five byte arrays, in argument order, into one payload after passing the header and
 * true to the EncodableHolder constructor.
 */
package unnamed;

public final class FramedPayload extends EncodableHolder {
    public final byte[] payload;

    public FramedPayload(MessageHeader messageHeader, byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] fifth) {
        super(messageHeader, true);
        // The size is the sum of the five lengths; e.g. lengths 2, 4, 0, 3 and 1 give a 10-byte
        // payload with the fifth part starting at offset 9.
        this.payload = new byte[first.length + second.length + third.length + fourth.length + fifth.length];
        System.arraycopy(first, 0, this.payload, 0, first.length);
        int length = first.length;
        System.arraycopy(second, 0, this.payload, length, second.length);
        int length2 = length + second.length;
        System.arraycopy(third, 0, this.payload, length2, third.length);
        int length3 = length2 + third.length;
        System.arraycopy(fourth, 0, this.payload, length3, fourth.length);
        System.arraycopy(fifth, 0, this.payload, length3 + fourth.length, fifth.length);
    }
}
