/*
 * Runnable that shows an optional long toast on a PcView and then refreshes the view in one of two
 * ways. With refresh set, it calls d with the host's computer and the flags true and false;
 * otherwise it calls g. A null message skips the toast, but the refresh step still runs.
 */
package unnamed;

import android.widget.Toast;

import com.limelight.PcView;

public final class ToastAndRefreshTask implements Runnable {
    public final PcViewTask host;
    public final String message;
    public final boolean refresh;

    public ToastAndRefreshTask(PcViewTask host, String message, boolean refresh) {
        this.host = host;
        this.message = message;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        PcViewTask host = this.host;
        PcView pcView = host.pcView;
        String message = this.message;
        if (message != null) {
            // A duration argument of 1 gives the long toast duration.
            Toast.makeText(pcView, message, 1).show();
        }
        if (this.refresh) {
            pcView.d(host.computer, true, false);
        } else {
            pcView.g();
        }
    }
}
