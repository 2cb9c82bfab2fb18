/*
 * Codec for repeated long fields over long[] messages. Decoding appends each value read into a
 * growable LongBuffer. toBuilder wraps an existing array so that merged values follow its
 * elements, and encoding writes a tag and an int64 for each element. INSTANCE uses LongSerializer
 * as its element codec.
 */
package unnamed;

import java.util.Objects;

public final class LongArrayCodec extends ListCodec {
    public static final LongArrayCodec INSTANCE;

    static {
        INSTANCE = new LongArrayCodec(LongSerializer.INSTANCE);
    }

    public LongArrayCodec(FieldCodec fieldCodec) {
        super(fieldCodec);
    }

    @Override
    public final void mergeInternal(CodedReader codedReader, int index, Object object) {
        LongBuffer builder = (LongBuffer) object;
        Objects.requireNonNull(builder, "builder");
        long value = codedReader.readLong(this.descriptor, index);
        // Capacity is prepared before the indexed store, and size is incremented only as the value
        // is written.
        ArrayBuilders.prepareAppend(builder);
        builder.values[builder.size++] = value;
    }

    @Override
    public final Object toBuilder(Object object) {
        long[] message = (long[]) object;
        Objects.requireNonNull(message, "message");
        LongBuffer builder = new LongBuffer();
        // size is set to the full array length, so later merges append after the existing values.
        builder.values = message;
        builder.size = message.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object createBuilderObject() {
        // A new message starts as an empty array.
        return new long[0];
    }

    @Override
    public final void writeContents(CodedWriter codedWriter, Object object, int n) {
        long[] message = (long[]) object;
        Objects.requireNonNull(codedWriter, "writer");
        Objects.requireNonNull(message, "message");
        // Writes only the first n elements, each with its own index in the tag; n must not exceed
        // the array length.
        for (int index = 0; index < n; ++index) {
            long l = message[index];
            codedWriter.writeTag(this.descriptor, index);
            codedWriter.writeInt64(l);
        }
    }

    @Override
    public final int collectionSize(Object object) {
        long[] message = (long[]) object;
        Objects.requireNonNull(message, "message");
        return message.length;
    }
}
