/*
 * Holds an ASN.1 GeneralizedTime and encodes it in a normalized form under universal tag 24. A
 * value ending in Z has missing minutes or seconds padded with zeros, and trailing zeros in a
 * fraction trimmed, together with a dot left bare. writeTo and encodedLength both normalize first,
 * so the length they report matches the bytes written.
 */
package unnamed;

public final class GeneralizedTimeValue extends TimeValueBase {
    public final byte[] normalizeTime() {
        byte[] bytes = contents;
        // 90 is ASCII 'Z'; only UTC values ending in Z are normalized.
        if (bytes[bytes.length - 1] == 90) {
            if (!hasMinutes()) {
                byte[] newBytes = new byte[contents.length + 4];
                // Copies everything except the final Z, then writes the suffix, Z included, where
                // the old Z was; for example HHZ grows by 4 bytes to HH0000Z.
                System.arraycopy(contents, 0, newBytes, 0, contents.length - 1);
                System.arraycopy(AsciiStrings.toBytes("0000Z"), 0, newBytes, contents.length - 1, 5);
                return newBytes;
            }
            if (!hasSeconds()) {
                byte[] newBytes = new byte[contents.length + 2];
                System.arraycopy(contents, 0, newBytes, 0, contents.length - 1);
                System.arraycopy(AsciiStrings.toBytes("00Z"), 0, newBytes, contents.length - 1, 3);
                return newBytes;
            }
            if (hasFraction()) {
                int index;
                // Scans leftward from the byte just before Z, skipping '0' (48) bytes, and stops
                // at the last nonzero digit or at the dot.
                for (index = contents.length - 2; index > 0; index--) {
                    if (contents[index] != 48) {
                        break;
                    }
                }
                // If only zeros followed the dot (46), the dot is dropped too: SS.000Z becomes
                // SSZ, while SS.500Z becomes SS.5Z.
                if (contents[index] == 46) {
                    byte[] newBytes = new byte[index + 1];
                    System.arraycopy(contents, 0, newBytes, 0, index);
                    newBytes[index] = 90;
                    return newBytes;
                }
                byte[] newBytes = new byte[index + 2];
                System.arraycopy(contents, 0, newBytes, 0, index + 1);
                newBytes[index + 1] = 90;
                return newBytes;
            }
        }
        // Values not ending in Z, or with whole seconds and no fraction, come back as the same
        // array unchanged.
        return contents;

    }

    @Override
    public final void writeTo(MultiWrapper mwVar, boolean z) {
        // Normalize time before writing
        byte[] normalized = normalizeTime();
        // 24 is the ASN.1 universal tag number for GeneralizedTime.
        mwVar.writeTagged(24, normalized, z);
    }

    @Override
    public final int encodedLength(boolean z) {
        byte[] normalized = normalizeTime();
        // Measured on the normalized bytes, since normalizing can lengthen or shorten the value.
        return MultiWrapper.lengthWithTag(normalized.length, z);
    }
    public GeneralizedTimeValue(String time) {
        super(time);
    }

    public GeneralizedTimeValue(byte[] bytes) {
        super(bytes);
    }

    @Override
    public final Asn1Primitive asPrimitive() {
        return this;
    }

    @Override
    public final Asn1Primitive asConstructed() {
        return this;
    }
}
