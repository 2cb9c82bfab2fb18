/*
 * Wraps a compiled regular expression, or nothing when built with no arguments, and offers
 * whole-string matching and match-by-match replacement. The replace method walks successive
 * matches left to right, copying the text between them and inserting the transform's result for
 * each match, then appends what is left. toString gives the pattern text for kind 1.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher implements Serializable {
    public final int kind;
    public Object content;

    public RegexMatcher(String nativePattern) {
        kind = 1;
        Pattern pattern = Pattern.compile(nativePattern);
        pattern.getClass();
        content = pattern;
    }

    public RegexMatcher() {
        kind = 0;
    }

    public boolean matches(CharSequence value) {
        // Throws NullPointerException for a null value before matching.
        value.getClass();
        return ((Pattern) content).matcher(value).matches();
    }

    public String replace(String input, Transform finder) {
        Matcher matcher = ((Pattern) content).matcher(input);
        matcher.getClass();
        MatcherHolder match;
        if (!matcher.find(0)) {
            match = null;
        } else {
            match = new MatcherHolder(matcher, input);
        }
        if (match == null) {
            // With no match at all the input comes back unchanged.
            return input.toString();
        }
        int length = input.length();
        StringBuilder builder = new StringBuilder(length);
        int position = 0;
        do {
            Matcher current = match.matcher;
            builder.append(input, position, MathUtils.until(current.start(), current.end()).first);
            builder.append((CharSequence) finder.apply(match));
            position = MathUtils.until(current.start(), current.end()).last + 1;
            String source = match.input;
            // An empty match moves the search one character on so it always progresses.
            int next = current.end() + (current.end() == current.start() ? 1 : 0);
            // Once the next search start passes the end of the input, no further match is looked
            // for.
            if (next <= source.length()) {
                Matcher nextMatcher = current.pattern().matcher(source);
                nextMatcher.getClass();
                match = !nextMatcher.find(next) ? null : new MatcherHolder(nextMatcher, source);
            } else {
                match = null;
            }
        } while (position < length && match != null);
        if (position < length) {
            builder.append(input, position, length);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1: {
                String string = ((Pattern) content).toString();
                string.getClass();
                return string;
            }
        }
        return String.valueOf((ValueHolder) content);
    }
}
