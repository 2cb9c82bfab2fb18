/*
 * Computes an HMAC-SHA256 tag of the whole data array under key with Bouncy Castle, using a new
 * HMac for each call.
 */
package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/** HMAC-SHA256, the proof mac of the pairing protocol. */
public final class HmacUtil {
    private HmacUtil() {}

    public static byte[] mac(byte[] key, byte[] data) {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        // getMacSize equals the SHA-256 digest length, so the returned tag is 32 bytes.
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
