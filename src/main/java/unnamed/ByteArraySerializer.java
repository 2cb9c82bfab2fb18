/*
 * List codec for byte arrays boxed in ByteArrayBox: decoding starts from an empty box, turns it
 * into a ByteArrayBoxBuilder and appends each decoded byte element, while encoding writes each
 * stored byte as an indexed element.
 */
package unnamed;

public final class ByteArraySerializer extends ListCodec {
    public static final ByteArraySerializer INSTANCE = new ByteArraySerializer(ByteElementSerializer.INSTANCE);

    public ByteArraySerializer(Serializer serializer) {
        super(serializer);
    }

    @Override
    public final Object createBuilderObject() {
        byte[] content = new byte[0];
        return new ByteArrayBox(content);
    }

    @Override
    public final Object toBuilder(Object obj) {
        byte[] content = ((ByteArrayBox) obj).bytes;
        ByteArrayBoxBuilder builder = new ByteArrayBoxBuilder();
        // The builder takes the box's own array, not a copy, and position starts at its length so
        // decoded bytes are appended after the existing ones.
        builder.buffer = content;
        builder.position = content.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final void readElement(CodedReader reader, int index, Object builderObj) {
        ByteArrayBoxBuilder builder = (ByteArrayBoxBuilder) builderObj;
        byte value = reader.decodeElement(serializer, index).decodeByte();
        // Room is checked before the store; position then advances by one for each element read.
        Preconditions.ensureCapacity(builder);
        builder.buffer[builder.position++] = value;
    }

    @Override
    public final int getSize(Object obj) {
        return ((ByteArrayBox) obj).bytes.length;
    }

    @Override
    public final void writeContents(CodedWriter output, Object obj, int size) {
        byte[] content = ((ByteArrayBox) obj).bytes;

        int idx = 0;
        while (idx < size) {
            output.encodeElement(serializer, idx).encodeByte(content[idx]);
            idx++;
        }
    }
}
