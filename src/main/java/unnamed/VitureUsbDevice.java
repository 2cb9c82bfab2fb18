/*
 * Adapts a UsbV1Connection to DeviceSession, in a mode fixed by the constructor used. Kind 0
 * passes callbacks that return UnitValue for samples and poses, and sends the remaining events to
 * the listener through a BridgeCallback on the given executor. Kind 1 routes two event streams to
 * the listener, reads factory data at once, reports calibration and a status line, and then starts
 * tracking. Only getCurrent, enqueue, close and getReader do any work; the other queries return
 * null or false and the other setters do nothing.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class VitureUsbDevice implements DeviceSession {
    public final int kind;
    public final UsbV1Connection session;

    public VitureUsbDevice(UsbManager usbManager, UsbDevice device, Executor executor, DeviceCallback listener) {
        this.kind = 0;
        Objects.requireNonNull(usbManager, "usbManager");
        Objects.requireNonNull(device, "device");
        // Only this constructor takes an executor; kind 1 hands its callbacks to the listener
        // directly.
        Objects.requireNonNull(executor, "mainExecutor");
        Objects.requireNonNull(listener, "listener");
        this.session = new UsbV1Connection(
            usbManager,
            device,
            (sample, frame) -> UnitValue.INSTANCE,
            new BridgeCallback(5, executor, listener),
            (pose, frame) -> UnitValue.INSTANCE);
    }

    public VitureUsbDevice(UsbManager usbManager, UsbDevice device, DeviceCallback listener) {
        this.kind = 1;
        Objects.requireNonNull(usbManager, "usbManager");
        Objects.requireNonNull(device, "device");
        Objects.requireNonNull(listener, "listener");
        this.session = new UsbV1Connection(
            usbManager,
            device,
            new DispatchTask2(15, listener),
            new DispatchFunction(14, listener),
            (pose, frame) -> UnitValue.INSTANCE);
        try {
            // When createExchange returns null, a fallback calibration marked UNAVAILABLE, with
            // mostly null fields, is reported instead.
            FactoryReadResult createExchange = this.session.createExchange();
            Calibration calibration = createExchange != null ? createExchange.calibration()
                : new Calibration(
                    CalibrationSource.UNAVAILABLE,
                    new SpacePair(7),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    1011680);
            listener.onCalibration(calibration);
            DeviceCallback sessionListener = listener;
            // Reports 0 factory bytes when no exchange was read.
            int factoryByteCount = createExchange != null ? createExchange.factoryBytes.length : 0;
            StringBuilder sb = new StringBuilder();
            sb.append("VITURE V1 diagnostic RAW: units/frame unqualified; factory bytes=");
            sb.append(factoryByteCount);
            sessionListener.onStatus(sb.toString());
            // Tracking starts only after the calibration and status callbacks, so the listener
            // sees calibration before any tracking output.
            this.session.startTracking(false);
        } catch (Throwable th) {
            this.session.close();
            throw th;
        }
    }

    private final void setConnected(boolean z) {
    }

    private final void setStreaming(boolean z) {
    }

    private final void reset() {
    }

    private final void release() {
    }

    private final void setMuted(boolean z) {
    }

    private final void setPowered(boolean z) {
    }

    /**
     * Both kinds return the connection's current status.
     */
    @Override // unnamed.DeviceSession
    public GlassesDisplayProfile getCurrent() {
        switch (this.kind) {
            case 0:
                return this.session.queryStatus();
            default:
                return this.session.queryStatus();
        }
    }

    @Override // unnamed.DeviceSession
    public void setPaused(boolean z) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // unnamed.DeviceSession
    public DeviceInfo getState() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override // unnamed.DeviceSession
    public void close() {
        switch (this.kind) {
            case 0:
                this.session.close();
                return;
            default:
                this.session.close();
                return;
        }
    }

    @Override // unnamed.DeviceSession
    public GlassesDisplayProfile getLocalDescription() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    /**
     * Returns false in both kinds, whatever the state of the connection.
     */
    @Override // unnamed.DeviceSession
    public boolean isOpen() {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    @Override // unnamed.DeviceSession
    public List getPending() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override // unnamed.DeviceSession
    public void setActive(boolean z) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    /**
     * Both kinds pass the mode to applyMode and return its result.
     */
    @Override // unnamed.DeviceSession
    public boolean enqueue(GlassesDisplayProfile displayMode) {
        switch (this.kind) {
            case 0:
                return this.session.applyMode(displayMode);
            default:
                return this.session.applyMode(displayMode);
        }
    }

    @Override // unnamed.DeviceSession
    public McuEndpoint getSink() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override // unnamed.DeviceSession
    public SensorInfo getConfig() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override // unnamed.DeviceSession
    public List getItems() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    /**
     * Capabilities are computed from this adapter itself, not from the connection.
     */
    @Override // unnamed.DeviceSession
    public Capabilities getReader() {
        switch (this.kind) {
            case 0:
                return ArrayHashUtils.capabilitiesOf(this);
            default:
                return ArrayHashUtils.capabilitiesOf(this);
        }
    }

    @Override // unnamed.DeviceSession
    public CommandReply getChannel() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override // unnamed.DeviceSession
    public GlassesDisplayProfile getHead() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override // unnamed.DeviceSession
    public boolean isReady() {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    @Override // unnamed.DeviceSession
    public String getName() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override // unnamed.DeviceSession
    public void start() {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
