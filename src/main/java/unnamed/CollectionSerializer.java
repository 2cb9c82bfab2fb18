/*
 * Writes and reads collections one element at a time, handing each element to a shared element
 * serializer; subclasses say where a read element goes through insert.
 */
package unnamed;

import java.util.Iterator;

public abstract class CollectionSerializer extends SerializerBase {

    public final Serializer elementSerializer;

    public abstract void insert(int index, Object builder, Object element);

    public CollectionSerializer(Serializer serializer) {
        this.elementSerializer = serializer;
    }

    @Override
    public void serialize(CodedWriter codedWriter, Object obj) {
        // The count is taken up front and exactly that many elements are pulled from the iterator,
        // so size and iterator must agree; too few elements makes next() throw.
        int size = sizeOf(obj);
        EnumDescriptor descriptor = getDescriptor();
        // getClass here only forces a NullPointerException if there is no descriptor, before the
        // collection is opened.
        descriptor.getClass();
        CodedWriter codedWriter2 = codedWriter.beginCollection(descriptor);
        Iterator iterator = elementsOf(obj);
        for (int i = 0; i < size; i++) {
            codedWriter2.writeElement(getDescriptor(), i, elementSerializer, iterator.next());
        }
        codedWriter2.endCollection(descriptor);
    }

    @Override
    public void readElement(CodedReader codedReader, int i, Object obj) {
        // Each element is read with no previous value and inserted into the builder at the same
        // index it was read from.
        Object result = codedReader.readWith(getDescriptor(), i, elementSerializer, null);
        insert(i, obj, result);
    }
}
