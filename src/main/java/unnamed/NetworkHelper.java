/*
 * Gathers mode-selected instance helpers and static text and wire-format utilities. Mode 25 hashes
 * with SHA-1 and other modes with SHA-256. Mode 17 uses 0x80-then-zeros block padding, while other
 * modes fill the pad with its own length. The static methods percent-encode and percent-decode,
 * split queries, build and parse CRLF header blocks, read JSON, list protocol names and frame JSON
 * behind an EA number. startSession refuses to start while OneChannelManager.activeSession is set.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.net.LocalSocket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.bouncycastle.crypto.InvalidCipherTextException;

public final class NetworkHelper {
  /**
   * Mode 25 selects SHA-1 in digest2 and getDigestLength, and mode 17 selects 0x80 padding in d
   * and j. Any other value selects SHA-256 or length-byte padding.
   */
  public final int mode;

  public NetworkHelper(int i) {
    this.mode = i;
  }

    private final void warmUpRandom(SecureRandom secureRandom) {
    }

    /** A logger for name. */
    public SessionLogger a(String name) {
        return new SessionLogger(name);
    }

    /**
     * Gets a new MessageDigest on every call, so the instance keeps no digest state. A missing
     * algorithm has its stack trace printed and is rethrown as RuntimeException.
     */
    public byte[] digest2(byte[] data) {
        switch (this.mode) {
            case 25:
                try {
                    return MessageDigest.getInstance("SHA-1").digest(data);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            default:
                try {
                    return MessageDigest.getInstance("SHA-256").digest(data);
                } catch (NoSuchAlgorithmException e2) {
                    e2.printStackTrace();
                    throw new RuntimeException(e2);
                }
        }
    }

    /**
     * Must stay in step with digest2 for the same mode: 20 bytes for SHA-1 under mode 25,
     * otherwise 32 for SHA-256.
     */
    public int getDigestLength() {
        switch (this.mode) {
            case 25:
                return 20;
            default:
                return 32;
        }
    }

    /**
     * Builds the next name to try after a clash, using the kind that StringFormat.ordinalOf
     * returns for type. Kind 1 bumps a counter in parentheses, and kind 0 bumps a dash counter
     * before ".local.". Any other kind returns name unchanged.
     */
    public String nextUniqueName(int type, String name) {
        int kind = StringFormat.ordinalOf(type);
        int counter = 1;
        if (kind != 0) {
            if (kind != 1) {
                return name;
            }
            StringBuilder sb = new StringBuilder(name.length() + 5);
            int openParen = name.lastIndexOf(40);
            int closeParen = name.lastIndexOf(41);
            // If there is no '(' before the last ')', " (2)" is added: "Printer" becomes "Printer
            // (2)". "Printer (2)" is cut at its '(' and becomes "Printer (3)".
            if (openParen < 0 || openParen >= closeParen) {
                sb.append(name);
                sb.append(" (2)");
            } else {
                try {
                    sb.append(name.substring(0, openParen));
                    sb.append('(');
                    sb.append(Integer.parseInt(name.substring(openParen + 1, closeParen)) + 1);
                    sb.append(')');
                } catch (NumberFormatException unused) {
                    sb.setLength(0);
                    sb.append(name);
                    sb.append(" (2)");
                }
            }
            return sb.toString();
        }
        // Kind 0 requires name to contain ".local."; otherwise a substring call with index -1
        // throws. "host.local." becomes "host-1.local." and "host-1.local." becomes
        // "host-2.local.".
        StringBuilder sb2 = new StringBuilder(name.length() + 5);
        int localIndex = name.indexOf(".local.");
        int dash = name.lastIndexOf(45);
        if (dash < 0) {
            sb2.append(name.substring(0, localIndex));
        } else {
            try {
                counter = Integer.parseInt(name.substring(dash + 1, localIndex)) + 1;
                sb2.append(name.substring(0, dash));
            } catch (Exception unused2) {
                sb2.append(name.substring(0, localIndex));
            }
        }
        sb2.append('-').append(counter);
        sb2.append(".local.");
        return sb2.toString();
    }

    /**
     * Returns the pad length of a final block, or reports "pad block corrupted" through
     * Logger2.throwCipherError. Mode 17 expects the 0x80-then-zeros pad that j writes. Other modes
     * expect every pad byte to equal the last byte.
     */
    public int d(byte[] block) throws InvalidCipherTextException {
        switch (this.mode) {
            case 17: {
                int padStart = -1;
                int stillZero = -1;
                // Walks backwards with masks on every byte, not early exits. stillZero stays all
                // ones only while each byte seen so far is zero. padStart takes an index only at a
                // 0x80 byte seen while that holds, so it ends at the 0x80 before the trailing
                // zeros, or stays -1. For 16 bytes with 0x80 at index 13 and zeros after, 16-13=3
                // is returned.
                for (int index = block.length - 1; index >= 0; index--) {
                    int value = block[index] & 255;
                    padStart ^= ((((value ^ 128) - 1) >> 31) & stillZero) & (index ^ padStart);
                    stillZero &= (value - 1) >> 31;
                }
                if (padStart >= 0) {
                    return block.length - padStart;
                }
                Logger2.throwCipherError("pad block corrupted");
                return 0;
            }
            default: {
                byte last = block[block.length - 1];
                int count = last & 255;
                int padStart = block.length - count;
                // failed starts negative when count is 0 or exceeds the block length. The loop ORs
                // in any difference from the last byte at each index from padStart on, and it
                // visits every byte whatever the count. For 16 bytes ending 04 04 04 04, padStart
                // is 12 and the method returns 4.
                int failed = ((count - 1) | padStart) >> 31;
                for (int index = 0; index < block.length; index++) {
                    failed |= (block[index] ^ last) & ~((index - padStart) >> 31);
                }
                if (failed == 0) {
                    return count;
                }
                Logger2.throwCipherError("pad block corrupted");
                return 0;
            }
        }
    }

    private final void refreshRandom(SecureRandom secureRandom) {
    }

    public void f() {
    }

    public void h(int key, Object value) {
    }

    public void i(SecureRandom secureRandom) {
    }

    /**
     * Pads block from offset to its end and returns the pad length. Mode 17 writes block[offset]
     * and so needs offset below the length; it writes 0x80 and then zeros. Other modes fill the
     * pad with its length: offset 10 in 16 bytes writes six bytes of 6.
     */
    public int j(int offset, byte[] block) {
        switch (this.mode) {
            case 17:
                int added = block.length - offset;
                block[offset] = -128;
                int index = offset + 1;
                while (index < block.length) {
                    block[index] = 0;
                    index++;
                }
                return added;
            default:
                // The count is cast to byte before it is stored and returned, so a 200-byte pad
                // stores 0xC8 and returns -56.
                byte count = (byte) (block.length - offset);
                while (offset < block.length) {
                    block[offset] = count;
                    offset++;
                }
                return count;
        }
    }

    /**
     * Compares the java.vm.name system property; if the property is unset, equals on null gives
     * false.
     */
    public static boolean isDalvik() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    /**
     * Each of the three steps has its own try, so a failed shutdown never skips the steps after
     * it, and every error is dropped.
     */
    public static void closeSocket(LocalSocket localSocket) {
        try {
            localSocket.shutdownInput();
        } catch (Throwable ignored) {
        }
        try {
            localSocket.shutdownOutput();
        } catch (Throwable ignored) {
        }
        try {
            localSocket.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null and logs a warning when key is missing, is not a JSON string, or holds an
     * empty string.
     */
    public static String requireJsonString(JsonObject jsonObject, String key) {
        Object value = jsonObject.get(key);
        JsonValue primitive = value instanceof JsonValue ? (JsonValue) value : null;
        if (primitive == null || !primitive.isString() || primitive.text().length() == 0) {
            Logger2.warn("JSON 缺少有效的 ".concat(key), null);
            return null;
        }
        return primitive.text();
    }

    /**
     * Writes the names from toProtocolNames, each after a single byte holding the name's char
     * count. write(int) keeps only the low 8 bits of that count.
     */
    public static byte[] encodeStrings(List list) throws EOFException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (Object item : toProtocolNames(list)) {
            byte[] name = ((String) item).getBytes(StandardCharsets.UTF_8);
            buffer.write(((String) item).length());
            buffer.write(name, 0, name.length);
        }
        return buffer.toByteArray();
    }

    /**
     * Gives the start line, then one "name: value" line per FrameSpan header, then an empty line,
     * each ending in CRLF, encoded as UTF-8. ("OPTIONS * RTSP/1.0", [(CSeq, 1)]) gives "OPTIONS *
     * RTSP/1.0\r\nCSeq: 1\r\n\r\n".
     */
    public static byte[] buildHeaderBlock(String startLine, List headers) {
        byte[] body = new byte[0];
        StringBuilder sb = new StringBuilder(startLine);
        sb.append("\r\n");
        for (FrameSpan header : (List<FrameSpan>) headers) {
            sb.append((String) header.first).append(": ").append((String) header.second).append("\r\n");
        }
        sb.append("\r\n");
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        if (body.length == 0) {
            return bytes;
        }
        return ByteArrays.concat(bytes, body);
    }

    /**
     * Drops every HTTP_1_0 entry and maps the rest to their wire names in list order. An element
     * that is not a Protocol fails the cast.
     */
    public static ArrayList toProtocolNames(List list) {
        ArrayList filtered = new ArrayList();
        for (Object obj : list) {
            if (((Protocol) obj) != Protocol.HTTP_1_0) {
                filtered.add(obj);
            }
        }
        ArrayList names = new ArrayList(filtered.size());
        int size = filtered.size();
        for (int i = 0; i < size; i++) {
            names.add(((Protocol) filtered.get(i)).wireName);
        }
        return names;
    }

    /**
     * Splits a control message into start line, headers and body, or logs a warning and returns
     * null. The header ends at the first CRLF CRLF, or failing that at the first LF LF. With
     * neither, a message that ends in LF is all header, and one with no LF at all is all header
     * with an empty body.
     */
    public static RtspMessage2 parseResponse(byte[] bytes) {
        int lastStart = bytes.length - 4;
        int headerEnd;
        search:
        {
            if (lastStart >= 0) {
                headerEnd = 0;
                while (true) {
                    // The search stops at lastStart, so the four-byte window never reads past the
                    // array. Input shorter than four bytes skips the search and leaves headerEnd
                    // at -1.
                    if (bytes[headerEnd] == 13 && bytes[headerEnd + 1] == 10 && bytes[headerEnd + 2] == 13 && bytes[headerEnd + 3] == 10) {
                        break search;
                    }
                    if (headerEnd == lastStart) {
                        break;
                    }
                    headerEnd++;
                }
            }
            headerEnd = -1;
        }
        FrameSpan range;
        if (headerEnd >= 0) {
            range = new FrameSpan(Integer.valueOf(headerEnd), Integer.valueOf(headerEnd + 4));
        } else {
            int lastIndex = bytes.length - 1;
            int index = 0;
            scan:
            while (true) {
                // Reached with no LF LF pair. If any LF exists, the last byte must be LF, and the
                // header ends before that LF or a CR just before it, with an empty body. So
                // "OPTIONS * RTSP/1.0\r\n" yields just a start line. An LF anywhere else with a
                // different last byte is rejected.
                if (index >= lastIndex) {
                    for (byte b : bytes) {
                        if (b == 10) {
                            if (bytes.length == 0) {
                                throw new NoSuchElementException("Array is empty.");
                            }
                            if (bytes[bytes.length - 1] == 10) {
                                int end = bytes.length >= 2 && bytes[bytes.length - 2] == 13 ? bytes.length - 2
                                        : bytes.length - 1;
                                range = new FrameSpan(Integer.valueOf(end), Integer.valueOf(bytes.length));
                                break scan;
                            }
                            Logger2.warn("控制消息缺少头部结束的空行", null);
                            return null;
                        }
                    }
                    // With no LF at all, the whole input becomes the start line. An empty array
                    // gives an empty start line, no headers and an empty body.
                    range = new FrameSpan(Integer.valueOf(bytes.length), Integer.valueOf(bytes.length));
                    break;
                }
                if (bytes[index] == 10 && bytes[index + 1] == 10) {
                    range = new FrameSpan(Integer.valueOf(index), Integer.valueOf(index + 2));
                    break;
                }
                index++;
            }
        }
        int headerLength = ((Number) range.first).intValue();
        int bodyStart = ((Number) range.second).intValue();
        // Bytes from 0x80 up are negative as Java bytes, so this rejects any non-ASCII header byte
        // before the US-ASCII decode.
        for (int i = 0; i < headerLength; i++) {
            if (bytes[i] < 0) {
                Logger2.warn("控制消息头部含非 ASCII 字节", null);
                return null;
            }
        }
        // The -1 limit keeps trailing empty strings. Each line then loses one trailing CR, so both
        // CRLF and bare LF line endings are handled.
        List<String> lines = Arrays.asList(new String(bytes, 0, headerLength, StandardCharsets.US_ASCII).split("\n", -1));
        ArrayList lineList = new ArrayList(lines.size());
        for (String line : lines) {
            lineList.add(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
        }
        ArrayList headers = new ArrayList(lineList.size() - 1);

        int lineCount = lineList.size();
        for (int i = 1; i < lineCount; i++) {
            String line = (String) lineList.get(i);
            if (line.length() != 0) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    Logger2.warn(StringFormat.wrap(i, "控制消息头部第 ", " 行缺少冒号"), null);
                    return null;
                }
                String name = trimWhitespace(line.substring(0, colon));
                String value = trimWhitespace(line.substring(colon + 1));
                headers.add(new FrameSpan(name, value));
            }
        }
        return new RtspMessage2((String) lineList.get(0), headers, Arrays.copyOfRange(bytes, bodyStart, bytes.length));
    }

    /**
     * Uses a new CharsetDecoder, which reports malformed input as CharacterCodingException rather
     * than replacing it, so bad UTF-8 is refused. Each failing stage (decoding, parsing, a top
     * level that is not an object) logs a warning with label and returns null.
     */
    public static JsonObject parseJsonObject(String label, byte[] bytes) {
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            Logger2.warn(label.concat(" 不是合法的 UTF-8"), e);
            return null;
        }
        ObjectHolder element;
        try {
            element = JsonCodec.DEFAULT.parse(text);
        } catch (Exception unused) {
            Logger2.warn(label.concat(" 不是合法 JSON"), null);
            return null;
        }
        JsonObject jsonObject = element instanceof JsonObject ? (JsonObject) element : null;
        if (jsonObject != null) {
            return jsonObject;
        }
        Logger2.warn(label.concat(" 不是 JSON 对象"), null);
        return null;
    }

    public static byte[] serializeWithPrefix(int value, JsonObject json) {
        // Accepts 0 to 2^28-1, the values that fit four 7-bit groups. Anything else logs an error
        // and returns null.
        if (value < 0 || value >= 268435456) {
            Logger2.error("EA 超出范围: " + value);
            return null;
        }
        byte[] prefix = eaVarint(value);

        String text = json.toString();

        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The result is the EA prefix followed by the JSON text.
        return ByteArrays.concat(prefix, bytes);
    }

    /** An EA number: big-endian 7-bit groups, the high bit set on every byte but the last. */
    private static byte[] eaVarint(int value) {
        // count is the number of 7-bit groups, at least 1. For 300, 300>>>7 is 2 and 300>>>14 is
        // 0, so two bytes: 0x82 (2 with the high bit) then 0x2C (44). The value 0 gives the single
        // byte 0x00.
        int count = 1;
        while ((value >>> (7 * count)) != 0) {
            count++;
        }
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            out[i] = (byte) (((value >>> (7 * (count - 1 - i))) & 0x7f) | (i < count - 1 ? 0x80 : 0));
        }
        return out;
    }

    /**
     * The check needs i+2 below the exclusive end i2, so both hex digits lie inside the range:
     * "%2F" at 0 passes with end 3 but fails with end 2.
     */
    public static boolean isPercentEncoded(String str, int i, int i2) {
        return i + 2 < i2 && str.charAt(i) == '%' && Character.digit(str.charAt(i + 1), 16) != -1 && Character.digit(str.charAt(i + 2), 16) != -1;
    }

    /**
     * Set flag bits override arguments: 1 forces start to 0, 2 forces end to the length, and 8
     * forces alreadyEncoded to false. Set bits 16 and 32 turn off escape checking and '+'
     * encoding. Bit 64 turns on encoding of code points from 128 up, so "é" becomes "%C3%A9".
     */
    public static String percentEncode(int start, int end, int flags, String input, String encodeSet, boolean alreadyEncoded) {
        if ((flags & 1) != 0) {
            start = 0;
        }
        if ((flags & 2) != 0) {
            end = input.length();
        }
        if ((flags & 8) != 0) {
            alreadyEncoded = false;
        }
        boolean checkEscapes = (flags & 16) == 0;
        boolean encodePlus = (flags & 32) == 0;
        boolean allowUnicode = (flags & 64) == 0;
        int pos = start;
        // If no code point in the range needs a change, the substring comes back as is and no
        // builder is made.
        while (pos < end) {
            int codePoint = input.codePointAt(pos);
            // A '%' stays literal only when alreadyEncoded holds and, unless escape checking is
            // off, it starts a valid %XX. So "100%" with alreadyEncoded gives "100%25".
            if (codePoint < 32 || codePoint == 127 || (codePoint >= 128 && !allowUnicode)
                    || encodeSet.indexOf((char) codePoint) >= 0
                    || (codePoint == 37 && !(alreadyEncoded && (!checkEscapes || isPercentEncoded(input, pos, end))))
                    || (codePoint == 43 && encodePlus)) {
                // From the first code point that needs work, the builder starts from the untouched
                // prefix and checks each code point again. Tab, LF, FF and CR are dropped when
                // alreadyEncoded holds.
                StringBuilder buffer = new StringBuilder(input.substring(start, pos));
                while (pos < end) {
                    int current = input.codePointAt(pos);
                    if (!alreadyEncoded || !(current == 9 || current == 10 || current == 12 || current == 13)) {
                        if (current == 43 && encodePlus) {
                            // A '+' stays as is when alreadyEncoded holds, and becomes %2B
                            // otherwise.
                            buffer.append(alreadyEncoded ? "+" : "%2B");
                        } else if (current < 32 || current == 127 || (current >= 128 && !allowUnicode)
                                || encodeSet.indexOf((char) current) >= 0
                                || (current == 37 && !(alreadyEncoded && (!checkEscapes || isPercentEncoded(input, pos, end))))) {
                            // Each UTF-8 byte of the code point is emitted as '%' and two upper-case
                            // hex digits.
                            for (byte readByte : new String(Character.toChars(current)).getBytes(StandardCharsets.UTF_8)) {
                                buffer.append('%');
                                buffer.append("0123456789ABCDEF".charAt(((readByte & 255) >> 4) & 15));
                                buffer.append("0123456789ABCDEF".charAt(readByte & 15));
                            }
                        } else {
                            buffer.appendCodePoint(current);
                        }
                    }
                    pos += Character.charCount(current);
                }
                return buffer.toString();
            }
            pos += Character.charCount(codePoint);
        }
        return input.substring(start, end);
    }

    /**
     * Decodes %XX escapes to bytes and, unless flag bit 4 is set, '+' to a space, then reads all
     * collected bytes as UTF-8. So "caf%C3%A9+x" gives "café x". Flag bits 1 and 2 force start to
     * 0 and end to the length.
     */
    public static String percentDecode(int start, String input, int end, int flags) {
        if ((flags & 1) != 0) {
            start = 0;
        }
        if ((flags & 2) != 0) {
            end = input.length();
        }
        boolean plusAsSpace = (flags & 4) == 0;
        int pos = start;
        while (pos < end) {
            char charAt = input.charAt(pos);
            // If the range has no '%' and no active '+', the substring comes back unchanged.
            if (charAt == '%' || (charAt == '+' && plusAsSpace)) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] plain = input.substring(start, pos).getBytes(StandardCharsets.UTF_8);
                buffer.write(plain, 0, plain.length);
                while (pos < end) {
                    int codePoint = input.codePointAt(pos);
                    int hexEnd;
                    // An escape is decoded only when both hex digits lie before end and are valid.
                    // Otherwise the '%' is copied literally, so "%zz" stays "%zz". After a decode,
                    // pos moves past both digits.
                    if (codePoint == 37 && (hexEnd = pos + 2) < end) {
                        int high = Character.digit(input.charAt(pos + 1), 16);
                        int low = Character.digit(input.charAt(hexEnd), 16);
                        if (high != -1 && low != -1) {
                            buffer.write((high << 4) + low);
                            pos = Character.charCount(codePoint) + hexEnd;
                            continue;
                        }
                    } else if (codePoint == 43 && plusAsSpace) {
                        buffer.write(32);
                        pos++;
                        continue;
                    }
                    byte[] utf8 = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
                    buffer.write(utf8, 0, utf8.length);
                    pos += Character.charCount(codePoint);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
            pos++;
        }
        return input.substring(start, end);
    }

    /**
     * Returns a flat list that alternates name and value, with a null value for a part without
     * '='. "a=1&b" gives [a, 1, b, null]. The <= bound lets an empty query or a trailing '&' add a
     * last empty name with null, so "" gives ["", null].
     */
    public static ArrayList parseQuery(String query) {
        ArrayList result = new ArrayList();
        int pos = 0;
        while (pos <= query.length()) {
            int ampersand = query.indexOf('&', pos);
            if (ampersand == -1) {
                ampersand = query.length();
            }
            int equals = query.indexOf('=', pos);
            // An '=' after the next '&' belongs to a later part, so this part has no value.
            if (equals == -1 || equals > ampersand) {
                result.add(query.substring(pos, ampersand));
                result.add(null);
            } else {
                result.add(query.substring(pos, equals));
                result.add(query.substring(equals + 1, ampersand));
            }
            pos = ampersand + 1;
        }
        return result;
    }

    /**
     * Trims characters for which StringUtils.compare(c, 32) <= 0, first from the front and then from the back.
     * An all-blank string gives "".
     */
    public static String trimWhitespace(String text) {
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        while (start <= end) {
            boolean blank = StringUtils.compare(text.charAt(!startFound ? start : end), 32) <= 0;
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!blank) {
                    break;
                }
                end--;
            }
        }
        return text.subSequence(start, end + 1).toString();
    }

    /**
     * synchronized locks only this helper instance, while the active session is kept in the static
     * OneChannelManager.activeSession. The new manager gets the application context and the device
     * and is stored there, so another start is refused until that field is cleared.
     */
    public synchronized OneChannelManager startSession(Context context, UsbDevice usbDevice) throws IOException {
        if (OneChannelManager.activeSession != null) {
            throw new IllegalStateException("Another One USB network session is active");
        }
        OneChannelManager session = new OneChannelManager(Objects.requireNonNull(context.getApplicationContext()), usbDevice);
        OneChannelManager.activeSession = session;
        return session;
    }
}
