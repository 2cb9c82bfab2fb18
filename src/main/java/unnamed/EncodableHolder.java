/*
 * Stores one value for subclasses and forwards a boolean to BaseBlock; the HqcParameters
 * constructor always passes true.
 */
package unnamed;

public abstract class EncodableHolder extends BaseBlock {
    public final Object value;

    public EncodableHolder(boolean value1, VersionedBlockParams params) {
        super(value1);
        this.value = params;
        // A null params throws NullPointerException here, after value has already been set.
        params.getClass();
    }

    public EncodableHolder(HqcParameters hqcParameters) {
        super(true);
        this.value = hqcParameters;
    }


    public EncodableHolder(Object value, boolean bcmode) {
        super(bcmode);
        this.value = value;
    }


}
