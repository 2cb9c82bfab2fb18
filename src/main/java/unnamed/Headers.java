/*
 * Holds HTTP headers as one flat array, with each name at an even index and its value at the next
 * odd index. Lookup, pair access, iteration and printing all address that array by pair index, and
 * a builder list can be seeded with a copy of the entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Headers implements Iterable {

    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    /**
     * Matches names case-insensitively and returns the value of the last matching pair. With
     * ["Accept", "a", "accept", "b"], get("ACCEPT") returns "b".
     */
    public final String get(String key) {
        key.getClass();
        String[] strArr = this.namesAndValues;
        int index = strArr.length - 2;
        int lastIndex = RadixChecker.lastElement(index, 0, -2);
        if (lastIndex <= index) {
            // Search from the end so the last value for a name wins.
            while (!key.equalsIgnoreCase(strArr[index])) {
                if (index == lastIndex) {
                    return null;
                }
                index -= 2;
            }
            return strArr[index + 1];
        }
        return null;
    }

    /**
     * Pair i maps to array index 2i for its name and 2i + 1 for its value.
     */
    public final String name(int i) {
        return this.namesAndValues[i * 2];
    }

    /**
     * The new list starts out holding every name and value in their flat array order.
     */
    public final KeyValueList newBuilder() {
        KeyValueList kv = new KeyValueList(0);
        ArrayList arrayList = kv.items;
        arrayList.getClass();
        String[] strArr = this.namesAndValues;
        strArr.getClass();
        List listAsList = Arrays.asList(strArr);
        listAsList.getClass();
        arrayList.addAll(listAsList);
        return kv;
    }

    public final String value(int i) {
        return this.namesAndValues[(i * 2) + 1];
    }

    /**
     * Compares the flat arrays element by element, so the same headers in another order, or with
     * names in another case, are not equal.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof Headers) {
            String[] strArr = ((Headers) obj).namesAndValues;
            String[] strArr2 = this.namesAndValues;
            if (Arrays.equals(strArr2, strArr)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return Arrays.hashCode(this.namesAndValues);
    }

    @Override
    public final Iterator iterator() {
        // Builds a snapshot array of (name, value) pairs before iterating.
        int size = size();
        FrameSpan[] array = new FrameSpan[size];
        for (int i = 0; i < size; i++) {
            array[i] = new FrameSpan(name(i), value(i));
        }
        return new ArrayIterator(0, (Object[]) array);
    }

    public final int size() {
        // Integer division means a trailing unpaired element is not counted.
        return this.namesAndValues.length / 2;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            String name = name(i);
            String value = value(i);
            sb.append(name);
            sb.append(": ");
            // Values of sensitive headers are masked, so secrets stay out of the printed text.
            sb.append(HeaderUtils.isSensitiveHeader(name) ? "██" : value);
            sb.append("\n");
        }
        return sb.toString();
    }
}
