package unnamed;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Either a decoded auth data field (data, kind 0 exchange data, 2 STS auth data) or the nearby
 * frame cipher: per frame, key and IV come from HMAC-SHA256 over the frame's 8-byte nonce, keyed
 * with the three key-material arrays xor-ed together.
 */
public final class CryptoHelper {
    public final byte[] data;
    public final int kind;
    public final NearbyKeyMaterial keyMaterial;

    public CryptoHelper(byte[] data, int kind) {
        this.data = data;
        this.kind = kind;
        this.keyMaterial = null;
    }

    public CryptoHelper(NearbyKeyMaterial keyMaterial) {
        this.data = null;
        this.kind = 1;
        this.keyMaterial = keyMaterial;
    }

    /** 32 bytes for one frame: AES-128 key (0..15) and IV (16..31). */
    public byte[] encrypt(byte[] nonce) throws GeneralSecurityException {
        byte[] key = new byte[Math.max(1, keyMaterial.rootKey.length)];
        for (int i = 0; i < keyMaterial.rootKey.length; i++) {
            key[i] = (byte) (keyMaterial.rootKey[i] ^ keyMaterial.constA[i] ^ keyMaterial.constB[i]);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(nonce);
    }

    /** The frame's plain payload; an encrypted frame must carry its nonce as header TLV 1. */
    public byte[] decryptFrame(Frame frame) throws FrameException {
        byte[] body = (byte[]) frame.body;
        if (frame.tag != 1) {
            return body;
        }
        byte[] nonce = null;
        ArrayList items = DepthProcessorFactory.parseTlv((byte[]) frame.header);
        for (Object o : items) {
            if (((TlvItem) o).tag == 1) {
                nonce = ((TlvItem) o).value;
            }
        }
        if (nonce == null || nonce.length != 8) {
            throw new FrameException("加密帧没有 8 字节随机数");
        }
        if (body.length == 0) {
            return body;
        }
        try {
            byte[] material = encrypt(nonce);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(material, 0, 16, "AES"),
                    new IvParameterSpec(material, 16, 16));
            byte[] plain = cipher.doFinal(body);
            java.util.Arrays.fill(material, (byte) 0);
            return plain;
        } catch (GeneralSecurityException e) {
            throw new FrameException("解密失败：" + e.getMessage(), e);
        }
    }
}
