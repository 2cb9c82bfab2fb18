/*
 * Immutable message for a socket open request, carrying a business type, a tag, an RFCOMM flag and
 * a SocketOpenRequest payload.
 */
package unnamed;

public final class SocketRequest2 extends Message2 {
    public final int businessType;

    public final String tag;

    public final boolean rfcomm;

    public final SocketOpenRequest payload;

    public SocketRequest2(int businessType, String tag, boolean rfcomm, SocketOpenRequest payload) {
        this.businessType = businessType;
        this.tag = tag;
        this.rfcomm = rfcomm;
        this.payload = payload;
    }

    /**
     * The description leaves out the payload.
     */
    @Override
    public final String toString() {
        return "SocketRequest(业务=" + this.businessType + ", 标签=" + this.tag + ", RFCOMM=" + this.rfcomm + ")";
    }

}
