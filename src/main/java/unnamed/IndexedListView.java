/*
 * A read-only List view over one of two sources chosen by kind. Kind 0 exposes a regex match's
 * groups, with index 0 as the whole match and groups that did not take part shown as "". Any other
 * kind shows a List in reverse order. Kind 1 builds its iterators with ReversedListIterator, and
 * other kinds use the superclass iterators over get. In kind 0, contains, indexOf and lastIndexOf
 * answer false or -1 straight away for anything other than a String.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class IndexedListView
extends ReadOnlyList {
    public final int kind;
    public final Object source;

    public IndexedListView(int n, Object object) {
        this.kind = n;
        this.source = object;
    }

    @Override
    public boolean contains(Object object) {
        switch (this.kind) {
            case 0: {
                if (object instanceof String) return super.contains((String)object);
                return false;
            }
            default: {
                return super.contains(object);
            }
        }
    }

    @Override
    public final Object get(int n) {
        switch (this.kind) {
            case 0: {
                // Matcher.group returns null for a group that did not take part in the match; that
                // null is mapped to "".
                String string = ((MatcherHolder)this.source).matcher.group(n);
                if (string == null) return "";
                return string;
            }
            default: {
                List list = (List)this.source;
                // With size 3, get(0) reads list.get(2) and get(2) reads list.get(0); get(3)
                // throws with a range message covering 0 to 2.
                if (n >= 0 && n <= this.size() - 1) {
                    return list.get(this.size() - 1 - n);
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Element index ");
                stringBuilder.append(n);
                stringBuilder.append(" must be in range [");
                stringBuilder.append(new SteppedRange(0, this.size() - 1, 1));
                stringBuilder.append("].");
                throw new IndexOutOfBoundsException(stringBuilder.toString());
            }
        }
    }

    @Override
    public int indexOf(Object object) {
        switch (this.kind) {
            case 0: {
                if (object instanceof String) return super.indexOf((String)object);
                return -1;
            }
            default: {
                return super.indexOf(object);
            }
        }
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0: {
                // Adds one because group 0, the whole match, is not included in groupCount.
                return ((MatcherHolder)this.source).matcher.groupCount() + 1;
            }
            default: {
                return ((List)this.source).size();
            }
        }
    }

    @Override
    public Iterator iterator() {
        switch (this.kind) {
            case 1: {
                // Iteration starts at reversed position 0, which is the source list's last
                // element.
                return new ReversedListIterator(this, 0);
            }
            default: {
                return super.iterator();
            }
        }
    }

    @Override
    public ListIterator listIterator() {
        switch (this.kind) {
            case 1: {
                return new ReversedListIterator(this, 0);
            }
            default: {
                return super.listIterator();
            }
        }
    }

    @Override
    public ListIterator listIterator(int n) {
        switch (this.kind) {
            case 1: {
                return new ReversedListIterator(this, n);
            }
            default: {
                return super.listIterator(n);
            }
        }
    }

    @Override
    public int lastIndexOf(Object object) {
        switch (this.kind) {
            case 0: {
                if (object instanceof String) return super.lastIndexOf((String)object);
                return -1;
            }
            default: {
                return super.lastIndexOf(object);
            }
        }
    }
}
