/*
 * Filter that matches a MatchPair when each side passes its rule; a null rule accepts any value.
 */
package unnamed;

public final class CompositeFilter
    implements Filter {
    public MatchRule leftRule;

    public MatchRule rightRule;

    /**
     * Copies each non-null rule through its own clone; null rules stay null in the copy.
     */
    @Override
    public Object clone() {
        final CompositeFilter other = new CompositeFilter();
        if (this.leftRule != null) {
            other.leftRule = (MatchRule) this.leftRule.clone();
        }
        if (this.rightRule != null) {
            other.rightRule = (MatchRule) this.rightRule.clone();
        }
        return other;
    }

    @Override
    public boolean accept(Object o) {
        // Anything other than a MatchPair, or a rule that throws any Exception, yields false
        // rather than an error.
        try {
            if (o instanceof MatchPair) {
                MatchPair mp = (MatchPair) o;
                if ((leftRule == null || leftRule.accept(mp.left)) && (rightRule == null || rightRule.accept(mp.right))) {
                    return true;
                }
            }
        } catch (final Exception ex) {
        }
        return false;
    }
}
