/*
 * Passes SurfaceHolder events on to a StreamView. On creation it stores the Surface on the view,
 * on destruction it clears it, and on each event it calls the view's listener when one is set.
 */
package unnamed;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.limelight.ui.StreamView;

public final class StreamSurfaceCallback implements SurfaceHolder.Callback {
    public final StreamView streamView;

    public StreamSurfaceCallback(StreamView streamView) {
        this.streamView = streamView;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SurfaceListener listener = this.streamView.listener;
        if (listener != null) {
            // Passes the Surface saved at creation, not one read from the holder.
            listener.onSurfaceChanged(this.streamView.surface);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Surface surface = surfaceHolder.getSurface();
        this.streamView.surface = surface;
        SurfaceListener listener = this.streamView.listener;
        if (listener != null) {
            listener.onSurfaceCreated(surface);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        StreamView streamView = this.streamView;
        try {
            SurfaceListener listener = streamView.listener;
            if (listener != null) {
                listener.onSurfaceDestroyed(streamView.surface);
            }
        } finally {
            // Cleared in finally, so the view drops the Surface even if the listener throws.
            streamView.surface = null;
        }
    }
}
