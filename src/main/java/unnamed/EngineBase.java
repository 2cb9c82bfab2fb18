package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.Zuc256CoreEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The ZUC-256 keystream (bcprov's core does the work). mode is the MAC tag length in bits, which
 * picks the MAC's init constants; 0 is the plain keystream. Built from another source it is a
 * snapshot of that source's state.
 */
public class EngineBase implements WordSource {
    public static final int MODE_32 = 32;
    public static final int MODE_64 = 64;
    public static final int MODE_128 = 128;
    public int mode;
    /** The live engine, or in a snapshot a copy of one; null before init. */
    public Zuc256CoreEngine core;

    public EngineBase() {
    }

    public EngineBase(WordSource source) {
        EngineBase from = (EngineBase) source;
        this.mode = from.mode;
        Core copy = new Core();
        copy.reset(from.core);
        this.core = copy;
    }

    /** bcprov's engine with its keystream word step opened to this class. */
    private static final class Core extends Zuc256CoreEngine {
        Core(int mode) {
            super(mode);
        }

        Core() {
        }

        int word() {
            return makeKeyStreamWord();
        }
    }

    private static CipherParameters toCipherParameters(ParameterSpec params) {
        if (params instanceof IvParameters) {
            IvParameters withIv = (IvParameters) params;
            return new ParametersWithIV(toCipherParameters(withIv.params), withIv.iv);
        }
        if (params instanceof ByteSegment) {
            return new KeyParameter(((ByteSegment) params).bytes);
        }
        throw new IllegalArgumentException("ZUC-256 takes a key with an IV");
    }

    @Override
    public void init(boolean forEncryption, ParameterSpec params) {
        Core engine = mode == 0 ? new Core() : new Core(mode);
        engine.init(forEncryption, toCipherParameters(params));
        this.core = engine;
    }

    @Override
    public int nextWord() {
        return ((Core) core).word();
    }

    /** Puts the engine back to the state saved in the snapshot. */
    public void restoreFrom(EngineBase saved) {
        this.mode = saved.mode;
        core.reset(saved.core);
    }
}
