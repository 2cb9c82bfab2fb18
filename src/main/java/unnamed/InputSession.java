package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A library input: the IMU session of the selected glasses feeding a head tracker, and the display
 * handle the renderer poses the virtual screen with.
 */
public final class InputSession implements AutoCloseable {
    public final GlassesManager manager;
    public final GlassesSession glasses;
    public final InputChannel channel;
    public final DisplayHandle display;
    /** Recenter also levels the screen to the current tilt. */
    public final boolean resetOrientation;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean stopping = new AtomicBoolean(false);

    public InputSession(GlassesManager manager, GlassesSession glasses, InputChannel channel, DisplayHandle display, boolean resetOrientation) {
        this.manager = manager;
        this.glasses = glasses;
        this.channel = channel;
        this.display = display;
        this.resetOrientation = resetOrientation;
    }

    /**
     * Opens the glasses for IMU tracking. Samples arrive on the driver's thread and go straight to
     * the tracker; reports go to sink and callback.
     */
    public static InputSession connect(Context context, ConnectedGlasses selected, OutputSink sink, boolean resetOrientation,
            boolean allowRecovery, boolean debug, boolean paused, SessionDispatch callback) throws InterruptedException {
        HeadTracker tracker = new HeadTracker();
        InputChannel channel = new InputChannel(tracker, callback);
        GlassesManager manager = new GlassesManager(context, Runnable::run, sink);
        GlassesSession session = manager.openSession(selected, DeviceMode.IMU, channel);
        if (session == null) {
            manager.close();
            throw new IllegalStateException("Cannot open " + selected.model.name + " for tracking");
        }
        return new InputSession(manager, session, channel, new DisplayHandle(session.model.defaultProfile, tracker), resetOrientation);
    }

    public final void start() {
        running.set(true);
        glasses.getConnection().start();
    }

    @Override
    public final void close() {
        stopping.set(true);
        running.set(false);
        try {
            glasses.close();
        } finally {
            manager.close();
        }
    }
}
