package unnamed;

/** What a kind-0 RegexMatcher holds in place of a pattern; it prints through its own toString. */
public interface ValueHolder {
}
