/*
 * Holds one local signing identity: an auth id, a private 32-byte Ed25519 seed and the public key
 * derived from that seed, and signs messages with the seed. The constructor checks the lengths and
 * derives the public key once. sign repeats the same derivation on each call before signing, and
 * matches compares this identity with a key and id pair.
 */
package unnamed;

import org.bouncycastle.crypto.digests.SHA512Digest;

import java.util.Arrays;

public final class LocalIdentity {

    @Override
    public final String toString() {
        // Only the id's length is printed; the seed and the keys are left out of the text.
        return StringFormat.format(authId.length, "LocalIdentity(", " 字节身份，私钥不显示)");
    }

    public final AuthKey key;
    public final byte[] authId;
    public final byte[] seed;
    public final byte[] publicKey;

    public LocalIdentity(AuthKey profileId, byte[] authId, byte[] privateKeySeed) {
        key = profileId;
        // Both arrays are copied, so later changes to the caller's arrays do not alter this
        // identity.
        this.authId = Arrays.copyOf(authId, authId.length);
        this.seed = Arrays.copyOf(privateKeySeed, privateKeySeed.length);
        int authIdLen = this.authId.length;
        // The id must be 1 to 64 bytes and the seed exactly 32. Otherwise the error is logged and
        // throw null raises a NullPointerException.
        if (1 <= authIdLen && authIdLen < 65) {
            if (seed.length != 32) {
                Logger2.error("私钥必须是 32 字节");
                throw null;
            }
            if (seed.length != 32) {
                Logger2.error("Ed25519 种子必须是 32 字节");
                throw null;
            }
            byte[] pk = new byte[32];
            // The public key is derived by hashing the seed with SHA-512, clamping the hash into
            // the scalar h, and multiplying the base point by h to get 32 bytes.
            SHA512Digest digest = new SHA512Digest();
            byte[] hash = new byte[64];
            digest.update(seed, 0, 32);
            digest.doFinal(hash, 0);
            byte[] h = new byte[32];
            BluetoothAddressStore.clampScalar(hash, h);
            BluetoothAddressStore.scalarBaseMult(h, pk);
            publicKey = pk;
        } else {
            Logger2.error("authId 长度必须是 1～64 字节");
            throw null;
        }
    }

    public final byte[] sign(byte[] message) {
        if (seed.length != 32) {
            Logger2.error("Ed25519 种子必须是 32 字节");
            return null;
        }
        byte[] signature = new byte[64];
        SHA512Digest digest = new SHA512Digest();
        byte[] hash = new byte[64];
        digest.update(seed, 0, 32);
        digest.doFinal(hash, 0);
        byte[] h = new byte[32];
        BluetoothAddressStore.clampScalar(hash, h);
        // The public key is recomputed here instead of reading the field, so signing depends only
        // on the seed.
        byte[] A = new byte[32];
        BluetoothAddressStore.scalarBaseMult(h, A);

        int len = message.length;
        BluetoothAddressStore.signMessage(digest, hash, h, A, (byte)0x00, message, len, signature);
        return signature;
    }

    public final boolean matches(AuthKey key, byte[] authId) {
        boolean keyEqual = this.key.equals(key);
        boolean idEqual = Arrays.equals(this.authId, authId);
        return keyEqual && idEqual;
    }
}
