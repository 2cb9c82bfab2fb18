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
     * The value must be a Long, and null throws NullPointerException. Mode 0 looks up the primary
     * key and any other mode the secondary key.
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
                return store.repository.findPrimary(longValue, key, spec.primaryKey);
            default:
                return store.repository.findSecondary(longValue, key, spec.secondaryKey);
        }
    }
}
