/*
 * Opens a USB IMU session and blocks until readyLatch is counted down, failing with a
 * no-stable-cadence error after 8 seconds. It then exposes the display mode fixed at startup
 * alongside the live device status. Any failure during construction closes the USB session and
 * rethrows. Many session accessors are fixed stubs that return null or false, or do nothing.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class UsbImuDevice implements DeviceSession {
    public final DeviceInfo config;
    public final GlassesDisplayProfile mode;
    public final DeviceCallback logger;

    public final UsbV1Connection usbSession;
    public final ClockSync clock;
    public final CountDownLatch readyLatch;

    public volatile boolean running;
    public volatile DeviceInfo lastFrame;

    public UsbImuDevice(UsbManager manager, UsbDevice device, DeviceInfo config, DeviceCallback logger) throws InterruptedException {
        this.config = config;
        this.logger = logger;
        this.clock = new ClockSync();
        this.readyLatch = new CountDownLatch(1);
        this.usbSession = new UsbV1Connection(manager, device, (sample, frame) -> UnitValue.INSTANCE, new DispatchFunction(15, this), new DispatchTask2(16, this));
        try {
            // Use the reported display mode if it is MONO_2D, otherwise the default.
            GlassesDisplayProfile pending = null;
            GlassesDisplayProfile reported = usbSession.queryStatus();
            if (reported != null) {
                if (reported.layout != DisplayKind.MONO_2D) {
                    reported = null;
                }
                pending = reported;
                if (reported == null) pending = DisplayModes.DEFAULT;
            } else {
                pending = DisplayModes.DEFAULT;
            }
            // mode is fixed from here on, and enqueue does not update it, so getHead can differ
            // from getCurrent.
            mode = pending;

            usbSession.startTracking(true);
            // running is already true while the constructor waits on the latch.
            this.running = true;
            // await returns false on timeout, which becomes an IllegalStateException naming the
            // device.
            if (!readyLatch.await(8L, TimeUnit.SECONDS)) {
                String s = config.displayName().concat(": no stable device-clock IMU cadence");
                throw new IllegalStateException(s.toString());
            }
            logger.onStatus(config.displayName() + ": device POSE; host EKF bypassed; double buffer only; measured period=" + clock.periodNs + "ns");
        } catch (Throwable th) {
            // Any Throwable, including InterruptedException from the wait, closes the USB session
            // before being rethrown unchanged.
            close();
            throw th;
        }
    }

    @Override public void close() { running = false; usbSession.close(); }

    @Override public boolean enqueue(GlassesDisplayProfile request) { return usbSession.applyMode(request); }

    @Override public GlassesDisplayProfile getHead() { return mode; }
    /**
     * Unlike getHead, this asks the device on every call, so it can be null or differ from mode.
     */
    @Override public GlassesDisplayProfile getCurrent() { return usbSession.queryStatus(); }
    @Override public GlassesDisplayProfile getLocalDescription() { return getHead(); }
    /**
     * A single-element list holding mode, or the shared empty list when mode is null.
     */
    @Override public List getPending() { GlassesDisplayProfile v = mode; return v != null ? BluetoothSupport.singletonList(v) : EmptyCollections.EMPTY_LIST; }
    @Override public void setPaused(boolean z) { }
    @Override public DeviceInfo getState() { return lastFrame; }
    @Override public void setActive(boolean z) { }
    /**
     * Field of view is computed only for a live MONO_2D layout with a known productId, from its
     * width and height; a missing productId logs a warning, and every other case returns null.
     */
    @Override public Capabilities getReader() {
        GlassesDisplayProfile active = usbSession.queryStatus();
        if (active != null && active.layout == DisplayKind.MONO_2D) {
            Number productId = config.productId;
            if (productId != null) {
                return ArDeviceHelper.vitureFov(productId.intValue(),
                        active.width, active.height, true);
            }
            Logger2.warn("Required value was null.");
        }
        return null;
    }
    @Override public CommandReply getChannel() { return null; }
    @Override public McuEndpoint getSink() { return null; }
    @Override public List getItems() { return null; }
    @Override public String getName() { return null; }
    @Override public SensorInfo getConfig() { return null; } @Override public boolean isOpen() { return false; } @Override public boolean isReady() { return false; } @Override public void start() { }
}
