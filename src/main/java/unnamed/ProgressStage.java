package unnamed;

/** Stages of the wireless session, in the order they are reached; the label names the stage in failures. */
public enum ProgressStage {
    BLUETOOTH("蓝牙阶段"),
    NEGOTIATION("WiFi 协商"),
    WIFI_NETWORK("建 WiFi 网络"),
    PHONE_JOIN("等手机连 WiFi"),
    AUTH("认证");

    public final String label;

    ProgressStage(String label) {
        this.label = label;
    }
}
