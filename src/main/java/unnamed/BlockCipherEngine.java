package unnamed;

import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/** The GOST 28147-89 block cipher (8-byte blocks, 32-byte key), done by bcprov. */
public final class BlockCipherEngine {
    private final GOST28147Engine engine = new GOST28147Engine();

    public void init(boolean forEncryption, ByteSegment key) {
        engine.init(forEncryption, new KeyParameter(key.bytes));
    }

    /** One block from in[inOff] to out[outOff]. */
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        return engine.processBlock(in, inOff, out, outOff);
    }
}
