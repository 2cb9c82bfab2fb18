package unnamed;

public final class Sha384Digest extends LongDigest {
    /**
     * Starts from the other digest's state and skips reset, so partly hashed input carries over.
     */
    public Sha384Digest(Sha384Digest digest) {
        super(digest);

        ComponentChecks.check(this);
        DigestDefaults.ensureLoaded();
    }

    public Sha384Digest() {
        this(DigestMode.ANY);
    }

    public Sha384Digest(DigestMode digestMode) {
        super(digestMode);

        ComponentChecks.check(this);
        DigestDefaults.ensureLoaded();

        // Reset runs after super(digestMode) so the state words hold their starting values before
        // any input.
        this.reset();
    }

    @Override
    public final Memoable copy() {
        return new Sha384Digest(this);
    }

    @Override
    public final void c(Memoable state) {
        // state must be a Sha384Digest, or a ClassCastException is thrown.
        h((Sha384Digest) state);
    }

    @Override
    public final int doFinal(byte[] rv, int outOff) {
        i();

        // Six 8-byte big-endian words fill rv[outOff] through rv[outOff + 47], which is 48 bytes;
        // x and y are not written.
        MathUtils.putLongBigEndian(j, outOff, rv);
        MathUtils.putLongBigEndian(m, outOff + 8, rv);
        MathUtils.putLongBigEndian(n, outOff + 16, rv);
        MathUtils.putLongBigEndian(p, outOff + 24, rv);
        MathUtils.putLongBigEndian(q, outOff + 32, rv);
        MathUtils.putLongBigEndian(t, outOff + 40, rv);

        // Resetting after output lets the same instance hash new input.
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
        super.reset();

        j = -3766243637369397544L;
        m = 7105036623409894663L;
        n = -7973340178411365097L;
        p = 1526699215303891257L;
        q = 7436329637833083697L;
        t = -8163818279084223215L;
        x = -2662702644619276377L;
        y = 5167115440072839076L;
    }
}
