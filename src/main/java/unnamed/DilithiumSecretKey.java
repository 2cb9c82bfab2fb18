/*
 * Holds a CRYSTALS-Dilithium private key as separate byte arrays, built either from one encoding
 * or from given components. The encoding constructor sets per-mode sizes for modes 2, 3 and 5. It
 * gives h71.G consecutive offset ranges for rho, key, tr, s1, s2 and t0, and takes t1 from the
 * public key's g.
 */
package unnamed;

/**
 * 数字签名用密钥。
 */
public final class DilithiumSecretKey extends v8 {
    public final byte[] rho;
    public final byte[] key;
    public final byte[] tr;
    public final byte[] s1;
    public final byte[] s2;
    public final byte[] t0;
    public final byte[] t1;

    public DilithiumSecretKey(zp params, byte[] encoded, bq publicKey) {
        super(params, true);
        int mode = params.a;
        new rw0(128);
        new rw0(256);
        int polyBytes = 96;
        int s1Count;
        int s2Count;
        int gamma1;
        // For mode 2, s1 spans 128 to 128+4*96=512, s2 spans 512 to 896, and t0 spans 896 to
        // 896+4*416=2560. Mode 3 uses 128-byte polynomials: s1 ends at 768, s2 at 1536 and t0 at
        // 4032.
        if (mode == 2) {
            s1Count = 4;
            s2Count = 4;
            gamma1 = 131072;
        } else if (mode == 3) {
            s1Count = 5;
            s2Count = 6;
            gamma1 = 524288;
            polyBytes = 128;
        } else if (mode == 5) {
            s1Count = 7;
            s2Count = 8;
            gamma1 = 524288;
        } else {
            // Any other mode is rejected. The throw null ends this path, so the size variables are
            // definitely assigned below.
            Logger2.throwUnsupported(StringFormat.wrap(mode, "The mode ", "is not supported by Crystals Dilithium!"));
            throw null;
        }

        new rw0(128);
        new rw0(256);
        if (!(gamma1 == 131072 || gamma1 == 524288)) {
            Logger2.throwInvalid("Wrong Dilithium Gamma1!");
            throw null;
        }

        this.rho = h71.G(0, 32, encoded);
        this.key = h71.G(32, 64, encoded);
        this.tr = h71.G(64, 128, encoded);
        int s1End = 128 + (s1Count * polyBytes);
        this.s1 = h71.G(128, s1End, encoded);
        int s2End = s1End + (s2Count * polyBytes);
        this.s2 = h71.G(s1End, s2End, encoded);
        this.t0 = h71.G(s2End, s2End + (s2Count * 416), encoded);

        // Without a public key, t1 stays null.
        byte[] publicT1 = null;
        if (publicKey != null) {
            publicT1 = h71.n(publicKey.g);
        }
        this.t1 = publicT1;
    }

    /**
     * Takes every component directly and passes each through h71.n. Nothing is sized or checked
     * against a mode here.
     */
    public DilithiumSecretKey(zp params, byte[] rho, byte[] key, byte[] tr, byte[] s1, byte[] s2, byte[] t0, byte[] t1) {
        super(params, true);
        this.rho = h71.n(rho);
        this.key = h71.n(key);
        this.tr = h71.n(tr);
        this.s1 = h71.n(s1);
        this.s2 = h71.n(s2);
        this.t0 = h71.n(t0);
        this.t1 = h71.n(t1);
    }
}
