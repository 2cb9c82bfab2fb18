package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.UninitializedPropertyAccessException;

/** Static text and comparison helpers shared across the app. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Null-safe, case-insensitive text comparison (Bluetooth addresses differ only in case). */
    public static boolean sameText(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** The text as a JSON string literal, quotes and escapes included. */
    public static void appendJsonString(StringBuilder builder, String text) {
        builder.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': builder.append("\\\""); break;
                case '\\': builder.append("\\\\"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                default:
                    if (c < 0x20) builder.append(String.format("\\u%04x", (int) c));
                    else builder.append(c);
            }
        }
        builder.append('"');
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void checkNotNull(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compareChars(char a, char b) {
        return Character.compare(a, b);
    }

    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsNullable(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsText(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsValue(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean same(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** The first character, or null for an empty text. */
    public static Character firstChar(CharSequence text) {
        return text.length() == 0 ? null : text.charAt(0);
    }

    /** The last argument is the default-argument mask of the call. */
    public static int indexOf(CharSequence text, char c, int start, int mask) {
        return text.toString().indexOf(c, start);
    }

    public static int indexOfChar(CharSequence text, char c, int start, int mask) {
        return text.toString().indexOf(c, start);
    }

    public static int indexOfText(CharSequence text, String part, int start, boolean ignoreCase, int mask) {
        return TextUtils2.indexOf(text, part, start, ignoreCase, mask);
    }

    public static int lastIndexOf(CharSequence text, char c, int start, int mask) {
        return text.toString().lastIndexOf(c);
    }

    public static boolean matches(String text, String expected) {
        return text.equals(expected);
    }

    public static String padStart(String text, int length, char pad) {
        return TextUtils2.padStart(text, length, pad);
    }

    /** Big-endian unsigned 16-bit value at offset. */
    public static int readLength(int offset, byte[] data) {
        return readU16(offset, data);
    }

    public static int readU16(int offset, byte[] data) {
        return (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
    }

    public static int readUint16(int offset, byte[] data) {
        return readU16(offset, data);
    }

    /** Big-endian unsigned 32-bit value at offset. */
    public static long readUint32(int offset, byte[] data) {
        return ((long) readU16(offset, data) << 16 | readU16(offset + 2, data)) & 0xffffffffL;
    }

    public static String removeSuffix(String text, String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    /** The pieces between the delimiters, empty ones kept. */
    public static List<String> split(CharSequence text, String[] delimiters) {
        List<String> parts = new ArrayList<>();
        String s = text.toString();
        int start = 0;
        int i = 0;
        outer:
        while (i <= s.length()) {
            for (String d : delimiters) {
                if (!d.isEmpty() && s.startsWith(d, i)) {
                    parts.add(s.substring(start, i));
                    i += d.length();
                    start = i;
                    continue outer;
                }
            }
            i++;
        }
        parts.add(s.substring(start));
        return parts;
    }

    public static List<String> splitOnStrings(CharSequence text, String[] delimiters) {
        return split(text, delimiters);
    }

    /** The pieces between the separator characters, empty ones kept. */
    public static List<String> splitOnChars(CharSequence text, char[] separators) {
        return TextUtils2.split(text, separators);
    }

    public static String take(int n, String text) {
        return TextUtils2.clip(n, text);
    }

    /** A lateinit field read before it was set. */
    public static void throwUninitialized(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    /** The object as JSON text. */
    public static void appendJsonObject(StringBuilder builder, JsonObject json) {
        builder.append(json);
    }

    /** Reads a varint length for field and checks that many bytes follow. */
    public static int readLength(ByteQueue reader, String field) throws FrameException {
        int length = reader.readVarint();
        if (length > reader.getRemaining()) {
            throw new FrameException(field + " 长度 " + length + " 超过剩余的 " + reader.getRemaining() + " 字节");
        }
        return length;
    }

    /** Takes key out of the decoded capability map: null when absent, else whether its bits are non-zero. */
    public static Boolean flagAt(java.util.Map values, int key) {
        Object bits = values.remove(Integer.valueOf(key));
        return bits == null ? null : Boolean.valueOf(((Number) bits).longValue() != 0L);
    }

    /** The trust store as JSON text: own identities and paired phones, byte fields as hex. */
    public static String serialize(TrustSnapshot snapshot) {
        StringBuilder sb = new StringBuilder("{\"identities\":[");
        for (int i = 0; i < snapshot.identities.size(); i++) {
            LocalIdentity identity = (LocalIdentity) snapshot.identities.get(i);
            sb.append(i > 0 ? "," : "").append("{\"key\":\"").append(MathUtils.encode(false, identity.key.bytes))
                    .append("\",\"authId\":\"").append(MathUtils.encode(false, identity.authId))
                    .append("\",\"seed\":\"").append(MathUtils.encode(false, identity.seed)).append("\"}");
        }
        sb.append("],\"peers\":[");
        for (int i = 0; i < snapshot.peers.size(); i++) {
            TrustedPeer peer = (TrustedPeer) snapshot.peers.get(i);
            sb.append(i > 0 ? "," : "").append("{\"key\":\"").append(MathUtils.encode(false, peer.serviceKey.bytes))
                    .append("\",\"peerId\":\"").append(MathUtils.encode(false, peer.peerId))
                    .append("\",\"publicKey\":\"").append(MathUtils.encode(false, peer.publicKey))
                    .append("\",\"kind\":").append(peer.kind).append(",\"flags\":").append(peer.flags).append('}');
        }
        return sb.append("]}").toString();
    }

    /** a·P + b·Q in one pass (Shamir's trick), by bcprov's ECAlgorithms. */
    public static ECPoint2 sumOfTwoMultiplies(ECPoint2 p, java.math.BigInteger a, ECPoint2 q, java.math.BigInteger b) {
        return new ECPoint2(org.bouncycastle.math.ec.ECAlgorithms.sumOfTwoMultiplies(p.point, a, q.point, b));
    }
}
