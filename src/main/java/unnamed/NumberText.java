/*
 * Joins prefix and number with no separator: withPrefix(7, "#") gives "#7".
 */
package unnamed;

/** Numbers in messages. */
public final class NumberText {
    private NumberText() {
    }

    public static String withPrefix(int n, String prefix) {
        return prefix + n;
    }
}
