/*
 * Presents a UsbHidSource as a DeviceSession. Most methods forward to the source, while the field
 * of view and reader come from the given Capabilities, and the name and state come from
 * DeviceInfo. The constructor opens the source and then posts a status message on the executor;
 * close only closes the source.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A LUCI display session: the HID interface carries the IMU and display control (UsbHidSource);
 * this adds the model's rendering field of view and reports the model on the callback.
 */
public final class UsbDisplaySession implements DeviceSession {
    public final DeviceInfo info;
    public final UsbHidSource source;
    public final Capabilities profile;

    public UsbDisplaySession(UsbManager usbManager, UsbDevice device, Executor executor, DeviceCallback callback,
            DeviceInfo info, DeviceMode mode, Capabilities profile) {
        this.info = info;
        this.profile = profile;
        // If this constructor throws, the status task below is never posted.
        this.source = new UsbHidSource(usbManager, device, info, false);
        // The callback runs on the executor rather than on the constructing thread.
        executor.execute(() -> callback.onStatus(info.displayName() + " display session open, mode " + mode));
    }

    @Override
    public void close() {
        source.close();
    }

    @Override
    public CommandReply getChannel() {
        // This session keeps no command reply, so it is always null.
        return null;
    }

    @Override
    public String getName() {
        return info.rawCaptureSource;
    }

    @Override
    public SensorInfo getConfig() {
        // The field of view comes from the Capabilities given at construction, not from the
        // source, so it stays fixed for the session.
        return profile.fov;
    }

    @Override
    public GlassesDisplayProfile getHead() {
        return source.getHead();
    }

    @Override
    public void setActive(boolean active) {
        source.setActive(active);
    }

    @Override
    public DeviceInfo getState() {
        return info;
    }

    @Override
    public List getPending() {
        return source.getPending();
    }

    @Override
    public Capabilities getReader() {
        return profile;
    }

    @Override
    public McuEndpoint getSink() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getLocalDescription() {
        return source.getLocalDescription();
    }

    @Override
    public GlassesDisplayProfile getCurrent() {
        return source.getCurrent();
    }

    @Override
    public boolean enqueue(GlassesDisplayProfile profile) throws InterruptedException {
        // InterruptedException from the source passes straight through to the caller.
        return source.enqueue(profile);
    }

    @Override
    public boolean isOpen() {
        return source.isOpen();
    }

    @Override
    public void setPaused(boolean paused) {
        source.setPaused(paused);
    }

    @Override
    public boolean isReady() {
        return source.isReady();
    }

    @Override
    public void start() {
        source.start();
    }

    @Override
    public List getItems() {
        return source.getItems();
    }
}
