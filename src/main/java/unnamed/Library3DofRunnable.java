/*
 * Runs one of five tasks, picked by the kind code, against a shared CooperativeSession. Kinds 0 to
 * 3 return at once when the session's closed flag is set; kind 0 asks the ultrawide controller to
 * start its render surface, and kind 2 waits for device display VSync, closing the active input
 * and reporting a connection failure if that throws. The default kind releases the session's
 * resources, closes the device selector and settles closeFuture.
 */
package unnamed;

import android.util.Log;

public final class Library3DofRunnable implements Runnable {
    public final int kind;
    public final CooperativeSession session;

    @Override
    public final void run() {
        CooperativeSession session;
        switch (this.kind) {
            case 0:
                session = this.session;
                if (session.closed) {
                    return;
                }
                ((UltrawideController) session.runtimeHolder.controller).requestRenderSurfaceStart(0L);
                return;
            case 1:
                session = this.session;
                if (session.closed) {
                    return;
                }
                // getClass only dereferences runtimeHolder, so a null holder throws
                // NullPointerException and nothing else happens.
                session.runtimeHolder.getClass();
                return;
            case 2:
                session = this.session;
                if (session.closed) {
                    return;
                }

                try {
                    session.deviceController.awaitDisplayVsync();
                } catch (Exception vsyncError) {
                    Log.e("Library3DoF", "Device display VSync verification failed", vsyncError);
                    if (session.activeInput != null) {
                        session.activeInput.close();
                        // The input field is cleared after closing so the session no longer refers
                        // to the closed input.
                        session.activeInput = null;
                    }

                    session.reportConnectionFailure(vsyncError.toString());
                    return;
                }

                return;
            case 3:
                session = this.session;
                if (session.closed) {
                    return;
                }
                session.runtimeHolder.getClass();
                return;
            default:
                // Runs the session, then closes the manager and reports the outcome.
                session = this.session;
                GlassesManager manager = session.deviceSelector;
                Throwable error;
                try {
                    session.releaseResources();
                } catch (Throwable processError) {
                    // The manager is still closed when releaseResources throws; rethrowing the
                    // release error lands in the inner catch, so closeFuture fails with that
                    // error, or with the close error if close itself throws.
                    try {
                        manager.close();
                        throw processError;
                    } catch (Throwable closeError) {
                        error = closeError;
                        session.closeFuture.completeExceptionally(error);
                        return;
                    }
                }
                try {
                    // closeFuture completes with null only after close succeeds; a close failure
                    // completes it exceptionally instead.
                    manager.close();
                    session.closeFuture.complete(null);
                    return;
                } catch (Throwable closeError) {
                    error = closeError;
                }
                session.closeFuture.completeExceptionally(error);
                return;
        }
    }

    public Library3DofRunnable(CooperativeSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }
}
