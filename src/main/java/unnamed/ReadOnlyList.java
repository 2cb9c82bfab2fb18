package unnamed;

import java.util.AbstractList;

/** A fixed list read through getSize and get. */
public abstract class ReadOnlyList extends AbstractList {
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
