/*
 * List codec for short arrays held in ShortArrayWrapper, with ShortArrayBuilder as the growable
 * form filled one element at a time while reading.
 */
package unnamed;

public final class ShortArraySerializer extends ListCodec {
    public static final ShortArraySerializer INSTANCE = new ShortArraySerializer(ShortDescriptor.INSTANCE);

    @Override
    public final int size(Object obj) {
        return ((ShortArrayWrapper) obj).values.length;
    }

    @Override
    public final void readElement(CodedReader codedReader, int i, Object obj) {
        ShortArrayBuilder shortArrayBuilder = (ShortArrayBuilder) obj;
        shortArrayBuilder.getClass();
        // Each element is read as a short by its index and appended at position, after ensureRoom
        // is called on the builder.
        short value = codedReader.elementReader(serializer, i).readShort();
        Preconditions.ensureRoom(shortArrayBuilder);
        int i2 = shortArrayBuilder.position;
        shortArrayBuilder.buffer[i2] = value;
        shortArrayBuilder.position = i2 + 1;
    }

    @Override
    public final Object toBuilder(Object obj) {
        short[] sArr = ((ShortArrayWrapper) obj).values;
        ShortArrayBuilder shortArrayBuilder = new ShortArrayBuilder();
        // The builder starts from the wrapped array with position at its end, so later reads
        // append after the existing values.
        shortArrayBuilder.buffer = sArr;
        shortArrayBuilder.position = sArr.length;
        shortArrayBuilder.ensureCapacity(10);
        return shortArrayBuilder;
    }

    @Override
    public final Object createBuilderObject() {
        short[] sArr = new short[0];
        return new ShortArrayWrapper(sArr);
    }

    @Override
    public final void writeContents(CodedWriter codedWriter, Object obj, int i) {
        short[] collection = ((ShortArrayWrapper) obj).values;
        codedWriter.getClass();
        // Writes the first i shorts. For example, i = 3 over {5, 6, 7, 8} writes 5, 6 and 7 at
        // indexes 0 to 2.
        for (int i2 = 0; i2 < i; i2++) {
            codedWriter.elementWriter(serializer, i2).writeShort(collection[i2]);
        }
    }

    public ShortArraySerializer(Serializer serializer) {
        super(serializer);
    }
}
