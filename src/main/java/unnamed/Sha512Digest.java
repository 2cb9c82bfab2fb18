/*
 * SHA-512 digest on top of LongDigest, which holds the eight 64-bit chaining words h1 to h8. reset
 * loads their initial values, and doFinal calls finish, writes the words out, then resets so the
 * same object can hash a new message.
 */
package unnamed;

/**
 * Implementation of SHA-512.
 */
public final class Sha512Digest extends LongDigest {
    private static final int DIGEST_LENGTH = 64;

    /**
     * Copy constructor behind copy, so a partial hash state can be saved and later restored.
     */
    public Sha512Digest(Sha512Digest t) {
        super(t);
        DigestDefaults.checkConstraints();
    }

    public Sha512Digest() {
        this(DigestMode.ANY);
    }

    public Sha512Digest(DigestMode mode) {
        super(mode);
        DigestDefaults.checkConstraints();
        reset();
    }

    @Override
    public Sha512Digest copy() {
        return new Sha512Digest(this);
    }

    @Override
    public void restore(Memoable o) {
        // Any Memoable that is not a Sha512Digest fails with ClassCastException.
        copyIn((Sha512Digest) o);
    }

    @Override
    public String getAlgorithmName() {
        return "SHA-512";
    }

    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH;
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        // Writes h1 through h8 in order at 8-byte steps, so out needs 64 bytes from outOff.
        finish();
        MathUtils.writeLong(h1, outOff, out);
        MathUtils.writeLong(h2, outOff + 8, out);
        MathUtils.writeLong(h3, outOff + 16, out);
        MathUtils.writeLong(h4, outOff + 24, out);
        MathUtils.writeLong(h5, outOff + 32, out);
        MathUtils.writeLong(h6, outOff + 40, out);
        MathUtils.writeLong(h7, outOff + 48, out);
        MathUtils.writeLong(h8, outOff + 56, out);
        reset();
        return DIGEST_LENGTH;
    }

    /**
     * reset the chaining variables to the IV values.
     */
    @Override
    public void reset() {
        super.reset();

        h1 = 0x6a09e667f3bcc908L;
        h2 = 0xbb67ae8584caa73bL;
        h3 = 0x3c6ef372fe94f82bL;
        h4 = 0xa54ff53a5f1d36f1L;
        h5 = 0x510e527fade682d1L;
        h6 = 0x9b05688c2b3e6c1fL;
        h7 = 0x1f83d9abfb41bd6bL;
        h8 = 0x5be0cd19137e2179L;
    }
}
