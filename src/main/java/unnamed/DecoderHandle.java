package unnamed;

import android.view.Surface;

/**
 * What the player holds of a stereo session: the screen surface it draws to, and the input
 * surface the protocol decoder writes into. Surface changes run on the render thread.
 */
public final class DecoderHandle implements CastController, AutoCloseable {
    public final StereoOutputSession session;
    public final VideoOutputController controller;
    public Surface surface;

    public DecoderHandle(StereoOutputSession session, VideoOutputController controller) {
        this.session = session;
        this.controller = controller;
    }

    /**
     * Null detaches the renderer from the screen. In spatial output the stereo frames go to the
     * spatial renderer's input surface instead of the screen.
     */
    public final void setOutputSurface(Surface surface) {
        UltrawideController spatial = controller.spatialRenderer;
        this.surface = surface != null && spatial != null && spatial.renderSurface != null ? spatial.renderSurface : surface;
        controller.surface = surface;
        session.disparityControl.runOnRenderThread(this);
    }

    @Override
    public final Object invoke() {
        String error = session.disparityControl.renderer.setSurface(surface);
        if (error != null) {
            StereoOutputSession.notifyError(session, error);
        }
        return UnitValue.INSTANCE;
    }

    /** A new decoder input of the given size replaces (and closes) the previous one. */
    public final Surface createInputSurface(int width, int height) {
        CarlinkRenderer sink = new CarlinkRenderer(null, width, height, session);
        CarlinkRenderer previous;
        synchronized (session.lock) {
            previous = session.sink;
            session.sink = sink;
        }
        if (previous != null) {
            previous.close();
        }
        return sink.imageReader.getSurface();
    }

    /** Frees the controller's one decoder place, so a surface given back gets a new session. */
    @Override
    public final void close() {
        session.close();
        controller.decoder = null;
    }
}
