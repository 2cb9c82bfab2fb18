/*
 * Walks a read-only source whose type is chosen by kind: 0 is a ReadOnlyList read by index, 1 is
 * an EnumDescriptor's entries, 2 to 4 are byte, int or long arrays, and any higher kind is a short
 * array. Array elements come back wrapped as UnsignedByte, UnsignedInt, BitmaskHolder or
 * UnsignedShort. hasNext and next switch on the same kind, so kind and source type must agree.
 * remove always throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator2 implements Iterator {
    /**
     * For every kind but 1 this is the index of the next element; for kind 1 it counts the entries
     * still to return.
     */
    public int position;
    public final Object source;
    public final int kind;

    @Override // java.util.Iterator
    public boolean hasNext() {
        int kind = this.kind;
        Object source = this.source;
        switch (kind) {
            case 0:
                return this.position < ((ReadOnlyList) source).getSize();
            case 1:
                // Kind 1 counts down, so it is finished once position reaches 0.
                return this.position > 0;
            case 2:
                return this.position < ((byte[]) source).length;
            case 3:
                return this.position < ((int[]) source).length;
            case 4:
                return this.position < ((long[]) source).length;
            default:
                return this.position < ((short[]) source).length;
        }
    }

    @Override // java.util.Iterator
    public Object next() {
        switch (this.kind) {
            case 0:
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Object element = ((ReadOnlyList) this.source).get(this.position);
                this.position++;
                return element;
            case 1:
                EnumDescriptor enumDescriptor = (EnumDescriptor) this.source;
                // Turns the countdown into a forward index: with 3 entries, positions 3, 2, 1 give
                // entries 0, 1, 2.
                int index = enumDescriptor.getElementsCount() - this.position;
                this.position--;
                return enumDescriptor.entryOf(index);
            case 2:
                int bytePosition = this.position;
                byte[] bytes = (byte[]) this.source;
                // The array kinds put the failing index in the exception message.
                if (bytePosition >= bytes.length) {
                    throw new NoSuchElementException(String.valueOf(bytePosition));
                }
                this.position = bytePosition + 1;
                return new UnsignedByte(bytes[bytePosition]);
            case 3:
                int intPosition = this.position;
                int[] ints = (int[]) this.source;
                if (intPosition >= ints.length) {
                    throw new NoSuchElementException(String.valueOf(intPosition));
                }
                this.position = intPosition + 1;
                return new UnsignedInt(ints[intPosition]);
            case 4:
                int longPosition = this.position;
                long[] longs = (long[]) this.source;
                if (longPosition >= longs.length) {
                    throw new NoSuchElementException(String.valueOf(longPosition));
                }
                this.position = longPosition + 1;
                return new BitmaskHolder(longs[longPosition]);
            default:
                int shortPosition = this.position;
                short[] shorts = (short[]) this.source;
                if (shortPosition >= shorts.length) {
                    throw new NoSuchElementException(String.valueOf(shortPosition));
                }
                this.position = shortPosition + 1;
                return new UnsignedShort(shorts[shortPosition]);
        }
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Position starts at 0, which suits every kind but 1; kind 1 needs the EnumDescriptor
     * constructor so that it starts at the entry count.
     */
    public ArrayIterator2(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    public ArrayIterator2(EnumDescriptor enumDescriptor) {
        this.kind = 1;
        this.source = enumDescriptor;
        // Starting at the count keeps hasNext true until every entry has been returned; an empty
        // descriptor yields nothing.
        this.position = enumDescriptor.getElementsCount();
    }
}
