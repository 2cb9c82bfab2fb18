package unnamed;

/** Kinds of wireless-session link, with the text used in status and failure messages. */
public enum AuthType {
    BLUETOOTH_CONTROL("蓝牙控制通道"),
    BLUETOOTH_AUTH("认证子通道"),
    WIFI_NETWORK("WiFi 网络");

    public final String label;

    AuthType(String label) {
        this.label = label;
    }
}
