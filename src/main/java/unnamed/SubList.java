/*
 * Read-only, random-access view of a range of another ReadOnlyList that translates indices by
 * offset instead of copying elements.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubList extends ReadOnlyList implements RandomAccess {
    public final ReadOnlyList list;

    public final int offset;
    public final int size;

    public SubList(ReadOnlyList list, int offset, int toIndex) {
        this.list = list;
        this.offset = offset;
        // The range is checked against the parent's size; for example, offset 2 and toIndex 5 give
        // size 3, and get(0) reads parent index 2.
        MathUtils.checkRange(offset, toIndex, list.getSize());
        this.size = (toIndex - offset);
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        int size = this.size;
        if (index < 0 || index >= size) {
            Logger2.indexOutOfBounds(StringFormat.formatPair("index: ", ", size: ", index, size));
            return null;
        } else {
            return this.list.get(index + this.offset);
        }
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        MathUtils.checkRange(fromIndex, toIndex, this.size);
        int offset = this.offset;
        // Nested views point at the original list with the offsets added, so subList(1, 2) of that
        // view covers parent index 3 only.
        return new SubList(this.list, fromIndex + offset,
            toIndex + offset);
    }
}
