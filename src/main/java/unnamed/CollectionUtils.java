package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class CollectionUtils extends AbstractCodec {
	public static void addAllTo(Iterable i, AbstractCollection c) {
        // Dereferencing both arguments makes a null throw NullPointerException before anything is
        // added.
        c.getClass();
        i.getClass();
        if (i instanceof Collection)
            c.addAll((Collection) i);
        else
            for (Object o : i)
                c.add(o);
    }
	  /**
	   * Removes in place each element whose transform returns TRUE and keeps the survivors in
	   * order; a null result throws.
	   */
	  public static void removeMatching(ArrayList list, Transform transform) {
	        int size;
	        list.getClass();
	        int i2 = 0;
	        int i3 = 0;
	        // The size is read once; kept elements are compacted to the front
	        size = list.size();
	        while (true) {
	            if (i2 >= size) {
	                break;
	            }
	            Object obj = list.get(i2);
	            Boolean matches = Boolean.valueOf(((Boolean) transform.apply(obj)).booleanValue());
	            if (!matches.booleanValue()) {
	                if (i3 != i2) {
	                    list.set(i3, obj);
	                }
	                i3++;
	            }
	            i2++;
	        }
	        if (i3 < list.size()) {
	            int size2 = list.size();
	            // Trailing slots are removed from the end, so no shifting occurs; for example, 5
	            // elements with 2 kept remove indexes 4, 3, 2.
	            for (int i4 = size2 - 1; i4 >= i3; i4--) {
	                list.remove(i4);
	            }
	        }
	    }

    /** A new list: the values, then element. */
    public static java.util.List plus(java.util.Collection values, Object element) {
        java.util.ArrayList out = new java.util.ArrayList(values);
        out.add(element);
        return out;
    }

    /** The elements in the comparator's order, as a new list. */
    public static List sortedWith(Iterable items, Comparator comparator) {
        List sorted = toList(items);
        sorted.sort(comparator);
        return sorted;
    }

    /** Consecutive groups of size elements; the last one may be shorter. */
    public static List chunked(List items, int size) {
        List chunks = new ArrayList();
        for (int i = 0; i < items.size(); i += size) {
            chunks.add(new ArrayList(items.subList(i, Math.min(items.size(), i + size))));
        }
        return chunks;
    }

    public static List toList(Iterable items) {
        List list = new ArrayList();
        for (Object item : items) list.add(item);
        return list;
    }

    /** The last element; an empty list throws NoSuchElementException. */
    public static Object last(List items) {
        if (items.isEmpty()) throw new NoSuchElementException("List is empty.");
        return items.get(items.size() - 1);
    }

    /** At most the first n elements, as a new list. */
    public static List take(List items, int n) {
        return new ArrayList(items.subList(0, Math.min(n, items.size())));
    }
}
