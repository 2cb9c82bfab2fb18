/*
 * Reads and writes float values through the coder's float methods and describes them with a shared
 * FLOAT primitive descriptor.
 */
package unnamed;

public final class FloatSerializer implements Serializer {
   public static final FloatSerializer instance = new FloatSerializer();
   public static final PrimitiveDescriptor descriptor = new PrimitiveDescriptor("kotlin.Float", EnumKind.FLOAT);

   @Override
   public Object deserialize(CodedInput decoder) {
      return decoder.decodeFloat();
   }

   @Override
   public TypeDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(CodedWriter encoder, Object value) {
      // Accepts any Number and narrows it, so a Double loses precision; a value that is not a
      // Number throws ClassCastException.
      encoder.encodeFloat(((Number) value).floatValue());
   }
}
