/*
 * Serializer that decodes a map through MapWireFormat and wraps it in a JsonObject, and writes a
 * JsonObject back through the same wire format. A single shared INSTANCE is used, and its
 * descriptor is MapDescriptor.INSTANCE, assigned in the static initializer.
 */
package unnamed;

import java.util.Map;

public final class MapSerializer implements Serializer {
    public static final MapSerializer INSTANCE = new MapSerializer();
    public static final MapDescriptor serializer;

    @Override
    public final EnumDescriptor descriptor() {
        return serializer;
    }

    @Override
    public Object read(CodedInput reader) {
        // The reader is checked by ByteArrays.verifyInput before any decoding starts.
        ByteArrays.verifyInput(reader);
        ExtensionRegistry extensionRegistry = ExtensionRegistry.INSTANCE;
        ParseOptions parseOptions = ParseOptions.INSTANCE;
        Map decode = (Map) new MapWireFormat().read(reader);
        return new JsonObject(decode);
    }

    @Override
    public void write(CodedWriter protoWriter, Object obj) {
        JsonObject jsonObject = (JsonObject) obj;
        // getClass() throws NullPointerException for a null object, before anything is written.
        jsonObject.getClass();
        ByteArrays.verifyOutput(protoWriter);
        ExtensionRegistry extensionRegistry = ExtensionRegistry.INSTANCE;
        ParseOptions parseOptions = ParseOptions.INSTANCE;
        new MapWireFormat().write(protoWriter, jsonObject);
    }

    static {
        MapDescriptor mapDescriptor = MapDescriptor.INSTANCE;
        serializer = mapDescriptor;
    }
}
