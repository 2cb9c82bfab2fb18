/*
 * Base serializer for lists whose elements move through an ArrayBuilder, so subclasses write
 * elements directly instead of iterating boxed values. Encoding opens a structure with a
 * FieldDescriptor built from the element serializer's descriptor, hands the elements to
 * writeContents, and then closes the structure. Decoding goes through readFrom, and unwrap builds
 * the final value from a builder. iterator and setElement always throw, which keeps callers on the
 * non-boxing paths.
 */
package unnamed;

import java.util.Iterator;

public abstract class ListCodec extends CollectionSerializer {
    public final FieldDescriptor descriptor;

    public ListCodec(Serializer serializer) {
        super(serializer);
        serializer.getClass();
        this.descriptor = new FieldDescriptor(serializer.getDescriptor());
    }

    @Override
    public final Object decode(CodedInput codedInput) {
        return readFrom(codedInput);
    }

    @Override
    public final EnumDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public final void encode(CodedWriter codedWriter, Object obj) {
        // The size is taken before the structure opens and is passed to writeContents so
        // subclasses do not have to measure again.
        int size = collectionSize(obj);
        FieldDescriptor descriptor = this.descriptor;
        CodedWriter writer = codedWriter.beginStructure(descriptor);
        writeContents(writer, obj, size);
        writer.endStructure(descriptor);
    }

    @Override
    public final Object newBuilder() {
        // The subclass supplies the empty object, and toBuilder wraps it in the builder used while
        // reading.
        return (ArrayBuilder) toBuilder(createBuilderObject());
    }

    public abstract Object createBuilderObject();

    @Override
    public final int sizeOf(Object obj) {
        ArrayBuilder builder = (ArrayBuilder) obj;
        builder.getClass();
        return builder.size();
    }

    @Override
    public final Iterator iterator(Object obj) {
        throw new IllegalStateException("This method lead to boxing and must not be used, use writeContents instead");
    }

    @Override
    public final Object unwrap(Object obj) {
        ArrayBuilder builder = (ArrayBuilder) obj;
        builder.getClass();
        return builder.build();
    }

    @Override
    public final void setElement(int index, Object obj, Object element) {
        ((ArrayBuilder) obj).getClass();
        throw new IllegalStateException("This method lead to boxing and must not be used, use Builder.append instead");
    }

    /**
     * Subclasses write the elements of obj between beginStructure and endStructure; size is the
     * value from collectionSize(obj).
     */
    public abstract void writeContents(CodedWriter codedWriter, Object obj, int size);
}
