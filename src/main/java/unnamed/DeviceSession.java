/*
 * Declares a closeable device session. It joins read access to the session's channel, identity,
 * display profiles and capabilities with calls that start, pause, activate or queue a display
 * profile. Callers of enqueue must handle InterruptedException.
 */
package unnamed;

import java.io.Closeable;
import java.util.List;

public interface DeviceSession extends Closeable {
    CommandReply getChannel();

    String getName();

    SensorInfo getConfig();

    GlassesDisplayProfile getHead();

    void setActive(boolean active);

    DeviceInfo getState();

    List getPending();

    Capabilities getReader();

    McuEndpoint getSink();

    GlassesDisplayProfile getLocalDescription();

    GlassesDisplayProfile getCurrent();

    boolean enqueue(GlassesDisplayProfile localProfile) throws InterruptedException;

    boolean isOpen();

    void setPaused(boolean paused);

    boolean isReady();

    void start();

    List getItems();
}
