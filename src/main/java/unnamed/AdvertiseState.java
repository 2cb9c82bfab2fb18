package unnamed;

/** BLE advertiser life cycle; callers switch on the ordinal, so the order is fixed. */
public enum AdvertiseState {
    NEW,
    STARTING,
    STOP_PENDING,
    STARTED,
    STOPPED
}
