package unnamed;

import java.util.Arrays;

/** Key parameters with the IV (or UKM) a cipher or mac starts from. */
public final class IvParameters implements ParameterSpec {
    public final ParameterSpec params;
    public final byte[] iv;

    public IvParameters(ParameterSpec params, byte[] iv, int offset, int length) {
        this.params = params;
        this.iv = Arrays.copyOfRange(iv, offset, offset + length);
    }
}
