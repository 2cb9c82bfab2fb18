/*
 * Fixed length and digest settings for versions 3 and 5, paired with a variant number; the six
 * constants cover variants 1 to 3 of each version.
 */
package unnamed;

public final class VersionedBlockParams implements ParameterSpec {
    public final LongDigest digest;
    public final int prefixLength;
    public final int tagLength;
    public final int saltLength;
    public final int totalLength;
    public final int innerLength;
    public final int variant;

    public static final VersionedBlockParams V3_1 = new VersionedBlockParams(3, 1);
    public static final VersionedBlockParams V3_2 = new VersionedBlockParams(3, 2);
    public static final VersionedBlockParams V3_3 = new VersionedBlockParams(3, 3);
    public static final VersionedBlockParams V5_1 = new VersionedBlockParams(5, 1);
    public static final VersionedBlockParams V5_2 = new VersionedBlockParams(5, 2);
    public static final VersionedBlockParams V5_3 = new VersionedBlockParams(5, 3);

    public VersionedBlockParams(int version, int variant) {
        LongDigest digest;

        // Version 3 uses SHA-384 and version 5 SHA-512; any other version logs and throws
        // NullPointerException through throw null.
        if (version == 3) {
            prefixLength = 68;
            tagLength = 32;
            saltLength = 48;
            digest = new Sha384Digest();
        } else if (version == 5) {
            prefixLength = 96;
            tagLength = 36;
            saltLength = 64;
            digest = new Sha512Digest();
        } else {
            Logger2.error("No valid version. Please choose one of the following: 3, 5");
            throw null;
        }

        this.digest = digest;
        // For version 3 the total is 68+32+48 = 148 and the inner length 32+48 = 80; for version 5
        // they are 96+36+64 = 196 and 100.
        this.totalLength = this.prefixLength + this.tagLength + this.saltLength;
        this.innerLength = this.tagLength + this.saltLength;
        this.variant = variant;
    }
}
