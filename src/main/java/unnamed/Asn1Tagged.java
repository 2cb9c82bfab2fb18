package unnamed;

import java.util.Arrays;

/** A growing list of ASN.1 elements from which a SEQUENCE or SET is built. */
public final class Asn1Tagged {
    public static final Asn1InputStream[] EMPTY = new Asn1InputStream[0];
    public Asn1InputStream[] items;
    public int count;

    public Asn1Tagged(int capacity) {
        this.items = capacity == 0 ? EMPTY : new Asn1InputStream[capacity];
    }

    public void add(Asn1InputStream element) {
        if (element == null) throw new NullPointerException("'element' cannot be null");
        if (count == items.length) items = Arrays.copyOf(items, Math.max(4, count * 2));
        items[count++] = element;
    }

    /** The elements added so far, in a new array. */
    public Asn1InputStream[] toArray() {
        return count == 0 ? EMPTY : Arrays.copyOf(items, count);
    }

    /** A copy of elements; an empty array gives EMPTY. */
    public static Asn1InputStream[] copyElements(Asn1InputStream[] elements) {
        return elements.length == 0 ? EMPTY : elements.clone();
    }
}
