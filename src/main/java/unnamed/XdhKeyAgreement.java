/*
 * Computes an X25519 or X448 shared secret. init reads the key's type to choose a 32- or 56-byte
 * output size and an XdhEngine variant, and computeSecret has the engine fill a buffer of that
 * size, then reads it as a non-negative big-endian integer.
 */
package unnamed;

import java.math.BigInteger;

public final class XdhKeyAgreement implements KeyAgreementEngine {

    public XdhEngine engine;
    public int fieldSize;

    public XdhKeyAgreement() {
        // Stays 0 until init accepts a key, and engine stays null until then, so computeSecret
        // needs a successful init first.
        this.fieldSize = 0;
    }

    @Override
    public final int getFieldSize() {
        return this.fieldSize;
    }

    @Override
    public final BigInteger computeSecret(ParameterSpec key) {
        byte[] bArr = new byte[this.fieldSize];
        this.engine.calculateAgreement(key, bArr, 0);
        // Signum 1 stops a first byte of 0x80 or more from making the secret negative.
        return new BigInteger(1, bArr);
    }

    @Override
    public final void init(ParameterSpec key) {
        if (key instanceof X25519KeySpec) {
            this.fieldSize = 32;
            this.engine = new XdhEngine(6);
        } else if (key instanceof X448KeySpec) {
            this.fieldSize = 56;
            this.engine = new XdhEngine(7);
        } else {
            // An unsupported key only logs and returns, leaving the earlier fieldSize and engine
            // in place.
            Logger2.error("key is neither X25519 nor X448");
            return;
        }
        BaseBlock keyParameter = (BaseBlock) key;
        this.engine.init(key);
    }
}
