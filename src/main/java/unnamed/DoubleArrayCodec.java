/*
 * List codec for double values. writeContents emits a tag and a double for each of the first size
 * elements, and readElement appends each decoded double to a DoubleList builder.
 */
package unnamed;

public final class DoubleArrayCodec extends ListCodec {
    public static final DoubleArrayCodec INSTANCE = new DoubleArrayCodec(DoubleSpecs.SPEC);

    public DoubleArrayCodec(Serializer serializer) {
        super(serializer);
    }

    @Override
    public final int sizeOf(Object builder) {
        double[] doubles = (double[]) builder;
        return doubles.length;
    }

    @Override
    public final void readElement(CodedReader reader, int i, Object builder) {
        DoubleList list = (DoubleList) builder;
        double value = reader.readDouble(serializer, i);
        // checkMutable runs before the append; the slot at values[size] is written without growing
        // the array, so the array must already have room.
        Preconditions.checkMutable(list);
        double[] values = list.values;
        int size = list.size;
        list.size = size + 1;
        values[size] = value;
    }

    @Override
    public final Object createBuilderObject() {
        return new double[0];
    }

    @Override
    public final Object decode(Object builder) {
        double[] doubles = (double[]) builder;
        DoubleList list = new DoubleList();
        // The array itself becomes the list's storage, with size equal to its length, and capacity
        // 10 is then requested.
        list.values = doubles;
        list.size = doubles.length;
        list.ensureCapacity(10);
        return list;
    }

    @Override
    public final void writeContents(CodedWriter writer, Object value, int size) {
        double[] array = (double[]) value;
        for (int i = 0; i < size; i++) {
            double element = array[i];
            ArrayDescriptor serializer = this.serializer;
            // Each element's index is passed with the serializer to writeTag before its value is
            // written.
            writer.writeTag(serializer, i);
            writer.writeDouble(element);
        }
    }
}
