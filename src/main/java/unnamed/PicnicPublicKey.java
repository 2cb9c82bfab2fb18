/*
 * Public-key wrapper whose identity is its raw key bytes: equals and hashCode both work on
 * keyParams.keyData, so equal keys hash alike, and getEncoded builds the X.509 form through
 * StringUtils.
 */
package unnamed;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class PicnicPublicKey implements PublicKey, Key {
    /**
     * Marked transient, so default Java serialization skips the key parameters.
     */
    public transient PicnicKeyParams keyParams;

    @Override
    public final String getAlgorithm() {
        return "Picnic";
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PicnicPublicKey) {
            PicnicPublicKey other = (PicnicPublicKey) obj;
            byte[] keyA = CloseUtils.copyOf(keyParams.keyData);
            byte[] keyB = CloseUtils.copyOf(other.keyParams.keyData);
            return Arrays.equals(keyA, keyB);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return CloseUtils.hashOf(CloseUtils.copyOf(keyParams.keyData));
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return StringUtils.encodePublicKey(keyParams).getEncoded();
        } catch (IOException e) {
            // Returning null is how the Key contract signals that no encoding is available.
            return null;
        }
    }
}
