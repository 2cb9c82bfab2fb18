package unnamed;

import java.io.Serializable;

/**
 * The parameters of one speaker data session (id, rate, channels, bits, codec, transport, raw
 * parameter text), printed by toString.
 */
public final class WordBasedMac {
    public Object cipherParams;
    public final Object engine;
    public final Serializable keyWords;
    public final int macBits;
    public int phase;
    public int position;
    public final int kind;
    public final Serializable stateWords;

    /**
     * As toString prints them, macBits is the Hz figure, position the channel count and phase the
     * bit count.
     */
    public WordBasedMac(String label, int version, int flags, int pointCount, AudioCodec codec, PeerMatcher sdpProtocol, String mime) {
        this.kind = 0;
        codec.getClass();
        this.engine = label;
        this.macBits = version;
        this.position = flags;
        this.phase = pointCount;
        this.stateWords = codec;
        this.cipherParams = sdpProtocol;
        this.keyWords = mime;
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            case 0:
                return StringFormat.builder(this.macBits, "数据会话 ", (String) this.engine, "（", "Hz / ")
                        .append(this.position)
                        .append(" 声道 / ")
                        .append(this.phase)
                        .append(" 位，编码 ")
                        .append(((AudioCodec) this.stateWords).label)
                        .append("，")
                        .append(((PeerMatcher) this.cipherParams).displayName)
                        .append("）")
                        .toString();
            default:
                return super.toString();
        }
    }
}
