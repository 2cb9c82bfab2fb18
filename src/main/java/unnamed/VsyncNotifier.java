/*
 * Runnable that posts one vsync event, carrying the time and id taken at construction, to the
 * host's event channel unless the host has stopped.
 */
package unnamed;

public final class VsyncNotifier implements Runnable {
    public final DisplayHost host;
    public final long vsyncTime;
    public final long vsyncId;

    public VsyncNotifier(DisplayHost host, long time, long id) {
        this.host = host;
        this.vsyncTime = time;
        this.vsyncId = id;
    }

    @Override
    public final void run() {
        DisplayHost display = this.host;
        // The stopped flag is checked when the task runs, not when it is built, so a notifier
        // queued before shutdown posts nothing.
        if (!display.stopped.get()) {
            display.events.post(new VsyncEvent(vsyncTime, vsyncId, "rayneo.hid-display-vsync"));
        }
    }
}
