package unnamed;

import org.bouncycastle.math.ec.rfc7748.X25519;

/** X25519 (RFC 7748) key agreement for the station-to-station exchange. */
public final class Curve25519Util {
    private Curve25519Util() {}

    public static void publicFromPrivate(byte[] privateKey, byte[] publicKey) {
        X25519.scalarMultBase(privateKey, 0, publicKey, 0);
    }

    /** The shared secret into shared at offset; false when the peer key gives the all-zero point. */
    public static boolean sharedSecret(int offset, byte[] privateKey, byte[] peerPublicKey, byte[] shared) {
        return X25519.calculateAgreement(privateKey, 0, peerPublicKey, 0, shared, offset);
    }
}
