/*
 * SessionBase subclass that only forwards its descriptor to the base constructor.
 */
package unnamed;

public final class ProtocolHandler extends SessionBase {
    public ProtocolHandler(KeyInfoType descriptor) {
        super(descriptor);
    }
}
