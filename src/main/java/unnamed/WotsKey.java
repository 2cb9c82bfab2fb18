package unnamed;

/** The chain-end values of one one-time key, one per chain, with the parameters that made them. */
public final class WotsKey {
    public final ParamsHolder params;
    public final Object values;

    public WotsKey(ParamsHolder params, byte[][] values) {
        this.params = params;
        this.values = values;
    }
}
