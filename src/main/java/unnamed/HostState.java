package unnamed;

/** The announce state of this device's mDNS host name. */
public final class HostState extends ServiceEntryState {
    /** The task driving the state is done with it. */
    public void finishTask() {
        lock();
        try {
            task = null;
        } finally {
            unlock();
        }
    }
}
