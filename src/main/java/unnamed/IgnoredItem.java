package unnamed;

/** A settings TLV with nothing to act on. */
public final class IgnoredItem extends ParsedItem {
    @Override
    public String toString() {
        return "Ignored";
    }
}
