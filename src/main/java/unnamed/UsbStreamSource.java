package unnamed;

/**
 * A USB stream's connection and the interface it claims once the stream opens. IndexedFunction
 * kind 7 releases that interface and then closes the connection.
 */
public final class UsbStreamSource {
    public final UsbConnection connection;
    public final InterfaceRef interfaceHolder = new InterfaceRef();

    public UsbStreamSource(UsbConnection connection) {
        this.connection = connection;
    }

    /** The claimed interface, set when it is claimed so the close can release it. */
    public static final class InterfaceRef {
        public volatile Object value;
    }
}
