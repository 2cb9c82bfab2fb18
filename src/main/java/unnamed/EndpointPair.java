package unnamed;

/** Bulk IN and OUT endpoint addresses of the USB video interface; -1 on the accessory path. */
public final class EndpointPair {
    public final int inAddress;
    public final int outAddress;

    public EndpointPair(int inAddress, int outAddress) {
        this.inAddress = inAddress;
        this.outAddress = outAddress;
    }
}
