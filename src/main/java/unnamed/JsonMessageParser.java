/*
 * State fields persist between extractMessages calls, so an object split across several chunks is
 * finished by a later call, and its bytes wait in buffer until then.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;

/**
 * Scans bytes for complete top-level JSON objects. Messages larger than
 * 10240 bytes are rejected.
 */

public final class JsonMessageParser {
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public int depth;
    public boolean inObject;
    public boolean inString;
    public boolean escaped;

    /**
     * Returns the objects finished during this call as UTF-8 strings; any framing, size or
     * decoding error returns null and drops those already found in the call.
     */
    public final ArrayList extractMessages(int length, byte[] bytes) {
        if (length < 0 || length > bytes.length) {
            Logger2.warn("范围非法");
            return null;
        }
        ArrayList messages = new ArrayList(1);
        for (int index = 0; index < length; index++) {
            int value = bytes[index] & 0xff;
            if (!inObject) {
                // Tab, newline, carriage return and space between objects are skipped; any other
                // byte there except an opening brace is an error.
                if (value == 9 || value == 10 || value == 13 || value == 32) {
                    continue;
                }
                if (value != 123) {
                    Logger2.error("认证消息必须是 JSON 对象", null);
                    return null;
                }
                inObject = true;
                // The opening brace itself then falls through to depth++, so depth is 1 after it.
                depth = 0;
                inString = false;
                escaped = false;
            }
            buffer.write(value);
            if (buffer.size() > 10240) {
                Logger2.error("认证消息超过 10240 字节", null);
                return null;
            }
            // Inside a string, bytes only track backslash escapes and the closing quote, so braces
            // in text are not counted.
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (value == 92) {
                    escaped = true;
                } else if (value == 34) {
                    inString = false;
                }
                continue;
            }
            if (value == 34) {
                inString = true;
            } else if (value == 123 || value == 91) {
                depth++;
            } else if (value == 125 || value == 93) {
                depth--;
                // Example: {"a":"}"} reaches depth 1 at the first brace, skips the quoted brace,
                // and emits the object when the last brace brings depth back to 0.
                if (depth == 0) {
                    byte[] raw = buffer.toByteArray();
                    String text;
                    try {
                        text = ImuCalibrationParser.decodeBytesToString(raw.length, raw);
                    }
                    catch (CharacterCodingException ignored) {
                        Logger2.error("认证消息不是合法的 UTF-8", null);
                        return null;
                    }
                    messages.add(text);
                    buffer.reset();
                    inObject = false;
                }
            }
        }
        return messages;
    }
}
