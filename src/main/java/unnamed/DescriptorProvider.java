/*
 * Builds a new DescriptorBuilder with no elements on each invoke, named after the JSON kind code
 * given at construction.
 */
package unnamed;

/** Makes the descriptor of one JSON element kind: 2 primitive, 3 null, 4 literal, 5 object, 6 array. */
public final class DescriptorProvider implements CastController {
    public final int kind;

    public DescriptorProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 2:
                return new DescriptorBuilder("JsonPrimitive");
            case 3:
                return new DescriptorBuilder("JsonNull");
            case 4:
                return new DescriptorBuilder("JsonLiteral");
            case 5:
                return new DescriptorBuilder("JsonObject");
            // Any kind outside 2 to 5, including 6 and codes such as 0, gives the JsonArray
            // descriptor.
            default:
                return new DescriptorBuilder("JsonArray");
        }
    }
}
