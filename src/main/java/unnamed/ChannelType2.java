/*
 * Enumerates the kinds of connection, from control and authentication links to video, audio and
 * microphone streams, each paired with a readable label.
 */
package unnamed;

/** 连接类别与中文含义对照。 */
public enum ChannelType2 {
    CONTROL("控制通道"),
    AUTH("认证连接"),
    DMSDP_SESSION("设备会话连接"),
    DMSDP_CONTROL("设备控制连接"),
    CAR_DATA("HiCar data socket"),
    KEEPALIVE("UDP 保活"),
    HISIGHT_CONTROL("投屏控制连接"),
    VIDEO("视频连接"),
    REMOTE_CONTROL("回控连接"),
    AUDIO("音频数据连接"),
    MIC("麦克风数据连接");

    public final String label;

    ChannelType2(String label) {
        this.label = label;
    }
}
