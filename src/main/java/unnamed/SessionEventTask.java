package unnamed;

import android.util.Log;

/**
 * Delivers a device update of a spatial session. Kind 1, on the callback executor: an error ends
 * the spatial output with its message, a status is logged. Kind 0, on the session executor (device
 * cooperation): logged for the cooperative runtime's diagnostics.
 */
public final class SessionEventTask implements Runnable {
    public final CooperativeSession session;
    public final DeviceUpdate update;
    public final int kind;

    public SessionEventTask(CooperativeSession session, DeviceUpdate update, int kind) {
        this.session = session;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (session.closed) {
            return;
        }
        if (kind == 1 && update.fatal) {
            session.sessionConfig.listener.showMessage(update.message);
            return;
        }
        Log.i("Library3DoF", (kind == 0 ? "cooperative " : "") + "device update: " + update.message);
    }
}
