package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared static helpers. Also the base of the reasons a HiCar pairing ends without success
 * (ConnectionClosedException, ConnectReasons), whose toString is the shown text.
 */
public abstract class RadixChecker {
    protected RadixChecker() {}

    /** n bytes from the random source. */
    public static byte[] randomBytes(int n, SecureRandom random) {
        byte[] out = new byte[n];
        random.nextBytes(out);
        return out;
    }

    /** The data after its length as a 4-byte big-endian int, so concatenated fields stay apart. */
    public static byte[] lengthPrefixed(byte[] data) {
        return ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
    }

    /**
     * AES-GCM with a fresh 12-byte nonce and a 128-bit tag, the label or challenge bound as
     * associated data; the result is nonce || ciphertext || tag.
     */
    public static byte[] seal(byte[] key, byte[] plain, byte[] associated, SecureRandom random) {
        try {
            byte[] nonce = randomBytes(12, random);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            cipher.updateAAD(associated);
            byte[] sealed = cipher.doFinal(plain);
            return ByteBuffer.allocate(12 + sealed.length).put(nonce).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plaintext of what seal made, or null when it is malformed, forged or longer than maxPlain. */
    public static byte[] unseal(int maxPlain, byte[] key, byte[] sealed, byte[] associated) {
        if (sealed.length < 12 + 16 || sealed.length - 12 - 16 > maxPlain) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            cipher.updateAAD(associated);
            return cipher.doFinal(sealed, 12, sealed.length - 12);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The radix, if a number can be written in it (2 to 36). */
    public static int checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
        return radix;
    }

    /** The last value that start, start + step, ... reaches without passing end (step is not 0). */
    public static int lastElement(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - Math.floorMod(Math.floorMod(end, step) - Math.floorMod(start, step), step);
        }
        return start <= end ? end : end + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(end, -step), -step);
    }

    /** Whitespace, which would break a query value. */
    public static boolean isUnsafe(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** Stops a start that was cancelled meanwhile. */
    public static void throwIfCancelled(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean()) throw new CancellationException("One startup cancelled");
    }

    public static void log(String message) {
        Log.i("OneRuntime", message);
    }

    /**
     * Waits up to 3 s for the glasses' own Android network. Found: errno 0. Not found: a VPN on
     * the active network counts as the blocker (ENETUNREACH), otherwise EADDRNOTAVAIL.
     */
    public static SystemProbe probeSystem(android.net.ConnectivityManager connectivity, BooleanSupplier cancelled) {
        long deadline = android.os.SystemClock.elapsedRealtime() + 3000;
        while (SystemNetwork.glassesNetwork(connectivity) == null) {
            throwIfCancelled(cancelled);
            if (android.os.SystemClock.elapsedRealtime() >= deadline) {
                android.net.NetworkCapabilities active = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
                boolean vpn = active != null && active.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN);
                return new SystemProbe(vpn ? android.system.OsConstants.ENETUNREACH : android.system.OsConstants.EADDRNOTAVAIL, vpn);
            }
            android.os.SystemClock.sleep(100);
        }
        return new SystemProbe(0, false);
    }

    /** The USB broker may take the glasses only when this app holds their USB permission. */
    public static void requireUsbOwnership(android.hardware.usb.UsbManager usbManager, android.hardware.usb.UsbDevice device) {
        if (!usbManager.hasPermission(device)) {
            throw new IllegalStateException("No USB permission for " + device.getDeviceName());
        }
    }

    /**
     * A speaker control record on the device control connection: odd flags mark a reply; a body
     * of two bytes or more starts with its big-endian sequence number.
     */
    public static ParsedMessage parseMessage(int flags, byte[] data) {
        Integer sequence = data.length >= 2 ? Integer.valueOf((data[0] & 0xff) << 8 | (data[1] & 0xff)) : null;
        return new ParsedMessage((flags & 1) == 0 ? MessageType.REQUEST : MessageType.RESPONSE, sequence, data);
    }

    /** The int under key when it parses and lies in range, else null. */
    public static Integer readRangedInt(java.util.HashMap values, String key, SteppedRange range) {
        Object text = values.get(key);
        Integer value = text instanceof String ? IntParseKt.parseIntOrNull((String) text) : null;
        return value != null && value >= range.first && value <= range.last ? value : null;
    }

    /** Whitespace as kotlin counts it: Java whitespace or a Unicode space character. */
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * IVR display-mode commands as {command, value}: mono 2D, stereo, stereo with the eyes
     * swapped. The codes did not come with this build, so none is known yet.
     */
    public static final int[][] IVR_DISPLAY_COMMANDS = new int[3][];

    /** Sends the mode's IVR command through sender; false when the command is not known or not taken. */
    public static boolean applyDisplayMode(boolean reversed, boolean stereo, Invoker sender) {
        int[] command = IVR_DISPLAY_COMMANDS[stereo ? (reversed ? 2 : 1) : 0];
        return command != null && (Boolean) sender.invoke(command[0], command[1]);
    }
}
