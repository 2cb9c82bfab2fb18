// Robolectric stand-in for the USB video engine (libusb_video): live receiver handles whose state a test sets, and recorded accessory switches.
package shadows;

import com.nortevo.usbvideo.*;

import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUsbVideo.class)
public class ShadowNativeUsbVideo {
    public static final AtomicLong nextHandle = new AtomicLong(1);
    public static final Map<Long, Receiver> receivers = new ConcurrentHashMap<>();
    /** One line per accessory switch: "fd manufacturer model". */
    public static final List<String> switches = Collections.synchronizedList(new ArrayList<>());
    /** What the device answers to the accessory switch. */
    public static volatile boolean switchAccepted = true;
    public static volatile Receiver last;

    /** One running receiver: what it was started with and the state it reports. */
    public static final class Receiver {
        public int fd;
        public int inEndpoint;
        public int outEndpoint;
        public Surface surface;
        public int width;
        public int height;
        public int fps;
        public String[] decoderArgs;
        /** 0 idle, above 0 the frame rate being shown, below 0 ended. */
        public volatile int state;
        public volatile boolean closed;
    }

    @Implementation
    protected long receiver(int fd, int inEndpoint, int outEndpoint, Surface surface, int width, int height, int fps,
            String[] decoderArgs) {
        Receiver r = new Receiver();
        r.fd = fd;
        r.inEndpoint = inEndpoint;
        r.outEndpoint = outEndpoint;
        r.surface = surface;
        r.width = width;
        r.height = height;
        r.fps = fps;
        r.decoderArgs = decoderArgs;
        long handle = nextHandle.getAndIncrement();
        receivers.put(handle, r);
        last = r;
        return handle;
    }

    @Implementation
    protected int state(long handle) {
        Receiver r = receivers.get(handle);
        return r == null ? -1 : r.state;
    }

    @Implementation
    protected void close(long handle) {
        Receiver r = receivers.remove(handle);
        if (r != null) r.closed = true;
    }

    @Implementation
    protected boolean switchAccessory(int fd, String manufacturer, String model) {
        switches.add(fd + " " + manufacturer + " " + model);
        return switchAccepted;
    }
}
