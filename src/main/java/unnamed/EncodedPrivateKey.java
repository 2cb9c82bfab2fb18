/*
 * Defines a private key whose identity is its secretData array: equality and hashing use copies of
 * it, and getEncoded builds a PKCS#8 structure from the parameters and attributes. Both fields are
 * transient, so default Java serialization skips them.
 */
package unnamed;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

public final class EncodedPrivateKey
        implements Key, PrivateKey {
    public transient KeyInfo keyParams;
    public transient KeyAttributes attributes;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof EncodedPrivateKey)) {
            return false;
        }
        EncodedPrivateKey other = (EncodedPrivateKey) obj;
        return Arrays.equals(CloseUtils.copyShorts(this.keyParams.secretData), CloseUtils.copyShorts(other.keyParams.secretData));
    }

    @Override
    public final String getAlgorithm() {
        return "NH";
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return ECFieldPoint.createPrivateKeyInfo(this.keyParams, this.attributes).getEncoded();
        } catch (IOException e) {
            // An encoding failure yields null instead of an exception.
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        short[] t = CloseUtils.copyShorts(this.keyParams.secretData);
        if (t == null) {
            return 0;
        }
        // Folds elements from last to first starting at length + 1: {1, 2} gives 3, then 769, then
        // 197632.
        int hc = t.length + 1;
        int i = t.length;
        while (--i >= 0) {
            hc *= 257;
            hc ^= t[i] & 255;
        }
        return hc;
    }
}
