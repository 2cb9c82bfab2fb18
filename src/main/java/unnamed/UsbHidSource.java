/*
 * A DeviceSession over a USB device's HID interface. The constructor picks the first class-3
 * interface, opens a UsbConnection, builds a SessionHandler over it and claims the interface,
 * closing the connection if the claim fails. Most query methods return null or false. enqueue
 * accepts a listed profile in full side-by-side 3D or mono 2D layout and passes the stereo choice
 * to RadixChecker.applyDisplayMode. close goes through the SessionHandler. Both methods
 * synchronize on the instance.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public final class UsbHidSource implements DeviceSession {
    public final SessionHandler transport;

    public final UsbConnection connection;

    public final UsbInterface hidInterface;

    public final DeviceInfo info;

    public final boolean reversed;

    public UsbHidSource(UsbManager usbManager, UsbDevice device, DeviceInfo info, boolean reversed) {
        this.info = info;
        this.reversed = reversed;
        // Copies the interfaces into a list in index order, so the HID interface with the lowest
        // index wins.
        int interfaceCount = device.getInterfaceCount();
        List<UsbInterface> interfaces = new ArrayList<>(interfaceCount);
        for (int index = 0; index < interfaceCount; index++) {
            interfaces.add(device.getInterface(index));
        }
        // Interface class 3 is HID.
        UsbInterface iface = null;
        for (UsbInterface candidate : interfaces) {
            if (candidate.getInterfaceClass() == 3) {
                iface = candidate;
                break;
            }
        }
        if (iface == null) {
            // With no HID interface, construction fails before any connection is opened.
            throw new IllegalStateException(this.info.displayName().concat(" HID interface not found"));
        }
        this.hidInterface = iface;
        UsbConnection openConnection = new UsbConnection(usbManager, device);
        this.connection = openConnection;
        // The handler is created before the claim. If claimInterface returns false or throws, the
        // connection is closed and the error propagates, so no half-open instance escapes.
        this.transport = new SessionHandler(openConnection, iface, this.info.displayName(), this.reversed, false);
        try {
            if (!openConnection.claimInterface(iface)) {
                throw new IllegalStateException("Cannot claim " + this.info.displayName() + " HID interface " + iface.getId());
            }
        } catch (Throwable e) {
            openConnection.close();
            throw e;
        }
    }

    @Override
    public final GlassesDisplayProfile getCurrent() {
        return null;
    }

    @Override
    public final GlassesDisplayProfile getHead() {
        return null;
    }

    @Override
    public final SensorInfo getConfig() {
        return null;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final Capabilities getReader() {
        return ArrayHashUtils.capabilitiesOf(this);
    }

    @Override
    public final DeviceInfo getState() {
        return null;
    }

    @Override
    public final List getItems() {
        return null;
    }

    @Override
    public final GlassesDisplayProfile getLocalDescription() {
        return null;
    }

    @Override
    public final List getPending() {
        return null;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final CommandReply getChannel() {
        return null;
    }

    @Override
    public final McuEndpoint getSink() {
        return null;
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final void setActive(boolean active) {
    }

    @Override
    public final void setPaused(boolean paused) {
    }

    @Override
    public final void start() {
    }

    @Override
    public final synchronized boolean enqueue(GlassesDisplayProfile bundle) {
        // A profile not listed in info.profiles is rejected before its layout is examined.
        if (!this.info.profiles.contains(bundle)) {
            return false;
        }
        DisplayKind mode = bundle.layout;
        // stereo is true only for FULL_SBS_3D; any layout other than that or MONO_2D returns
        // false.
        boolean stereo = mode == DisplayKind.FULL_SBS_3D;
        if (!stereo && mode != DisplayKind.MONO_2D) {
            return false;
        }
        // Returns whatever applyDisplayMode reports, given reversed, stereo and a DispatchTask2
        // built with code 3 and this source.
        return RadixChecker.applyDisplayMode(this.reversed, stereo, new DispatchTask2(3, this));
    }

    @Override
    public final synchronized void close() {
        // Shutdown is left to the transport, which receives an IndexedFunction built with code 6
        // and this source.
        this.transport.close(new IndexedFunction(6, this));
    }
}
