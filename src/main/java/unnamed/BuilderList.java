package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

/** A list filled while building and read-only once frozen (BluetoothSupport.freeze). */
public final class BuilderList<E> extends AbstractList<E> implements RandomAccess {
    public final ArrayList<E> items = new ArrayList<>();
    public boolean frozen;

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, E element) {
        if (frozen) {
            throw new UnsupportedOperationException();
        }
        items.add(index, element);
        modCount++;
    }
}
