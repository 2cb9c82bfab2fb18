/*
 * Serializes long values through one shared instance with a fixed LONG primitive descriptor;
 * serialize accepts any Number and converts it with longValue.
 */
package unnamed;

public final class LongSerializer implements Serializer {

    public static final LongSerializer INSTANCE = new LongSerializer();

    public static final PrimitiveDescriptor DESCRIPTOR = new PrimitiveDescriptor("kotlin.Long", EnumKind.LONG);

    @Override
    public final Object deserialize(CodedInput codedInput) {
        return codedInput.readLong();
    }

    @Override
    public final void serialize(CodedWriter codedWriter, Object obj) {
        // Non-Long numbers are narrowed here, so a Double of 1.9 is written as 1 because longValue
        // truncates.
        long j = ((Number) obj).longValue();
        codedWriter.writeLong(j);
    }

    @Override
    public final EnumDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
