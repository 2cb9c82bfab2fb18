/*
 * Reads and writes char arrays one element at a time for a codec whose element serializer is
 * CharTypeProvider. Reading appends into a CharBuilder, and writing emits the first count chars
 * through CodedWriter.
 */
package unnamed;

public final class CharArrayCodec extends PrimitiveArrayCodec {
    public CharArrayCodec(Serializer elementSerializer) {
        super(elementSerializer);
    }

    public int size(Object array) {
        return ((char[]) array).length;
    }

    public Object createBuilderObject() {
        char[] data = new char[0];
        return data;
    }

    public void readElement(CodedReader reader, int index, Object builder) {
        CharBuilder charBuilder = (CharBuilder) builder;
        // getClass throws NullPointerException on a null builder before anything is read.
        charBuilder.getClass();
        char value = reader.readChar(this.descriptor, index);
        Preconditions.ensureSpace(charBuilder);
        // ensureSpace runs before the post-increment store so that the write stays inside buffer.
        charBuilder.buffer[charBuilder.position++] = value;
    }

    public Object wrap(Object array) {
        char[] chars = (char[]) array;
        chars.getClass();
        CharBuilder charBuilder = new CharBuilder();
        charBuilder.buffer = chars;
        // position starts at the array's length, so later reads append after the existing chars.
        charBuilder.position = chars.length;
        charBuilder.ensureCapacity(10);
        return charBuilder;
    }

    public void writeContents(CodedWriter writer, Object array, int count) {
        char[] chars = (char[]) array;
        writer.getClass();
        chars.getClass();

        // count may be smaller than the array length. Only the first count chars are written, and
        // each one is preceded by beginElement with its index.
        for (int index = 0; index < count; ++index) {
            char value = chars[index];
            FieldDescriptor descriptor = this.descriptor;
            descriptor.getClass();
            writer.beginElement(descriptor, index);
            writer.writeChar(value);
        }

    }

    public static final CharArrayCodec INSTANCE = new CharArrayCodec(CharTypeProvider.INSTANCE);

}
