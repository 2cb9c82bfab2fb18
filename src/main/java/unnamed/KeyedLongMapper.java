package unnamed;

public final class KeyedLongMapper implements Transform {
    public final int mode;
    public final ConnectionState store;
    public final AuthChannelOpenEvent spec;
    public final String key;

    public KeyedLongMapper(ConnectionState store, AuthChannelOpenEvent spec, String key, int mode) {
        this.mode = mode;
        this.store = store;
        this.spec = spec;
        this.key = key;
    }

    /**
     * The value must be a Long, and null throws NullPointerException. Mode 0 reports key as an
     * error of the listener; any other mode reports the accepted link with key as its address.
     */
    @Override
    public final Object apply(Object value) {
        int mode = this.mode;
        String key = this.key;
        AuthChannelOpenEvent spec = this.spec;
        ConnectionState store = this.store;
        long longValue = (Long) value;
        switch (mode) {
            case 0:
                return store.bridge.onError(longValue, key, spec.listenChannel);
            default:
                return store.bridge.onDataReceived(longValue, key, spec.connectionChannel);
        }
    }
}
