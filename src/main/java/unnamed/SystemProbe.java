package unnamed;

/** Result of probing the glasses' control port over the Android network: errno 0 is success. */
public final class SystemProbe {
    public final int errno;
    public final boolean vpnBlocked;

    public SystemProbe(int errno, boolean vpnBlocked) {
        this.errno = errno;
        this.vpnBlocked = vpnBlocked;
    }
}
