// Robolectric stand-in for the Wi-Fi Display sink engine (libmiracast_receiver): live handles, records what it is told, reports state when a test says so.
package shadows;

import com.nortevo.miracast.*;

import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MiracastReceiver.class)
public class ShadowMiracastReceiver {
    public static final AtomicLong nextHandle = new AtomicLong(1);
    public static final Map<Long, ShadowMiracastReceiver> live = new ConcurrentHashMap<>();
    /** One line per input or peer call, in order: "peer mac iface 7236 true", "key 4 true"... */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public static volatile ShadowMiracastReceiver last;

    @RealObject
    public MiracastReceiver real;
    public long handle;
    public Surface surface;
    public String videoDecoder;
    public String hevcDecoder;
    public String[] videoDecoders;
    public String[] hevcDecoders;
    public int[] wfdMasks;
    public int level;
    public int profiles;
    public int[] customMode;
    public int width;
    public int height;
    public int fps;
    public int physicalWidth;
    public int physicalHeight;
    public String deviceName;
    public String deviceMac;
    public volatile boolean cancelled;
    public volatile boolean closed;

    @Implementation
    protected long nativeCreate(Surface surface, String videoDecoder, String hevcDecoder, String[] videoDecoders,
            String[] hevcDecoders, int[] wfdMasks, int level, int profiles, int[] customMode, int width, int height,
            int fps, int physicalWidth, int physicalHeight, String deviceName, String deviceMac) {
        this.surface = surface;
        this.videoDecoder = videoDecoder;
        this.hevcDecoder = hevcDecoder;
        this.videoDecoders = videoDecoders;
        this.hevcDecoders = hevcDecoders;
        this.wfdMasks = wfdMasks;
        this.level = level;
        this.profiles = profiles;
        this.customMode = customMode;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.physicalWidth = physicalWidth;
        this.physicalHeight = physicalHeight;
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        handle = nextHandle.getAndIncrement();
        live.put(handle, this);
        last = this;
        return handle;
    }

    @Implementation
    protected static void nativeCancel(long handle) {
        ShadowMiracastReceiver s = live.get(handle);
        if (s != null) s.cancelled = true;
    }

    @Implementation
    protected static void nativeClose(long handle) {
        ShadowMiracastReceiver s = live.remove(handle);
        if (s != null) s.closed = true;
    }

    @Implementation
    protected static void nativeKey(long handle, int keyCode, boolean down) {
        events.add("key " + keyCode + " " + down);
    }

    @Implementation
    protected static void nativeMouse(long handle, int x, int y, int buttons, int vscroll, int hscroll) {
        events.add("mouse " + x + " " + y + " " + buttons + " " + vscroll + " " + hscroll);
    }

    @Implementation
    protected static void nativePeer(long handle, String mac, String iface, int controlPort, boolean singleClient) {
        events.add("peer " + mac + " " + iface + " " + controlPort + " " + singleClient);
    }

    @Implementation
    protected static void nativeReleaseInput(long handle) {
        events.add("release");
    }

    @Implementation
    protected static void nativeTouch(long handle, int[] ids, int[] x, int[] y, boolean[] down) {
        events.add("touch " + Arrays.toString(ids) + " " + Arrays.toString(x) + " " + Arrays.toString(y) + " " + Arrays.toString(down));
    }

    /** The engine's state report: 2 streaming, 1 connected, 0 idle, below 0 an error. */
    public void reportState(int status, String message, int width, int height) {
        ReflectionHelpers.callInstanceMethod(real, "onNativeState", ClassParameter.from(int.class, status),
                ClassParameter.from(String.class, message), ClassParameter.from(int.class, width),
                ClassParameter.from(int.class, height));
    }

    /** The engine's report of the negotiated presentation and stream size. */
    public void reportVideoMode(boolean configured, int width, int height) {
        ReflectionHelpers.callInstanceMethod(real, "onNativeVideoMode", ClassParameter.from(boolean.class, configured),
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
    }

    /** The engine's report that the source enabled or disabled the input back-channel. */
    public void reportInputEnabled(boolean enabled) {
        ReflectionHelpers.callInstanceMethod(real, "onNativeHdrMetadata", ClassParameter.from(boolean.class, enabled));
    }
}
