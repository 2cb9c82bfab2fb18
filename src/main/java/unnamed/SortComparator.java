package unnamed;

import java.util.Comparator;

/** Comparators by kind. Kind 5 orders app grid items by letter key, then by label. */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 5: {
                String a = ((ListItem) first).getLabel();
                String b = ((ListItem) second).getLabel();
                int byKey = LetterIndex.indexKey(a).compareTo(LetterIndex.indexKey(b));
                return byKey != 0 ? byKey : a.compareTo(b);
            }
            default:
                throw new IllegalArgumentException("unknown comparator kind " + kind);
        }
    }
}
