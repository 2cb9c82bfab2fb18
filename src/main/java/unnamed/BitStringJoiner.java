package unnamed;

/** Joins the parts of a constructed BIT STRING. */
public final class BitStringJoiner {
    private BitStringJoiner() {
    }

    /**
     * One BIT STRING contents from parts: the bits of each part in order, after the unused-bit
     * count of the last part. Only the last part may have unused bits; no parts give {0}.
     */
    public static byte[] join(BitStringObject[] parts) {
        if (parts.length == 0) return new byte[]{0};
        int total = 1;
        for (int i = 0; i < parts.length; i++) {
            byte[] contents = parts[i].contents;
            if (i < parts.length - 1 && contents[0] != 0) {
                throw new IllegalArgumentException("only the last nested bitstring can have padding");
            }
            total += contents.length - 1;
        }
        byte[] result = new byte[total];
        result[0] = parts[parts.length - 1].contents[0];
        int offset = 1;
        for (BitStringObject part : parts) {
            System.arraycopy(part.contents, 1, result, offset, part.contents.length - 1);
            offset += part.contents.length - 1;
        }
        return result;
    }
}
