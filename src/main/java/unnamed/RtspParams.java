/*
 * Validates and tidies the text body of parameter messages. parseParameterLines checks that each
 * byte is printable ASCII, tab, CR or LF, requires a final CRLF, splits on CRLF, drops trailing
 * empty lines and rejects any remaining empty line or lone CR or LF, logging a reason and
 * returning null on each failure. trimSpacesAndTabs strips only spaces and tabs from both ends.
 * Two fixed key sets, built once in the static initializer, name capability and extended
 * parameters.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class RtspParams {
    public static final Set capabilityKeys;
    public static final Set extendedKeys;

    public RtspParams() {
    }

    // Splits a CRLF-terminated ASCII parameter body into lines; returns null when the body is malformed.
    public static List parseParameterLines(byte[] bytes) {
        // An empty body skips all checks and returns the empty list, not null.
        if (bytes.length == 0) {
            return EmptyCollections.INSTANCE;
        } else {
            int length = bytes.length;

            int index;
            for (index = 0; index < length; ++index) {
                // Masking with 255 turns the signed byte into 0 to 255, so bytes above 127 show up
                // as 128 or more instead of negative.
                int value = bytes[index] & 255;
                if (value >= 128) {
                    Logger2.log("参数正文含非 ASCII 字节", null);
                    return null;
                }

                // Below 32 only tab (9), CR (13) and LF (10) are allowed, and DEL (127) is
                // rejected as well.
                if (value < 32 && value != 9 && value != 13 && value != 10 || value == 127) {
                    Logger2.log("参数正文含控制字符", null);
                    return null;
                }
            }

            String text = new String(bytes, StandardCharsets.US_ASCII);
            if (!text.endsWith("\r\n")) {
                Logger2.log("参数行必须以 CRLF 结束", null);
                return null;
            } else {
                String body = text.substring(0, text.length() - 2);
                // Limit -1 keeps trailing empty strings: "a\r\n\r\n" loses its final CRLF to give
                // "a\r\n", which splits into ["a", ""], and the loop below drops the empty entry.
                List parts = Arrays.asList(body.split("\r\n", -1));
                // The copy is needed because the list from Arrays.asList is fixed-size and remove
                // would throw UnsupportedOperationException.
                ArrayList lines = new ArrayList(parts);

                while (true) {
                    // Drop trailing empty lines.
                    if (!lines.isEmpty()) {
                        CharSequence last = (CharSequence) lines.get(lines.size() - 1);
                        if (last.length() == 0) {
                            lines.remove(lines.size() - 1);
                            continue;
                        }
                    }

                    if (!lines.isEmpty()) {
                        // Any empty line left in the middle, or a line still holding a lone CR or
                        // LF such as "a\rb", rejects the whole body.
                        Iterator lineIterator = lines.iterator();

                        String line;
                        do {
                            if (!lineIterator.hasNext()) {
                                return lines;
                            }

                            line = (String) lineIterator.next();
                        } while (line.length() != 0 && line.indexOf('\r') < 0 && line.indexOf('\n') < 0);

                        Logger2.log("参数正文含空的中间行或单独的 CR/LF", null);
                        return null;
                    }

                    // Reached when every line was empty, as for a body of just CRLF, which gives
                    // an empty list rather than null.
                    return lines;
                }
            }
        }
    }

    public static String trimSpacesAndTabs(String text) {
        int start = 0;

        int end;
        // For an all-blank string start reaches end, and the result is the empty string.
        for (end = text.length(); start < end; ++start) {
            char current = text.charAt(start);
            boolean isBlank;
            if (current != ' ' && current != '\t') {
                isBlank = false;
            } else {
                isBlank = true;
            }

            if (!isBlank) {
                break;
            }
        }

        // Stopping at start keeps end from passing it, so an all-blank string is not scanned a
        // second time.
        while (end > start) {
            boolean isBlank;
            char current = text.charAt(end - 1);
            if (current != ' ' && current != '\t') {
                isBlank = false;
            } else {
                isBlank = true;
            }

            if (!isBlank) {
                break;
            }

            --end;
        }

        return text.substring(start, end);
    }

    static {
        capabilityKeys = SetUtils.setOf(new String[]{"his_version", "his_video_formats", "his_audio_codecs", "his_uibc_capability", "his_vtp", "his_feature", "his_device_type", "his_media_capability"});
        extendedKeys = SetUtils.setOf(new String[]{"his_audio_formats", "his_support_uwb", "his_support_temp_notify", "his_presentation_url", "his_extended_field", "his_player_controller_capability"});
    }
}
