/*
 * Records a SETUP sent to the phone for one data session, keeping its port, CSeq and audio codec
 * for display.
 */
package unnamed;

/** SETUP was sent to the phone for a data session. */
public final class SetupRequestEvent extends ECFieldPoint {
    public final WordBasedMac session;
    public final int port;
    public final int cseq;
    public final AudioCodec codec;

    public SetupRequestEvent(WordBasedMac session, int port, int cseq, AudioCodec codec) {
        super(10);
        this.session = session;
        this.port = port;
        this.cseq = cseq;
        this.codec = codec;
    }

    @Override
    public String toString() {
        // codec must not be null, since its label is read here.
        return "SETUP（CSeq " + cseq + "，端口 " + port + "，" + codec.label + "）";
    }
}
