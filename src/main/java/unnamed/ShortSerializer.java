/*
 * Stateless singleton serializer that reads and writes values as shorts under the kotlin.Short
 * primitive descriptor.
 */
package unnamed;

public final class ShortSerializer implements Serializer {
    public static final ShortSerializer INSTANCE = new ShortSerializer();
    public static final PrimitiveDescriptor DESCRIPTOR = new PrimitiveDescriptor("kotlin.Short", EnumKind.SHORT);

    @Override
    public final Object deserialize(CodedInput jsonDecoder) {
        return Short.valueOf(jsonDecoder.decodeShort());
    }

    @Override
    public final EnumDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public final void serialize(CodedWriter jsonEncoder, Object value) {
        // Any Number is accepted and narrowed, so an Integer 70000 is written as 4464.
        jsonEncoder.encodeShort(((Number) value).shortValue());
    }
}
