/*
 * Holds a fixed snapshot of one audio session's setup outcome and packet counters, set once by the
 * constructor. toString renders it as one line of Chinese text with full-width bar separators,
 * putting fallback wording in place of missing parts.
 */
package unnamed;

public final class AudioSessionStats {
    public final String sessionId;
    public final int setupPort;
    public final String setupResponse;
    public final boolean setupAcked;
    public final long bytesReceived;
    public final String codecInfo;
    public final long audioPacketCount;
    public final long rtcpCount;
    public final long sequenceJumps;
    public final long corruptedFrames;
    public final ByteOrder2 pcmFormat;
    public final String routeName;

    public AudioSessionStats(String sessionId, int setupPort, String setupResponse, boolean setupAcked,
                             long bytesReceived, String codecInfo, long audioPacketCount, long rtcpCount,
                             long sequenceJumps, long corruptedFrames, ByteOrder2 pcmFormat, String routeName) {
        this.sessionId = sessionId;
        this.setupPort = setupPort;
        this.setupResponse = setupResponse;
        this.setupAcked = setupAcked;
        this.bytesReceived = bytesReceived;
        this.codecInfo = codecInfo;
        this.audioPacketCount = audioPacketCount;
        this.rtcpCount = rtcpCount;
        this.sequenceJumps = sequenceJumps;
        this.corruptedFrames = corruptedFrames;
        this.pcmFormat = pcmFormat;
        this.routeName = routeName;
    }

    @Override
    public final String toString() {
        // A port of 0 means SETUP was never sent; any other port, such as 5000, is wrapped between
        // the two sent-on-port fragments.
        String setupText = this.setupPort == 0 ? "SETUP 没发出" : Strings.wrapInt(this.setupPort, "SETUP 已发（端口 ", "）");
        String responseText = this.setupResponse == null ? "手机没有应答 SETUP" : this.setupResponse;
        String ackedText = this.setupAcked ? "是" : "否";
        // routeName must be non-null because length() is called on it; only the empty string
        // switches to the no-route text.
        String routeText = this.routeName.length() == 0 ? "没有分路" : this.routeName;
        String pcmFormatText = this.pcmFormat.label;
        // Sections follow a fixed order: session, setup, response, acked flag, bytes, codec,
        // bracketed packet counters, then the PCM byte order label, which needs pcmFormat to be
        // non-null.
        StringBuilder sb = Strings.builderOf("音频汇总：会话 ", this.sessionId, "｜", setupText, "｜");
        ExceptionText.appendAll(sb, responseText, "｜手机连入数据端口", ackedText, "｜收到 ");
        sb.append(this.bytesReceived).append(" 字节｜").append(this.codecInfo).append("｜音频包 ").append(this.audioPacketCount)
                .append("（").append(routeText).append("；RTCP ")
                .append(this.rtcpCount).append("，序号跳变 ").append(this.sequenceJumps)
                .append("，坏帧 ").append(this.corruptedFrames).append("）").append("｜PCM 字节序 ")
                .append(pcmFormatText);
        return sb.toString();
    }
}
