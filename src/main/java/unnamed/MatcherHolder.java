/*
 * Pairs a regex Matcher with its input string; resolver stays null until assigned.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatcherHolder {
    public final Matcher matcher;
    public IndexedListView resolver;
    public final String input;

    public MatcherHolder(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }
}
