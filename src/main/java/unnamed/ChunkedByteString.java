/*
 * Octet-string encodable that is always written in chunked form: an optional tag, the
 * indefinite-length byte, then either its own segments or its bytes cut into pieces of at most
 * chunkSize, and finally two zero bytes. encodedLength predicts the size of what encode writes,
 * and concatenate joins the bytes of several parts into one array.
 */
package unnamed;

public final class ChunkedByteString extends Asn1Encodable {

    public final Asn1Encodable[] segments;
    public final int chunkSize;

    public ChunkedByteString(byte[] bytes, Asn1Encodable[] asn1Encodables) {
        super(bytes);
        this.segments = asn1Encodables;
        this.chunkSize = 1000;
    }

    /**
     * Zero parts give the shared EMPTY array, and one part returns that part's own array uncopied;
     * otherwise every part is copied end to end into a new array of the summed length.
     */
    public static byte[] concatenate(Asn1Encodable[] parts) {
        int length = parts.length;
        if (length != 0) {
            if (length == 1) {
                return parts[0].bytes;
            }
            int total = 0;
            for (int i = 0; i < length; i++) {
                total += parts[i].bytes.length;
            }
            byte[] result = new byte[total];
            int offset = 0;
            for (int i = 0; i < length; i++) {
                byte[] partBytes = parts[i].bytes;
                System.arraycopy(partBytes, 0, result, offset, partBytes.length);
                offset += partBytes.length;
            }
            return result;
        }
        return Asn1Encodable.EMPTY;
    }

    // 不定长编码：长度字节 0x80，以两个 0 字节结束
    @Override
    public final void encode(MultiWrapper output, boolean withTag) {
        output.writeTagIfSet(36, withTag);
        output.writeByte(128);
        Asn1Encodable[] parts = this.segments;
        if (parts == null) {
            // Without segments, the bytes are cut into tag-4 chunks, so 2500 bytes give chunks of
            // 1000, 1000 and 500; an empty array writes no chunk at all.
            int offset = 0;
            while (true) {
                byte[] content = this.bytes;
                if (offset < content.length) {
                    int min = Math.min(content.length - offset, this.chunkSize);
                    output.writeTagIfSet(4, true);
                    MultiWrapper multiWrapper = output;
                    multiWrapper.writeLength(min);
                    multiWrapper.writeBytes(content, offset, min);
                    offset += min;
                } else {
                    break;
                }
            }
        } else {
            output.writeObjects(parts);
        }
        output.writeByte(0);
        output.writeByte(0);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        // One tag byte when withTag is set, plus the 0x80 length byte and the two closing zero
        // bytes.
        int length = withTag ? 4 : 3;
        Asn1Encodable[] parts = this.segments;
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                length += parts[i].encodedLength(true);
            }
        } else {
            byte[] content = this.bytes;
            int contentLength = content.length;
            int chunk = this.chunkSize;
            // For 2500 bytes this gives 2 full chunks of 1000 and a 500-byte rest, each costed
            // with its own tag and length.
            int fullChunks = contentLength / chunk;
            length += MultiWrapper.lengthWithTag(chunk, true) * fullChunks;
            int rest = content.length - (fullChunks * chunk);
            if (rest > 0) {
                length += MultiWrapper.lengthWithTag(rest, true);
            }
        }
        return length;
    }

    @Override
    public final boolean isChunked() {
        return true;
    }
}
