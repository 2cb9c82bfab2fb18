/*
 * Holds one shared matcher for text such as "Channel: 12" or "Channel: -3".
 */
package unnamed;

public abstract class ChannelPatterns {
    public static final RegexMatcher CHANNEL_PATTERN = new RegexMatcher("Channel: (-?\\d+)");
}
