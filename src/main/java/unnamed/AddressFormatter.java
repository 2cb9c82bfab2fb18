package unnamed;

import java.util.Locale;

/** MAC address text: normalizing, from raw bytes, and from an EUI-64 IPv6 link-local address. */
public final class AddressFormatter {
    public static final RegexMatcher macPattern = new RegexMatcher("[0-9A-F]{2}(:[0-9A-F]{2}){5}");

    private AddressFormatter() {
    }

    /** "AA:BB:CC:DD:EE:FF" for six bytes; null for anything else or the all-zero address. */
    public static String fromHardware(byte[] bytes) {
        if (bytes == null || bytes.length != 6) {
            return null;
        }
        boolean zero = true;
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.ROOT, "%02X", bytes[i] & 0xFF));
            zero &= bytes[i] == 0;
        }
        return zero ? null : sb.toString();
    }

    /** Upper case with colons; null when the text is no MAC or is the 02:00:00:00:00:00 placeholder. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String mac = text.trim().replace('-', ':').toUpperCase(Locale.ROOT);
        if (!macPattern.matches(mac) || mac.equals("02:00:00:00:00:00") || mac.equals("00:00:00:00:00:00")) {
            return null;
        }
        return mac;
    }

    /** The MAC inside an fe80::/64 address built from it (ff:fe in the middle, U/L bit flipped). */
    public static String macFromLinkLocal(byte[] address) {
        if (address == null || address.length != 16 || (address[11] & 0xFF) != 0xFF || (address[12] & 0xFF) != 0xFE) {
            return null;
        }
        byte[] mac = {(byte) (address[8] ^ 0x02), address[9], address[10], address[13], address[14], address[15]};
        return fromHardware(mac);
    }

    /** A MAC for the log: kept as it is, quoted when it is no MAC text. */
    public static String format(String text) {
        return normalize(text) != null ? text : "「" + text + "」";
    }
}
