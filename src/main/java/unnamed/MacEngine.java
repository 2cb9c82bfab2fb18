package unnamed;

import org.bouncycastle.crypto.macs.GOST28147Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** The GOST 28147-89 mac (4 bytes), keyed and optionally started from an IV; done by bcprov. */
public final class MacEngine {
    private final GOST28147Mac mac = new GOST28147Mac();

    public void init(ParameterSpec parameters) {
        if (parameters instanceof IvParameters) {
            IvParameters withIv = (IvParameters) parameters;
            mac.init(new ParametersWithIV(new KeyParameter(((ByteSegment) withIv.params).bytes), withIv.iv));
        } else {
            mac.init(new KeyParameter(((ByteSegment) parameters).bytes));
        }
    }

    public void update(byte[] in, int offset, int length) {
        mac.update(in, offset, length);
    }

    public int doFinal(byte[] out, int offset) {
        return mac.doFinal(out, offset);
    }
}
