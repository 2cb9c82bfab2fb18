/*
 * Codes short arrays for ListCodec. Writing emits the first count elements, each after a
 * beginElement call that carries its index. Reading appends each decoded short to a ShortBuilder,
 * which holds a values array and a count. toBuilder turns an existing array into such a builder.
 */
package unnamed;

public final class ShortArrayCoder extends ListCodec {

    public static final ShortArrayCoder INSTANCE = new ShortArrayCoder(ShortSerializer.INSTANCE);

    @Override // unnamed.ListCodec
    public final void writeContents(CodedWriter writer, Object obj, int count) {
        short[] array = (short[]) obj;
        // These calls throw NullPointerException for a null writer or array before anything is
        // written.
        writer.getClass();
        array.getClass();
        // count must not exceed the array length, or the loop fails with an index error.
        for (int index = 0; index < count; index++) {
            short s = array[index];
            FieldDescriptor descriptor = this.descriptor;
            descriptor.getClass();
            writer.beginElement(descriptor, index);
            writer.writeShort(s);
        }
    }

    @Override // unnamed.ListCodec
    public final int sizeOf2(Object obj) {
        short[] array = (short[]) obj;
        array.getClass();
        return array.length;
    }

    @Override // unnamed.ListCodec
    public final Object createBuilderObject() {
        return new short[0];
    }

    @Override // unnamed.ListCodec
    public final void readElement(CodedReader input, int index, Object builder) {
        ShortBuilder shortBuilder = (ShortBuilder) builder;
        shortBuilder.getClass();
        short n = input.readShortElement(this.descriptor, index);
        // Runs before the write at position count, which is then taken and advanced by one.
        Preconditions.growIfFull(shortBuilder);
        short[] values = shortBuilder.values;
        int slot = shortBuilder.count;
        shortBuilder.count = slot + 1;
        values[slot] = n;
    }

    @Override // unnamed.ListCodec
    public final Object toBuilder(Object obj) {
        short[] array = (short[]) obj;
        array.getClass();
        ShortBuilder shortBuilder = new ShortBuilder();
        // The builder starts with the given array as its storage and the array length as its
        // count; ensureCapacity(10) is applied afterwards.
        shortBuilder.values = array;
        shortBuilder.count = array.length;
        shortBuilder.ensureCapacity(10);
        return shortBuilder;
    }

    public ShortArrayCoder(Serializer serializer) {
        super(serializer);
    }
}
