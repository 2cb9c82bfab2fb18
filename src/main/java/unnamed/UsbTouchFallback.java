/*
 * Finds a USB touchscreen whose kernel HID input lacks the touch position axes and reads it over
 * USB instead. scanForTouchscreen walks the sysfs HID tree, maps each entry to a UsbDevice by bus
 * and device number, and takes the first that scanHidDevice accepts. It then opens that device at
 * once or first requests USB permission, parking it in pendingDevice. openTouchscreen claims the
 * interface, sets up an interrupt request and starts a worker thread on a new TouchSession;
 * stopSession cancels that request. The started flag gates both scanning and close.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.nortevo.usbtouch.TouchReports;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Reads a USB HID touchscreen directly through its interrupt endpoint when no kernel input device
 * reports the touch position axes for it.
 */
public final class UsbTouchFallback implements AutoCloseable {
    public final Context context;
    public final UsbManager usbManager;
    public final Handler mainHandler;
    public final SessionRegistry sessionRegistry;
    public final String permissionAction;
    /**
     * Names of devices already chosen as candidates; later scans skip them until close clears the
     * set, so a device that failed to open is not retried on every scan.
     */
    public final HashSet knownDeviceNames = new HashSet();
    public final DeviceEventReceiver permissionReceiver;
    public boolean started;
    public TouchSession activeSession;
    /**
     * Set by stopSession; while it holds a session, scanning is skipped.
     */
    public TouchSession stoppedSession;
    /**
     * A candidate awaiting the permission answer; while set, no new scan starts.
     */
    public UsbCandidate pendingDevice;
    /** Where the kernel lists HID devices; a stand-in touchscreen may point it at its own tree. */
    public static String hidDevicesRoot = "/sys/bus/hid/devices";

    public UsbTouchFallback(ContextProvider contextProvider) {
        super();
        Context providedContext = contextProvider.getContext();
        this.context = providedContext.getApplicationContext();
        Object service = this.context.getSystemService("usb");
        // Null when the usb service is not a UsbManager; scanning and opening then do nothing.
        this.usbManager = service instanceof UsbManager ? (UsbManager) service : null;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.sessionRegistry = new SessionRegistry(contextProvider);
        this.permissionAction = this.context.getPackageName() + ".USB_TOUCH_PERMISSION";
        this.permissionReceiver = new DeviceEventReceiver(7, this);
    }

    public final boolean isFromActiveDevice(MotionEvent event) {
        InputDevice device = event.getDevice();
        TouchSession session = this.activeSession;
        if (device != null && session != null) {
            UsbDevice activeDevice = session.candidate.device;
            // Matches the event's external input device by vendor and product ID only, so another
            // unit of the same model also matches.
            if (device.isExternal() && device.getVendorId() == activeDevice.getVendorId() && device.getProductId() == activeDevice.getProductId()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void close() {
        if (!this.started) {
            return;
        }
        // Cleared first so a second close returns at once.
        this.started = false;
        this.context.unregisterReceiver(this.permissionReceiver);
        // A null token removes every pending callback and message on the main handler.
        this.mainHandler.removeCallbacksAndMessages((Object) null);
        this.pendingDevice = (UsbCandidate) null;
        this.stopSession();
        // Emptying the set lets the next scan consider every device again.
        this.knownDeviceNames.clear();
    }

    public final void scanForTouchscreen() {
        if (this.started && this.activeSession == null && this.stoppedSession == null && this.pendingDevice == null && this.usbManager != null) {
            HashMap<String, UsbDevice> usbDevices = this.usbManager.getDeviceList();
            File hidRoot = new File(hidDevicesRoot);
            File[] listed = hidRoot.listFiles();
            // A missing or unreadable HID directory yields an empty list and so no candidate.
            File[] hidDevices = listed != null ? listed : new File[0];

            UsbCandidate candidate = null;
            for (int index = 0; index < hidDevices.length; index++) {
                try {
                    // Any exception while reading one HID entry, such as unparsable sysfs text,
                    // skips just that entry.
                    candidate = scanHidDevice(hidDevices[index], usbDevices);
                } catch (Throwable e) {
                    candidate = null;
                }
                if (candidate != null) {
                    break;
                }
            }

            if (candidate != null) {
                UsbDevice device = candidate.device;
                // Remembered before opening, so a failed open or permission request does not bring
                // the same device back on the next scan.
                this.knownDeviceNames.add(device.getDeviceName());
                if (this.usbManager.hasPermission(device)) {
                    this.openTouchscreen(candidate);
                } else {
                    this.pendingDevice = candidate;
                    // FLAG_UPDATE_CURRENT, plus FLAG_MUTABLE from API 31, where a PendingIntent
                    // must state its mutability.
                    int flags = 0x8000000;
                    if (Build.VERSION.SDK_INT >= 31) {
                        flags |= 33554432;
                    }

                    Intent intent = (new Intent(this.permissionAction)).setPackage(this.context.getPackageName());
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0, intent, flags);

                    try {
                        this.usbManager.requestPermission(device, permissionIntent);
                    } catch (RuntimeException e) {
                        // A later scan can run again, but this device's name stays known and is
                        // skipped.
                        this.pendingDevice = (UsbCandidate) null;
                        Log.w("UsbTouchFallback", "Could not request touchscreen access", e);
                    }

                }
            }
        }
    }

    private UsbCandidate scanHidDevice(File hidDevice, HashMap<String, UsbDevice> usbDevices) throws IOException {
        // The canonical path places the HID entry below its USB interface directory, whose parent
        // is the USB device directory holding busnum and devnum.
        File deviceDir = hidDevice.getCanonicalFile();
        File interfaceDir = deviceDir.getParentFile();
        if (interfaceDir == null) {
            return null;
        }
        File usbDeviceDir = interfaceDir.getParentFile();
        if (usbDeviceDir == null) {
            return null;
        }
        int busNumber = Integer.parseInt(readText(new File(usbDeviceDir, "busnum")).trim());
        int deviceNumber = Integer.parseInt(readText(new File(usbDeviceDir, "devnum")).trim());
        // Builds the UsbManager key; bus 1, device 5 gives /dev/bus/usb/001/005.
        UsbDevice device = usbDevices.get(String.format(Locale.ROOT, "/dev/bus/usb/%03d/%03d", busNumber, deviceNumber));
        if (device == null || this.knownDeviceNames.contains(device.getDeviceName())) {
            return null;
        }

        File[] children = deviceDir.listFiles();
        if (children == null) {
            return null;
        }
        File inputDir = null;
        for (File child : children) {
            if (child.getName().equals("input")) {
                inputDir = child;
                break;
            }
        }
        File[] inputDevices;
        if (inputDir != null) {
            inputDevices = inputDir.listFiles();
            if (inputDevices == null) {
                // This exception reaches the scan loop, which skips the entry.
                throw new IllegalStateException("Required value was null.");
            }
        } else {
            inputDevices = new File[0];
        }
        // A kernel input device that already reports the touch axes needs no fallback.
        for (File inputDevice : inputDevices) {
            if (hasAbsAxes(readText(new File(inputDevice, "capabilities/abs")))) {
                return null;
            }
        }

        String interfaceNumberText = readText(new File(interfaceDir, "bInterfaceNumber")).trim();
        // The sysfs text is hex, so 0a reads as interface 10.
        int interfaceNumber = Integer.parseInt(interfaceNumberText, 16);
        ArrayList interfaces = new ArrayList<>();
        for (int index = 0; index < device.getInterfaceCount(); index++) {
            interfaces.add(device.getInterface(index));
        }
        UsbInterface hidInterface = null;
        int interfaceCount = interfaces.size();
        for (int index = 0; index < interfaceCount; index++) {
            UsbInterface usbInterface = (UsbInterface) interfaces.get(index);
            // Interface class 3 is HID.
            if (usbInterface.getId() == interfaceNumber && usbInterface.getInterfaceClass() == 3) {
                hidInterface = usbInterface;
                break;
            }
        }
        if (hidInterface == null) {
            return null;
        }

        ArrayList endpoints = new ArrayList<>();
        for (int index = 0; index < hidInterface.getEndpointCount(); index++) {
            endpoints.add(hidInterface.getEndpoint(index));
        }
        UsbEndpoint inEndpoint = null;
        int endpointCount = endpoints.size();
        for (int index = 0; index < endpointCount; index++) {
            UsbEndpoint endpoint = (UsbEndpoint) endpoints.get(index);
            // Interrupt endpoint pointing to the host.
            if (endpoint.getType() == 3 && endpoint.getDirection() == 128) {
                inEndpoint = endpoint;
                break;
            }
        }
        if (inEndpoint == null) {
            return null;
        }

        // The HID report descriptor is read from sysfs; a null parse result rejects the device.
        TouchReports reports = TouchReportParser.parse(Files.readAllBytes(new File(deviceDir, "report_descriptor").toPath()));
        if (reports == null) {
            return null;
        }
        return new UsbCandidate(device, hidInterface, inEndpoint, reports);
    }

    public final void openTouchscreen(UsbCandidate candidate) {
        UsbManager manager = this.usbManager;
        if (manager != null) {
            UsbDevice device = candidate.device;
            UsbInterface usbInterface = candidate.usbInterface;
            UsbDeviceConnection connection = manager.openDevice(device);
            if (connection != null) {
                // Passing true lets the platform detach a kernel driver that holds the interface.
                if (connection.claimInterface(usbInterface, true)) {
                    UsbRequest request = new UsbRequest();
                    if (request.initialize(connection, candidate.endpoint)) {
                        // Stored before the worker starts, so isFromActiveDevice and stopSession
                        // see the session at once.
                        TouchSession session = this.activeSession = new TouchSession(this, candidate, connection, request);
                        (new Thread(new WorkerTask(15, session), "USB touchscreen")).start();
                        Log.i("UsbTouchFallback", "Using USB HID touchscreen fallback on interface " + usbInterface.getId());
                    } else {
                        // Undoes the setup in reverse order: request, interface, connection.
                        request.close();
                        connection.releaseInterface(usbInterface);
                        connection.close();
                        Log.w("UsbTouchFallback", "Could not initialize the touchscreen interrupt request");
                    }
                } else {
                    // Only the connection exists at this point, so only it is closed.
                    connection.close();
                    Log.w("UsbTouchFallback", "Could not claim the touchscreen interface");
                }

            }
        }
    }

    public final void stopSession() {
        TouchSession session = this.activeSession;
        if (session != null) {
            this.activeSession = null;
            this.stoppedSession = session;
            SessionRegistry registry = this.sessionRegistry;
            ArrayList entries = (ArrayList) registry.entries;
            // Registered entries get dispatch code 3 only when there are any; the list is cleared
            // either way.
            if (!entries.isEmpty()) {
                registry.dispatch(3);
            }

            entries.clear();
            // Done under the session's monitor: the session is marked not running and its pending
            // request is cancelled.
            synchronized (session) {
                session.running = false;
                session.request.cancel();
            }

        }
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Reads a sysfs capability bitmap of hex words, most significant first, and needs both axis
     * bits. Among several words of at most eight digits, 32-bit words apply: axis 53 is bit 21 and
     * axis 54 is bit 22 of the second-last word, so "600000 0" passes. A single word is 64-bit, so
     * "60000000000000" has bits 53 and 54 set and passes too.
     */
    public static boolean hasAbsAxes(String capabilities) {
        String trimmed = capabilities.trim();
        int bitsPerWord = 32;
        List<String> words = Arrays.asList(trimmed.split(" ", -1));
        // Long words, or a single word, are read as 64-bit words.
        if (words.get(0).length() > 8 || words.size() == 1) {
            bitsPerWord = 64;
        }
        // Both absolute axis codes 53 and 54 must be set.
        for (int axis = 53; axis <= 54; axis++) {
            // A word index outside the list, or unparsable hex, counts as zero, so that axis is
            // reported missing.
            int axisIndex = words.size() - 1 - axis / bitsPerWord;
            String wordText = axisIndex >= 0 && axisIndex < words.size() ? words.get(axisIndex) : null;
            long word = 0L;
            if (wordText != null) {
                try {
                    word = Long.parseUnsignedLong(wordText, 16);
                } catch (NumberFormatException ignored) {
                }
            }

            // The % binds before <<, so this shifts 1 by the bit position within the word.
            long mask = 1L << axis % bitsPerWord;
            if ((word & mask) == 0L) {
                return false;
            }
        }
        return true;
    }
}
