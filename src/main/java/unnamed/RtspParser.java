/*
 * Parses raw RTSP control messages into an RtspMessage that holds the first line, a lower-cased
 * header map, the body bytes and the CSeq. splitLines first cuts the input into CRLF-delimited
 * line spans. parseMessage then checks the first line and each header with the byte and token
 * helpers, and decides the body at the first blank line from Content-Length. A few fixed shapes
 * without a proper blank line are accepted; any other input that ends without a blank line throws
 * with an escaped, shortened preview. parseLenient is a separate path for input with no CRLF CRLF
 * at all, and most rejections there and elsewhere log and return null.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;


public abstract class RtspParser {
    /**
     * Lower-case header names that may still appear after a blank line once parsing continues past
     * it; any other name there rejects the message.
     */
    public static final Set allowedHeaders;
    /**
     * Shared zero-length body for messages accepted without a body.
     */
    public static final byte[] EMPTY_BYTES;
    /**
     * Matches runs of 20 or more base64-alphabet characters so that the error preview can shorten
     * them.
     */
    public static final RegexMatcher base64Pattern;

    static {
        allowedHeaders = SetUtils.setOf(new String[] {
            "date", "server", "cseq", "require", "public", "content-type", "content-length",
            "transport", "session", "authneg", "trigger"
        });
        EMPTY_BYTES = new byte[0];
        base64Pattern = new RegexMatcher("[0-9A-Za-z+/]{20,}");
    }

    /**
     * Reads the lower-cased "cseq" header and returns it only when it lies in 1 to 2147483647. A
     * missing, non-numeric, longer-than-10-digit or out-of-range value logs and yields 0; for
     * example "0" and "4294967296" both give 0.
     */
    public static int getCseq(LinkedHashMap map) {
        String s = (String) map.get("cseq");
        long cseq = parseDigits(10, s == null ? "" : s);
        if (cseq >= 1L && cseq <= 0x7fffffffL) {
            return (int) cseq;
        }
        Logger2.log("控制消息缺少有效的 CSeq", null);
        return 0;
    }

    // Parses a non-empty string of at most maxLength decimal digits; -1 otherwise.
    public static long parseDigits(int maxLength, String s) {
        // Callers here pass 5 or 10, so the sum stays under 10^10 and fits a long. For example
        // ("0042", max 5) gives 42, while "123456" with max 5 gives -1.
        long sum = 0L;
        if (s.length() == 0 || s.length() > maxLength) {
            return -1L;
        }
        int length = s.length();
        for (int index = 0; index < length; index++) {
            int ch = s.charAt(index);
            // ':' is the character right after '9', so this accepts exactly '0' to '9'.
            if ('0' <= ch && ch < ':') {
                ch = ch - '0';
                sum = (sum * 10L) + ch;
            } else {
                return -1L;
            }
        }
        return sum;
    }

    /**
     * Reports whether bytes in from..until contain a C0 control byte other than tab, or DEL (127).
     * Bytes of 128 and above are not flagged here; isAsciiOnly rejects those.
     */
    public static boolean hasControlChars(int from, int until, byte[] b) {
        for (int i = from; i < until; i++) {
            int a = b[i] & 0xff;
            if ((a < 32 && a != 9) || a == 127) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signed bytes are negative exactly for values 0x80-0xFF, so any such byte makes the range
     * non-ASCII.
     */
    public static boolean isAsciiOnly(int from, int until, byte[] b) {
        for (int i = from; i < until; i++) {
            if (b[i] < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when index and index+1 both lie inside the array and hold CR (13) and LF (10). A
     * negative or too-large index gives false rather than throwing.
     */
    public static boolean isCrlfAt(int index, byte[] b) {
        if (index < 0 || index + 1 >= b.length || b[index] != 13 || b[index + 1] != 10) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts a non-empty string of lower-case ASCII letters ('{' follows 'z'), digits, underscore
     * and hyphen. Callers lower-case header names first, so names written in upper case still
     * pass.
     */
    public static boolean isValidToken(String s) {
        if (s.length() <= 0) {
            return false;
        } else {
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                boolean flag = ('a' <= ch && ch < '{') || ('0' <= ch && ch < ':') || ch == '_' || ch == '-';
                if (!flag) {
                    return false;
                }
            }
            return true;
        }
    }

    // Compares the bytes at offset, folded to lower case, with the lower-case string s.
    public static boolean startsWithIgnoreCase(String s, int offset, byte[] source) {
        // A match that would run past the end of source is reported as false rather than causing
        // an index error.
        if (s.length() + offset > source.length) {
            return false;
        } else {
            int length = s.length();
            for (int index = 0; index < length; index++) {
                int letter = source[offset + index] & 0xff;
                // Only A-Z (65-90) are folded, by adding 32; other bytes compare as they are, so s
                // must be lower case to match.
                if (65 <= letter && letter < 91) {
                    letter += 32;
                }
                if (letter != s.charAt(index)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns the parsed message, or null after logging when a line fails a check. It throws
     * FrameException only when no blank line ends the headers and neither fallback shape below
     * applies. The body is decided at the first blank line, and the CSeq is read from the headers
     * at that moment.
     */
    public static RtspMessage parseMessage(byte[] b) throws FrameException {
        ParseContinue cont = ParseContinue.CONTINUE;
        LineSplit lineSplit = splitLines(b);
        int bodyStart = lineSplit.bodyStart;
        ArrayList lines = lineSplit.lines;
        LineSpan firstLine = (LineSpan) CollectionUtils2.first(lines);
        if (firstLine == null) {
            Logger2.log("控制消息缺少首行结束符", null);
            return null;
        } else if (!isAsciiOnly(firstLine.start, firstLine.end, b)) {
            Logger2.log("控制消息首行含非 ASCII 字节", null);
            return null;
        } else {
            int firstLength = firstLine.end - firstLine.start;
            String firstLineStr = new String(b, firstLine.start, firstLength, StandardCharsets.UTF_8);
            LinkedHashMap headers = new LinkedHashMap();
            HashMap bodyLengthIndices = new HashMap();
            // Index of the first header line; it becomes 2 when the status line is duplicated.
            int i3 = 1;
            // A status line repeated verbatim on the second line is skipped.
            if (firstLineStr.equals("RTSP/1.0 200 OK") && 1 < lines.size()) {
                LineSpan secondLine = (LineSpan) lines.get(1);
                // The second line must have the same length and equal bytes. For example, input
                // starting "RTSP/1.0 200 OK\r\nRTSP/1.0 200 OK\r\n" parses its headers from the
                // third line.
                if (secondLine.end - secondLine.start == firstLength) {
                    boolean repeated = true;
                    for (int i2 = 0; i2 < firstLength; i2++) {
                        if (b[secondLine.start + i2] != b[firstLine.start + i2]) {
                            repeated = false;
                            break;
                        }
                    }
                    if (repeated) {
                        i3 = 2;
                    }
                }
            }

            // Counts the blank lines consumed so far; headers seen after the first one must be in
            // allowedHeaders.
            int blankLines = 0;

            while (i3 < lines.size()) {
                LineSpan lineSpan = (LineSpan) lines.get(i3);
                int i2 = lineSpan.start;
                // An empty span is a blank line; i5 is where the bytes after its CRLF start, and
                // i6 is how many bytes remain.
                if (i2 == lineSpan.end) {
                    int i5 = lineSpan.end + 2;
                    // The Session/Range tail is considered only at the first blank line of a 200
                    // OK whose headers so far include none of Content-Length, Content-Type,
                    // Session or Range.
                    boolean maybeInter = ((blankLines == 0 && firstLineStr.equals("RTSP/1.0 200 OK") && !headers.containsKey("content-length") && !headers.containsKey("content-type")) && !headers.containsKey("session")) && !headers.containsKey("range");
                    int i6 = b.length - i5;
                    String sessionValue = null;
                    // Session and Range headers that arrive after the blank line, ending with bare LF.
                    if (maybeInter && startsWithIgnoreCase("session: ", i5, b)) {
                        // Adding 2 + 9 to the span end skips the CRLF and "session: ". The value
                        // runs over visible ASCII (33-126) and must end in a bare LF.
                        int valueStart = lineSpan.end + 11;
                        int valueEnd = valueStart;
                        while (valueEnd < b.length && 33 <= b[valueEnd] && b[valueEnd] < 127) {
                            valueEnd++;
                        }
                        if (valueEnd != valueStart && valueEnd < b.length && b[valueEnd] == 10) {
                            String value = new String(b, valueStart, valueEnd - valueStart, StandardCharsets.UTF_8);
                            // "range" occupies valueEnd+1 to valueEnd+5, so the fixed ":
                            // npt=now-\n" is compared starting at valueEnd+6.
                            if (startsWithIgnoreCase("range", valueEnd + 1, b) && (valueEnd + 6) + ": npt=now-\n".length() <= b.length) {
                                boolean matches = true;
                                for (int j = 0; j < ": npt=now-\n".length(); j++) {
                                    if (b[(valueEnd + 6) + j] != ": npt=now-\n".charAt(j)) {
                                        matches = false;
                                        break;
                                    }
                                }
                                // The offset 17 is the LF, the 5 bytes of "range" and the 11-byte
                                // suffix, so the tail must end the input exactly. Otherwise the
                                // normal body handling below applies.
                                if (matches && valueEnd + 17 == b.length) {
                                    sessionValue = value;
                                }
                            }
                        }
                    }

                    ParseStep step;
                    if (sessionValue != null) {
                        // CSeq is read before the two headers are added, and the body stays empty.
                        int cseq = getCseq(headers);
                        headers.put("session", sessionValue);
                        headers.put("range", "npt=now-");
                        step = new ParseDone(new RtspMessage(firstLineStr, headers, EMPTY_BYTES, cseq));
                    } else {
                        String contentLengthStr = (String) headers.get("content-length");
                        if (contentLengthStr != null) {
                            // At most five digits are allowed, so a longer or non-numeric value
                            // gives -1 and rejects the message.
                            int contentLength = (int) parseDigits(5, contentLengthStr);
                            if (contentLength < 0) {
                                Logger2.log(StringFormat.format(i6, "控制消息正文长度与 Content-Length 不一致（空行后剩余 ", " 字节）"), null);
                                return null;
                            }
                            if (contentLength != i6) {
                                // A trailing CRLF after the body is only tolerated for SET_PARAMETER with text/parameters.
                                if (contentLength < 2 || b.length - i5 != contentLength + 2) {
                                    Logger2.log(StringFormat.format(i6, "控制消息正文长度与 Content-Length 不一致（空行后剩余 ", " 字节）"), null);
                                    return null;
                                }
                                // i9 is where the declared body ends. Both the last two declared
                                // bytes and the two extra bytes must be CRLF.
                                int i9 = i5 + contentLength;
                                if (!isCrlfAt(i9 - 2, b) || !isCrlfAt(i9, b)) {
                                    Logger2.log(StringFormat.format(i6, "控制消息正文长度与 Content-Length 不一致（空行后剩余 ", " 字节）"), null);
                                    return null;
                                }

                                String contentType = (String) headers.get("content-type");
                                if (contentType == null) {
                                    contentType = "";
                                }
                                String lowerCase = contentType.toLowerCase(Locale.ROOT);
                                if (!lowerCase.equals("text/parameters") || !firstLineStr.startsWith("SET_PARAMETER ") || !parseMethod(firstLineStr).equals("SET_PARAMETER")) {
                                    Logger2.log(StringFormat.format(i6, "控制消息正文长度与 Content-Length 不一致（空行后剩余 ", " 字节）"), null);
                                    return null;
                                }
                            }
                            // The body is exactly contentLength bytes from i5, so in the tolerated
                            // case the trailing CRLF is dropped.
                            byte[] byteArray = ByteArrayUtil.copyRange(i5, contentLength + i5, b);
                            int cseq = getCseq(headers);
                            step = new ParseDone(new RtspMessage(firstLineStr, headers, byteArray, cseq));
                        } else if (i6 == 0) {
                            int cseq = getCseq(headers);
                            step = new ParseDone(new RtspMessage(firstLineStr, headers, EMPTY_BYTES, cseq));
                        } else {
                            // Bytes follow a blank line that has no Content-Length, so they are
                            // read as further header lines rather than as a body.
                            step = cont;
                        }
                    }
                    if (step instanceof ParseDone) {
                        return ((ParseDone) step).message;
                    }
                    if (!step.equals(cont)) {
                        Logger2.fail();
                        return null;
                    }
                    blankLines++;
                } else {
                    // Captured before the line is checked: headers after a blank line are limited
                    // to allowedHeaders.
                    boolean afterBlankLine = blankLines > 0;
                    if (!isAsciiOnly(i2, lineSpan.end, b)) {
                        Logger2.log("控制消息头含非 ASCII 字节", null);
                        return null;
                    }
                    if (hasControlChars(i2, lineSpan.end, b)) {
                        Logger2.log("控制消息头含控制字符", null);
                        return null;
                    }
                    String headerLineStr = new String(b, i2, lineSpan.end - i2, StandardCharsets.UTF_8);
                    // The header name is everything before the colon, lower-cased; a line with no
                    // colon or an invalid name is a format error.
                    int colon = TextUtils2.indexOf(headerLineStr, ':', 0, 6);
                    String substring = 0 <= colon ? headerLineStr.substring(0, colon) : headerLineStr;
                    String key = substring.toLowerCase(Locale.ROOT);
                    if (0 <= colon && isValidToken(key)) {
                        // Duplicates are detected on the lower-cased name, so "CSeq" and "cseq"
                        // clash.
                        if (headers.containsKey(key)) {
                            Logger2.log("控制消息头重复", null);
                            return null;
                        } else if (!afterBlankLine || allowedHeaders.contains(key)) {
                            headers.put(key, trimWhitespace(headerLineStr.substring(colon + 1)));
                            // Remembers the line index of each header so that the
                            // Content-Length/Transport shape below can check that the two lines
                            // are adjacent.
                            bodyLengthIndices.put(key, Integer.valueOf(i3));
                        } else {
                            Logger2.log("空行后出现未知的头", null);
                            return null;
                        }
                    } else {
                        Logger2.log("控制消息头格式错误", null);
                        return null;
                    }
                }
                i3++;
            }
            // The loop ended without returning at a blank line; the reverse search finds the last
            // blank line and reports how many bytes followed it.
            if (blankLines > 0) {
                int length = b.length;
                ListIterator listIterator = lines.listIterator(lines.size());
                while (listIterator.hasPrevious()) {
                    LineSpan lineSpan = (LineSpan) listIterator.previous();
                    if (lineSpan.start == lineSpan.end) {
                        Logger2.log(StringFormat.format(length - (lineSpan.end + 2), "控制消息正文长度与 Content-Length 不一致（空行后剩余 ", " 字节）"), null);
                        return null;
                    }
                }
                throw new NoSuchElementException("List contains no element matching the predicate.");
            }
            RtspMessage message = null;
            if (bodyStart == b.length && firstLineStr.startsWith("GET_PARAMETER rtsp://") && (headers.size() == 2 && headers.containsKey("date") && headers.containsKey("cseq"))) {
                boolean printable = true;
                int i13 = 0;
                while (i13 < b.length) {
                    byte current = b[i13];
                    // CR LF pairs are skipped together; a lone CR fails the printable check.
                    if (current == 13 && i13 + 1 < b.length && b[i13 + 1] == 10) {
                        i13 += 2;
                        continue;
                    }
                    int unsigned = current & 0xff;
                    if (unsigned != 9 && (unsigned < 32 || unsigned > 126)) {
                        printable = false;
                        break;
                    }
                    i13++;
                }
                if (printable && parseMethod(firstLineStr).equals("GET_PARAMETER")) {
                    int cseq3 = getCseq(headers);
                    message = new RtspMessage(firstLineStr, headers, EMPTY_BYTES, cseq3);
                }
            }
            if (message == null) {
                // Also accepted without a blank line: a 200 OK with Content-Type text/parameters
                // whose Content-Length line is directly followed by a Transport line that is the
                // last line. Content-Length must equal the length of that line plus its CRLF. For
                // example, "Transport: RTP/AVP\r\n" is 20 bytes, so Content-Length: 20 matches;
                // the line stays a header and the body is empty.
                if (firstLineStr.equals("RTSP/1.0 200 OK")) {
                    String contentType = (String) headers.get("content-type");
                    String lowerCase = (contentType == null ? "" : contentType).toLowerCase(Locale.ROOT);
                    if (lowerCase.equals("text/parameters")) {
                        String contentLengthString = (String) headers.get("content-length");
                        // A missing Content-Length gives -1 here, which the contentLength > 0
                        // check below rejects.
                        int contentLength = (int) parseDigits(5, contentLengthString == null ? "" : contentLengthString);
                        Integer num = (Integer) bodyLengthIndices.get("content-length");
                        if (num != null) {
                            Integer num2 = (Integer) bodyLengthIndices.get("transport");
                            if (num2 != null) {
                                LineSpan lineSpan3 = (LineSpan) lines.get(num2);
                                if (contentLength > 0 && num2 == num + 1 && num2 == lines.size() - 1 && bodyStart == b.length
                                        && contentLength == (lineSpan3.end + 2) - lineSpan3.start) {
                                    int cseq4 = getCseq(headers);
                                    message = new RtspMessage(firstLineStr, headers, EMPTY_BYTES, cseq4);
                                }
                            }
                        }
                    }
                }
                if (message == null) {
                    // Builds an error preview from at most the first 160 bytes, showing CR and LF
                    // as \r and \n and every other non-printable byte as '.'.
                    StringBuilder sb = new StringBuilder();
                    int j = Math.min(b.length, 160);
                    for (int k = 0; k < j; k++) {
                        int value = b[k] & 0xff;
                        if (value == 13) {
                            sb.append("\\r");
                        } else if (value == 10) {
                            sb.append("\\n");
                        } else if (32 <= value && value < 127) {
                            sb.append(String.valueOf((char) value));
                        } else {
                            sb.append(".");
                        }
                    }
                    // Each long base64-like run keeps all but its last 8 characters and gains a
                    // length tag. For example, a 24-character run becomes its first 16 characters
                    // followed by "…[b64*24]".
                    String replace = base64Pattern.replace(sb.toString(), new Transform() {
                        @Override
                        public final Object apply(Object yv) {
                            String value = ((MatcherHolder) yv).matcher.group();
                            int length = value.length();
                            if (length < 9) {
                                return value;
                            }
                            return value.subSequence(0, length - 8) + "…[b64*" + length + "]";
                        }
                    });
                    String shown;
                    // Longer inputs are marked as shortened, with their total byte count.
                    if (b.length > 160) {
                        shown = replace + "…（共 " + b.length + " 字节）";
                    } else {
                        shown = replace;
                    }
                    throw new FrameException(ExceptionText.describe("控制消息缺少头部结束空行：", shown), null);
                }
            }
            return message;
        }
    }

    public static String parseMethod(String s) {
        int firstSpace = TextUtils2.indexOf(s, ' ', 0, 6);
        int lastSpace = TextUtils2.lastIndexOf(s, ' ', 0, 6);
        if (firstSpace <= 0 || lastSpace <= firstSpace) {
            Logger2.log("控制请求首行的方法、目标或版本格式无效", null);
            return null;
        } else {
            String substring = s.substring(0, firstSpace);
            String substring2 = s.substring(firstSpace + 1, lastSpace);
            if (!s.substring(lastSpace + 1).equals("RTSP/1.0")) {
                Logger2.log("控制请求首行的方法、目标或版本格式无效", null);
                return null;
            } else {
                for (int i = 0; i < substring.length(); i++) {
                    char ch = substring.charAt(i);
                    if (!(('A' <= ch && ch < '[') || ch == '_')) {
                        Logger2.log("控制请求首行的方法、目标或版本格式无效", null);
                        return null;
                    }
                }
                if (substring2.equals("*")) {
                    return substring;
                } else {
                    if (substring2.startsWith("rtsp://") && substring2.length() != 7) {
                        for (int i = 0; i < substring2.length(); i++) {
                            char ch = substring2.charAt(i);
                            if (!((33 <= ch && ch < 127))) {
                                Logger2.log("控制请求首行的方法、目标或版本格式无效", null);
                                return null;
                            }
                        }
                        int hostEnd = substring2.length();
                        for (int i = 7; i < substring2.length(); i++) {
                            char ch = substring2.charAt(i);
                            if (ch == '#' || ch == '/' || ch == '?') {
                                hostEnd = i;
                                break;
                            }
                        }
                        String substring3 = substring2.substring(7, hostEnd);
                        if (substring3.length() > 0 && !TextUtils2.contains(substring3, '[') && !TextUtils2.contains(substring3, ']')) {
                            return substring;
                        }
                    }
                    Logger2.log("控制请求首行的方法、目标或版本格式无效", null);
                    return null;
                }
            }
        }
    }

    /**
     * Alternative parse for input with no CRLF CRLF anywhere. Headers are read line by line, and
     * before each line the message is finished once CSeq is present and a positive Content-Length
     * equals the bytes from that line's start to the end; those bytes become the body. A malformed
     * or duplicate header, or running out of lines, returns null without throwing.
     */
    public static RtspMessage parseLenient(byte[] b) {
        for (int index = 0; index <= b.length - 4; index++) {
            if (isCrlfAt(index, b) && isCrlfAt(index + 2, b)) {
                return null;
            }
        }
        LineSplit lineSplit = splitLines(b);
        int bodyStart = lineSplit.bodyStart;
        ArrayList lines = lineSplit.lines;
        LineSpan firstLine = (LineSpan) CollectionUtils2.first(lines);
        if (firstLine == null || !isAsciiOnly(firstLine.start, firstLine.end, b)) {
            return null;
        }
        String firstLineStr = new String(b, firstLine.start, firstLine.end - firstLine.start, StandardCharsets.UTF_8);
        // The result is ignored, so an invalid request line is only logged on this path.
        parseMethod(firstLineStr);
        LinkedHashMap map = new LinkedHashMap();
        int size = lines.size();
        int i3 = 1;

        while (i3 <= size) {
            // Past the last CRLF, the candidate body starts at bodyStart, the unterminated tail.
            // For example, if the next line starts at 53 in a 60-byte input and Content-Length is
            // 7, bytes 53-59 become the body.
            int nextStart = i3 < lines.size() ? ((LineSpan) lines.get(i3)).start : bodyStart;
            String contentLengthString = (String) map.get("content-length");
            // A non-numeric value becomes -1 and never passes the positive check.
            Integer contentLength = contentLengthString == null ? null : (int) parseDigits(5, contentLengthString);
            if (contentLength == null || contentLength <= 0 || b.length - nextStart != contentLength || !map.containsKey("cseq")) {
                if (i3 == lines.size()) {
                    return null;
                }
                LineSpan headerSpan = (LineSpan) lines.get(i3);
                if (isAsciiOnly(headerSpan.start, headerSpan.end, b) && !hasControlChars(headerSpan.start, headerSpan.end, b)) {
                    String headerLineStr = new String(b, headerSpan.start, headerSpan.end - headerSpan.start, StandardCharsets.UTF_8);
                    int colon = TextUtils2.indexOf(headerLineStr, ':', 0, 6);
                    // A missing colon or an empty name rejects the input.
                    if (0 >= colon) {
                        return null;
                    }
                    String key = headerLineStr.substring(0, colon).toLowerCase(Locale.ROOT);
                    if (!isValidToken(key) || map.containsKey(key)) {
                        return null;
                    }
                    map.put(key, trimWhitespace(headerLineStr.substring(colon + 1)));
                    if (i3 == size) {
                        return null;
                    }
                    i3++;
                } else {
                    return null;
                }
            } else {
                return new RtspMessage(firstLineStr, map, ByteArrayUtil.copyRange(nextStart, b.length, b), getCseq(map));
            }
        }
        return null;
    }

    /**
     * Cuts the input at each CRLF into spans that exclude the CRLF. Bytes after the last CRLF do
     * not form a line, and bodyStart is the index just after that CRLF (0 if there is none). For
     * example, "A\r\n\r\nxy" gives spans [0,1) and [3,3) with bodyStart 5.
     */
    public static LineSplit splitLines(byte[] b) {
        ArrayList lines = new ArrayList();
        int i = 0;
        int lineStart = 0;
        while (i + 1 < b.length) {
            if (b[i] != 13 || b[i + 1] != 10) {
                i++;
            } else {
                lines.add(new LineSpan(lineStart, i));
                lineStart = i + 2;
                // Scanning resumes after the LF, so "\r\r\n" yields one span that contains the
                // first CR.
                i = lineStart;
            }
        }
        return new LineSplit(lineStart, lines);
    }

    /**
     * Strips only spaces and tabs from both ends; header values pass through here after the colon.
     */
    public static String trimWhitespace(String s) {
        int start = 0;
        int end = s.length();
        //Start
        while (start < end && (s.charAt(start) == ' ' || s.charAt(start) == '\t')) {
            start += 1;
        }
        //End
        while (end > start && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == '\t')) {
            end -= 1;
        }
        return s.substring(start, end);
    }
}
