/*
 * SHA-384 over the 64-bit LongDigest core. reset loads eight fixed starting words. doFinal pads
 * through finish, writes only the first six words as the 48-byte result, then resets. copy and
 * restore clone and reload state as a Memoable.
 */
package unnamed;

public final class Sha384Digest extends LongDigest {
    /**
     * Unlike the mode constructor, this one does not call reset, so whatever state the base takes
     * from digest is kept.
     */
    public Sha384Digest(Sha384Digest digest) {
        super(digest);

        DigestDefaults.checkConstraints();
    }

    public Sha384Digest() {
        this(DigestMode.ANY);
    }

    public Sha384Digest(DigestMode digestMode) {
        super(digestMode);

        DigestDefaults.checkConstraints();

        this.reset();
    }

    @Override
    public final Memoable copy() {
        return new Sha384Digest(this);
    }

    @Override
    public final void restore(Memoable state) {
        // state must be a Sha384Digest; otherwise the cast throws ClassCastException.
        copyIn((Sha384Digest) state);
    }

    @Override
    public final int doFinal(byte[] rv, int outOff) {
        finish();

        // Six 8-byte big-endian words fill rv[outOff] through rv[outOff + 47], which is 48 bytes;
        // h7 and h8 are not written.
        MathUtils.putLong(h1, outOff, rv);
        MathUtils.putLong(h2, outOff + 8, rv);
        MathUtils.putLong(h3, outOff + 16, rv);
        MathUtils.putLong(h4, outOff + 24, rv);
        MathUtils.putLong(h5, outOff + 32, rv);
        MathUtils.putLong(h6, outOff + 40, rv);

        reset();

        return 48;
    }

    @Override
    public final String getAlgorithmName() {
        return "SHA-384";
    }

    @Override
    public final int getDigestSize() {
        return 48;
    }

    @Override
    public final void reset() {
        // The base reset runs first and then h1..h8 are overwritten, so the next message starts
        // from the fixed values.
        super.reset();

        h1 = -3766243637369397544L;
        h2 = 7105036623409894663L;
        h3 = -7973340178411365097L;
        h4 = 1526699215303891257L;
        h5 = 7436329637833083697L;
        h6 = -8163818279084223215L;
        h7 = -2662702644619276377L;
        h8 = 5167115440072839076L;
    }
}
