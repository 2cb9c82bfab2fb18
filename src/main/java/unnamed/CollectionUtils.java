package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;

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

}
