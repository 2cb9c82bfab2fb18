/*
 * An always-empty list: size is 0 and every index fails, and AbstractList builds iteration and
 * equality from those two methods, so it never yields an element.
 */
package unnamed;

import java.util.AbstractList;

/** The shared empty list of control-protocol outputs. */
public final class EmptyActionList extends AbstractList {
    public static final EmptyActionList INSTANCE = new EmptyActionList();

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
