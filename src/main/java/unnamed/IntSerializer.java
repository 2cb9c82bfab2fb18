/*
 * Serializer for kotlin.Int values: it writes any Number through intValue and reads back a boxed
 * int from the decoder.
 */
package unnamed;

public final class IntSerializer implements Serializer {
    public static final IntSerializer INSTANCE = new IntSerializer();
    public static final PrimitiveTypeDescriptor descriptor = new PrimitiveTypeDescriptor("kotlin.Int", PrimitiveTypeKind.INT);

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(CodedWriter encoder, Object value) {
        // Wider numbers are narrowed, so a Long keeps only its low 32 bits.
        encoder.encodeInt(((Number) value).intValue());
    }

    @Override
    public final Object deserialize(CodedInput decoder) {
        return decoder.decodeInt();
    }
}
