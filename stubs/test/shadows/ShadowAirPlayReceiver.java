// Robolectric stand-in for the AirPlay receiver engine (libairplay_receiver): a live handle per start, records its arguments, reports state, size and errors when a test says so.
package shadows;

import io.nortevo.airplayreceiver.*;

import android.view.Surface;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AirPlayReceiver.class)
public class ShadowAirPlayReceiver {
    public static final AtomicLong nextHandle = new AtomicLong(1);
    /** The receiver started most recently. */
    public static volatile ShadowAirPlayReceiver last;

    @RealObject
    public AirPlayReceiver real;
    /** The values the app passes: display name, "02:.." identity, pairing-key file path. */
    public String displayName;
    public String identity;
    public String pairingPath;
    public int width;
    public int height;
    public boolean supportsHevc;
    public Surface surface;
    public float maxFps;
    public long handle;
    public volatile boolean stopped;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long start(String displayName, String identity, String pairingPath, int width, int height,
            boolean supportsHevc, Surface surface, float maxFps) {
        this.displayName = displayName;
        this.identity = identity;
        this.pairingPath = pairingPath;
        this.width = width;
        this.height = height;
        this.supportsHevc = supportsHevc;
        this.surface = surface;
        this.maxFps = maxFps;
        handle = nextHandle.getAndIncrement();
        last = this;
        return handle;
    }

    @Implementation
    protected void stop(long handle) {
        if (handle == this.handle) {
            stopped = true;
        }
    }

    /** A sender started (true) or ended (false) mirroring; a stopped receiver reports nothing. */
    public void reportState(boolean streaming) {
        if (!stopped) {
            ReflectionHelpers.callInstanceMethod(real, "state", ClassParameter.from(boolean.class, streaming));
        }
    }

    public void reportSize(int width, int height) {
        if (!stopped) {
            ReflectionHelpers.callInstanceMethod(real, "size",
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
        }
    }

    public void reportError(String message) {
        if (!stopped) {
            ReflectionHelpers.callInstanceMethod(real, "error", ClassParameter.from(String.class, message));
        }
    }
}
