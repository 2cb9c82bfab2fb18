/*
 * Private key whose equality and hash both come from one byte string: keyInfo's key, nonce and tag
 * bytes joined by CloseUtils.concatBytes, so two keys with the same joined bytes are equal and
 * hash alike. getEncoded builds the encoding from keyInfo and keyParams, and the algorithm name is
 * derived from keyInfo's variant.
 */
package unnamed;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

/**
 * 以 PKCS#8 编码的私钥；equals/hashCode 按密钥字节比较。
 */
public final class PkcsPrivateKey implements PrivateKey, Key {

    public transient KeyAttributes keyParams;

    public transient ByteKeyData keyInfo;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (other instanceof PkcsPrivateKey) {
            PkcsPrivateKey otherKey = (PkcsPrivateKey) other;

            ByteKeyData thisInfo = this.keyInfo;
            byte[] thisConcat = CloseUtils.concatBytes(
                    thisInfo.keyBytes, thisInfo.nonceBytes, thisInfo.tagBytes
            );
            ByteKeyData otherInfo = otherKey.keyInfo;
            byte[] otherConcat = CloseUtils.concatBytes(
                    otherInfo.keyBytes, otherInfo.nonceBytes, otherInfo.tagBytes
            );

            return Arrays.equals(thisConcat, otherConcat);
        }

        return false;
    }

    @Override
    public String getAlgorithm() {
        // keyInfo.variant must be a BikeVariant, or this cast throws ClassCastException.
        return z41.g(((BikeVariant) keyInfo.variant).name);
    }

    @Override
    public byte[] getEncoded() {
        try {
            // An IOException while encoding makes this method return null instead of throwing.
            return ECFieldPoint.encodePrivateKey(keyInfo, keyParams).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        ByteKeyData info = this.keyInfo;

        byte[] concat = CloseUtils.concatBytes(
                info.keyBytes, info.nonceBytes, info.tagBytes
        );

        return CloseUtils.hashBytes(concat);
    }
}
