/*
 * Every serializer() call returns the shared MapSerializer instance.
 */
package unnamed;

public final class SerializerProvider {
    public final Serializer serializer() {
        return MapSerializer.INSTANCE;
    }
}
