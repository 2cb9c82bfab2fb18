/*
 * Text helpers that turn a CharSequence into a String and lean on java.lang.String; several names
 * share one body (clip, prefix and truncate; trim, toText and label). Of the mask arguments, only
 * lastIndexOf reads one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Text helpers in the shape of the kotlin text functions the callers were written against. */
public final class TextUtils2 {
    private TextUtils2() {}

    public static boolean charEquals(char a, char b, boolean ignoreCase) {
        // Lowercasing both sides runs only when the characters differ and ignoreCase is set, so
        // 'A' and 'a' match only then.
        return a == b || ignoreCase && Character.toLowerCase(a) == Character.toLowerCase(b);
    }

    /** The first n characters, or all of them when shorter. */
    public static String clip(int n, String text) {
        return text.substring(0, Math.min(n, text.length()));
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        // Searches from index 0, so a case-insensitive call takes the scanning path of indexOf
        // below.
        return indexOf(text, part.toString(), 0, ignoreCase, 0) >= 0;
    }

    public static boolean contains(CharSequence text, char c) {
        return text.toString().indexOf(c) >= 0;
    }

    public static boolean containsChar(CharSequence text, char c) {
        return text.toString().indexOf(c) >= 0;
    }

    public static boolean containsIgnoreCase(CharSequence text, CharSequence part, boolean ignoreCase) {
        return contains(text, part, ignoreCase);
    }

    /** The last argument is the default-argument mask of the call; the index starts at start. */
    public static int indexOf(CharSequence text, char c, int start, int mask) {
        return text.toString().indexOf(c, start);
    }

    public static int indexOf(CharSequence text, String part, int start, boolean ignoreCase, int mask) {
        String s = text.toString();
        // The case-sensitive path is String.indexOf; the other tries each start from max(start, 0)
        // up to the last position where part still fits, so indexOf("Hello", "LL", 0, true, 0)
        // returns 2.
        if (!ignoreCase) return s.indexOf(part, start);
        for (int i = Math.max(start, 0); i <= s.length() - part.length(); i++) {
            if (s.regionMatches(true, i, part, 0, part.length())) return i;
        }
        // Also reached with no scan at all when part is longer than the text.
        return -1;
    }

    /** The first index at or after start where any of the parts begins, or -1. */
    public static int indexOfAny(CharSequence text, List<String> parts, int start, boolean ignoreCase) {
        String s = text.toString();
        // The bound includes s.length(), so an empty part matches at the first index tried; parts
        // are tried in list order at each index, so the earliest index wins and ties go to the
        // earlier part.
        for (int i = Math.max(start, 0); i <= s.length(); i++) {
            for (String part : parts) {
                if (s.regionMatches(ignoreCase, i, part, 0, part.length())) return i;
            }
        }
        return -1;
    }

    public static boolean isBlank(CharSequence text) {
        return text.toString().trim().isEmpty();
    }

    public static CharSequence label(String text) {
        return text.trim();
    }

    public static int lastIndexOf(CharSequence text, char c, int start, int mask) {
        // Mask bit 2 means start was left at its default, so the search begins at the last
        // character: lastIndexOf("a.b.c", '.', 0, 2) returns 3.
        return text.toString().lastIndexOf(c, (mask & 2) != 0 ? text.length() - 1 : start);
    }

    public static String padStart(String text, int length, char pad) {
        StringBuilder builder = new StringBuilder(length);
        // Adds length minus text.length() pad characters, none when text is already that long:
        // padStart("7", 3, '0') gives "007".
        for (int i = text.length(); i < length; i++) builder.append(pad);
        return builder.append(text).toString();
    }

    public static String prefix(int n, String text) {
        return clip(n, text);
    }

    public static boolean regionMatches(CharSequence text, int offset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        return text.toString().regionMatches(ignoreCase, offset, other.toString(), otherOffset, length);
    }

    /** The pieces between the separator characters, empty ones kept. */
    public static List<String> split(CharSequence text, char[] separators) {
        List<String> parts = new ArrayList<>();
        String s = text.toString();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (new String(separators).indexOf(s.charAt(i)) >= 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // The rest after the last separator is always added, so "a,,b" split on ',' gives a, an
        // empty piece and b, and an empty text gives one empty piece.
        parts.add(s.substring(start));
        return parts;
    }

    /** The last n characters, or all of them when shorter. */
    public static String tail(int n, String text) {
        return text.substring(Math.max(0, text.length() - n));
    }

    public static CharSequence toText(CharSequence text) {
        return text.toString().trim();
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    public static String truncate(int n, String text) {
        return clip(n, text);
    }
}
