package unnamed;

/** Announce states of an mDNS host or service; a restart begins again at the first probe. */
public enum ServiceState {
    PROBING_1
}
