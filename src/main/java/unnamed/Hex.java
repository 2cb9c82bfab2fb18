package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Hex string encoding and decoding helpers.
 */
public abstract class Hex {

    public static final Base64Decoder HEX_CODEC = new Base64Decoder(0x1);


    /**
     * Decodes a hexadecimal string into bytes.
     *
     * @param data the hex string
     * @return the decoded bytes
     */
    public static byte[] decode(final String data) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            HEX_CODEC.decodeTo(data, bytes);

        } catch (Exception e) {
            // Any decoding failure is wrapped as a DecodeException with code 1; encoding uses code
            // 2.
            throw new DecodeException(ExceptionText.withMessage(e, new StringBuilder("exception decoding Hex string: ")), e, 1);
        }

        return bytes.toByteArray();
    }

    public static byte[] decodeLimited(final int limit, final String data) {
        try {
            return HEX_CODEC.decodeRange(data, 0, limit);

        } catch (Exception e) {
            throw new DecodeException(ExceptionText.withMessage(e, new StringBuilder("exception decoding Hex string: ")), e, 1);
        }
    }

    public static byte[] decodeAll(final String data) {
        try {
            return HEX_CODEC.decodeRange(data, 0, data.length());

        } catch (Exception e) {
            throw new DecodeException(ExceptionText.withMessage(e, new StringBuilder("exception decoding Hex string: ")), e, 1);
        }
    }

    /**
     * Encodes bytes of the passed array into their hex character representation.
     *
     * @param start offset of the first byte
     * @param end number of bytes to encode
     * @param bytes the bytes
     * @return the hex characters as bytes
     */
    public static byte[] encodeBytes(final int start, final int end, final byte[] bytes) {
        final ByteArrayOutputStream bar = new ByteArrayOutputStream();

        try {
            final Base64Decoder hex = HEX_CODEC;
            // end is a byte count, not an end index: bytes[start..start+end-1] are read.
            int i = start;

            final int blocksize = 72; // 0x48
            // each input byte becomes two characters, so 36 bytes fill the buffer
            final int blocks = 36;

            final byte[] buf = new byte[blocksize];
            int len = end;
            // Works in 36-byte chunks: 40 bytes give 72 chars, then 16, for 80 in all. A count of
            // 0 or less gives an empty array.
            while (len > 0) {
                int len1 = (len < blocks ? len : blocks);
                int pos = 0;
                int j = i;
                i += len1;

                while (j < i) {
                    final byte c = bytes[j++];

                    // High nibble first. Masking with 0xff stops negative bytes from shifting in
                    // sign bits, so 0xAB gives indices 10 and 11.
                    buf[pos++] = hex.encodingTable[(c & 0xff) >>> 4];
                    buf[pos++] = hex.encodingTable[c & 0xf];
                }

                bar.write(buf, 0, pos);

                len -= len1;
            }
        } catch (Exception e) {
            // Reading past the end of the array also lands here.
            throw new DecodeException(ExceptionText.withMessage(e, new StringBuilder("exception encoding Hex string: ")), e, 2);
        }

        return bar.toByteArray();
    }

    public static String encodeToString(final int start, final int end, final byte[] bytes) {
        return ByteStrings.fromBytes(encodeBytes(start, end, bytes));
    }

}
