package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-128-CTR of the HiCar audio data and keepalives; a unit is a 16-byte IV and the ciphertext. */
public final class Cipher2 {
    public final SecretKeySpec key;

    public Cipher2(byte[] key) {
        this.key = new SecretKeySpec(key, 0, 16, "AES");
    }

    /** Decrypts in[offset, offset + length) with iv into out[0, length). */
    public final void decrypt(byte[] iv, byte[] in, int offset, int length, byte[] out) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv, 0, 16));
            cipher.doFinal(in, offset, length, out, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A unit at data[offset, offset + length): IV then ciphertext; returns the plaintext. */
    public final byte[] decrypt(int offset, int length, byte[] data) {
        if (length < 16) {
            throw new IllegalArgumentException("unit shorter than its IV");
        }
        byte[] iv = java.util.Arrays.copyOfRange(data, offset, offset + 16);
        byte[] out = new byte[length - 16];
        decrypt(iv, data, offset + 16, length - 16, out);
        return out;
    }

    /** A unit for plain: a fresh IV and the ciphertext. */
    public static byte[] encrypt(Cipher2 cipher, SecureRandom random, byte[] plain) {
        byte[] unit = new byte[16 + plain.length];
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, unit, 0, 16);
        try {
            Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, cipher.key, new IvParameterSpec(iv));
            aes.doFinal(plain, 0, plain.length, unit, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return unit;
    }
}
