package unnamed;

/** Where the group owner MAC put into the connect string came from, best first. */
public enum AddressSource {
    INTERFACE("直连网卡的硬件地址"),
    LINK_LOCAL("IPv6 链路本地地址反推的 MAC"),
    GROUP_OWNER("组信息里的组主地址"),
    PLACEHOLDER("占位地址");

    public final String label;

    AddressSource(String label) {
        this.label = label;
    }
}
