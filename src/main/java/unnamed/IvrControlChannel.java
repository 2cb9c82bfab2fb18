package unnamed;

import android.hardware.usb.UsbInterface;

import com.nortevo.arglass.NativeBridge;

/** Sends IVR display-control commands as HID SET_REPORT requests on a claimed interface. */
public final class IvrControlChannel {
    public final SessionHandler claim;
    public final String format;
    public volatile PendingControl pendingResponse;

    public IvrControlChannel(SessionHandler claim, String format) {
        this.claim = claim;
        this.format = format;
    }

    /** The bytes transferred, negative on failure. */
    public int sendControl(int command, int value) {
        byte[] request = NativeBridge.INSTANCE.buildIvrControlCommand(command, value);
        synchronized (claim) {
            if (claim.closed) {
                throw new IllegalStateException(format + " session closed");
            }
            // Class request SET_REPORT (0x21, 9), output report 2 (0x0302), as UsbHidSource sends.
            return ((UsbConnection) claim.session).controlTransfer(33, 9, 770, ((UsbInterface) claim.iface).getId(),
                    request, 1000);
        }
    }
}
