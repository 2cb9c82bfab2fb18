package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A regular expression whose matches are replaced by what a function makes of each. */
public final class TextPattern {
    public final Pattern pattern;

    public TextPattern(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public final String replace(CharSequence input, Transform replacement) {
        Matcher matcher = pattern.matcher(input);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement((String) replacement.apply(matcher.group())));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
