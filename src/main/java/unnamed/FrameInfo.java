/*
 * Holds what the audio splitter found on one connection and joins it into a single Chinese log
 * line; every field is set once in the constructor and only toString reads them.
 */
package unnamed;

import java.util.List;

/** What the splitter detected on an audio connection, for the log. */
public final class FrameInfo {
    public final String parserName;
    public final boolean decryptingFrames;
    public final boolean encryptedPayload;
    public final AudioCodec codec;
    public final int skipped;
    public final int payloadType;
    public final long source;
    public final String rtpHeader;
    public final List payloadSizes;
    public final boolean signal;
    public final byte[] header;
    public final byte[] payloadPreview;

    public FrameInfo(String parserName, boolean decryptingFrames, boolean encryptedPayload, AudioCodec codec, int skipped,
            int payloadType, long source, String rtpHeader, List payloadSizes, boolean signal, byte[] header,
            byte[] payloadPreview) {
        this.parserName = parserName;
        this.decryptingFrames = decryptingFrames;
        this.encryptedPayload = encryptedPayload;
        this.codec = codec;
        this.skipped = skipped;
        this.payloadType = payloadType;
        this.source = source;
        this.rtpHeader = rtpHeader;
        this.payloadSizes = payloadSizes;
        this.signal = signal;
        this.header = header;
        this.payloadPreview = payloadPreview;
    }

    @Override
    public String toString() {
        // codec must not be null, since its label is read here. The three flags only add bracketed
        // notes: one when frames are decrypted again, one when the payload is, and a noise note
        // when signal is false. payloadSizes prints through the list's own toString, and both byte
        // arrays go through MathUtils.hexDump with false.
        return parserName + (decryptingFrames ? "（帧再解一层）" : "") + "，跳过 " + skipped + " 帧，RTP 载荷类型 "
                + payloadType + "，源 " + source + "，" + rtpHeader + "，载荷 " + codec.label
                + (encryptedPayload ? "（再解一层）" : "") + (signal ? "" : "（像噪声）") + "，载荷长度 " + payloadSizes
                + "，开头 " + MathUtils.hexDump(false, header) + "，载荷开头 " + MathUtils.hexDump(false, payloadPreview);
    }
}
