/*
 * Tracks USB-attached glasses: it identifies each attached device through the registered drivers,
 * groups it with its companion devices, asks for USB permission one device at a time and keeps at
 * most one open session. The constructor registers a broadcast receiver and a device watcher that
 * are given this manager. Results reach the caller through tasks posted to the supplied executor.
 * getGlasses, openSession, requestPermissions and post return early once closed, and close runs
 * its teardown at most once.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Build;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GlassesManager implements Closeable {
    public final Executor executor;
    public final Context context;
    public final ConnectivityManager connectivityManager;
    public final UsbManager usbManager;
    /**
     * Glasses most recently passed to requestPermissions; cleared on close.
     */
    public ConnectedGlasses session;
    /**
     * The single open session; openSession closes it before opening another.
     */
    public GlassesSession activeSession;
    /**
     * Device most recently sent a USB permission request.
     */
    public UsbDevice attachedDevice;
    /**
     * Set by the first close and checked before work is done or posted.
     */
    public final AtomicBoolean closed;
    public final ErrorListener callbacks;
    public final DeviceEventReceiver usbReceiver;
    public final DeviceWatcher deviceWatcher;

    public GlassesManager(Context context, Executor executor, DeviceCallback callback) {
        this.executor = executor;
        // The receiver is registered on this application context, and close unregisters it from
        // the same one.
        this.context = context.getApplicationContext();
        this.usbManager = (UsbManager) SystemServices.getUsbService(this.context);
        this.connectivityManager = (ConnectivityManager) SystemServices.getConnectivityService(this.context);
        this.closed = new AtomicBoolean(false);
        this.callbacks = new ErrorListener(callback);
        this.usbReceiver = new DeviceEventReceiver(1, this);
        DebugNotifier.init(this.context);
        // Creates the shared calibration preferences only when the static field is still null,
        // under the ArDeviceHelper lock, so managers built on several threads open them once.
        synchronized (ArDeviceHelper.variantSeven) {
            if (ArDeviceHelper.calibrationPreferences == null) {
                ArDeviceHelper.calibrationPreferences = this.context.getApplicationContext()
                        .getSharedPreferences("rayneo_magnetic_calibration_v1", 0);
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.arglass.USB_PERMISSION");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // On API 33 and later the flag is 2, the platform's RECEIVER_EXPORTED; older releases get
        // 0. The permission result from requestUsbPermission arrives as this broadcast.
        this.context.registerReceiver(this.usbReceiver, filter, Build.VERSION.SDK_INT >= 33 ? 2 : 0);
        IndexedFunction deviceListener = new IndexedFunction(2, this);
        DeviceRegistry.listeners.add(deviceListener);
        this.deviceWatcher = new DeviceWatcher(deviceListener);
    }

    /**
     * Each attached USB device is matched against the drivers in registry order, and the first
     * non-null DeviceInfo wins. A matched device is grouped with itself plus its driver's
     * companion devices, deduplicated by device id in first-seen order; for example device 5 with
     * companions [7, 5] gives [5, 7]. Every driver's own getDevices() results follow the USB
     * entries, and the combined list is both posted to the executor and returned.
     */
    public final ArrayList collectGlasses() {
        Collection<UsbDevice> values = this.usbManager.getDeviceList().values();
        // Copied once so the companion lookup sees the same snapshot as the outer loop.
        List devices = new ArrayList(values);
        ArrayList glasses = new ArrayList();
        for (UsbDevice device : (List<UsbDevice>) devices) {
            Iterator it = DeviceRegistry.drivers.iterator();
            ConnectedGlasses connectedGlasses = null;
            DeviceInfo deviceInfo = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                deviceInfo = ((UsbDeviceConnector) it.next()).getDeviceInfo(device);
                if (deviceInfo != null) {
                    break;
                }
            }
            if (deviceInfo != null) {
                UsbDeviceConnector driverFor = DeviceRegistry.driverFor(deviceInfo);
                // Only a CompanionConnector driver contributes companions; any other driver
                // contributes none.
                List companions = driverFor instanceof CompanionConnector
                        ? ((CompanionConnector) driverFor).companionDevices(devices, device)
                        : EmptyListHolder.INSTANCE;
                ArrayList candidates = CollectionHelpers.plus(BluetoothSupport.singletonList(device), companions);
                HashSet hashSet = new HashSet();
                ArrayList arrayList = new ArrayList();
                for (Object next : candidates) {
                    int deviceId = ((UsbDevice) next).getDeviceId();
                    // HashSet.add returns false for an id already seen, so each duplicate keeps
                    // its first position.
                    if (hashSet.add(Integer.valueOf(deviceId))) {
                        arrayList.add(next);
                    }
                }
                connectedGlasses = new ConnectedGlasses(device, deviceInfo, arrayList);
            }
            if (connectedGlasses != null) {
                glasses.add(connectedGlasses);
            }
        }
        Iterable drivers = DeviceRegistry.drivers;
        ArrayList virtualGlasses = new ArrayList();
        Iterator it2 = drivers.iterator();
        while (it2.hasNext()) {
            virtualGlasses.addAll(((UsbDeviceConnector) it2.next()).getDevices());
        }
        ArrayList glasses2 = CollectionHelpers.plus(glasses, virtualGlasses);
        // The same list is also delivered through post, which drops it if the manager is closed.
        post(new AppCallback(0, this, glasses2));
        return glasses2;
    }

    @Override
    public final void close() {
        DeviceEventReceiver deviceEventReceiver = this.usbReceiver;
        Context context2 = this.context;
        DeviceWatcher deviceWatcher2 = this.deviceWatcher;
        if (this.closed.compareAndSet(false, true)) {
            try {
                GlassesSession glassesSession = this.activeSession;
                if (glassesSession != null) {
                    glassesSession.close();
                }
            } finally {
                this.activeSession = null;
                this.attachedDevice = null;
                this.session = null;
                deviceWatcher2.close();
                context2.unregisterReceiver(deviceEventReceiver);
            }
        }
    }

    public final void post(CastController castController) {
        // After close, tasks are dropped without notice.
        if (!this.closed.get()) {
            DispatchTask3 dispatchTask3 = new DispatchTask3(2, this, castController);
            this.executor.execute(dispatchTask3);
        }
    }

    public final boolean hasPermissions(ConnectedGlasses connectedGlasses) {
        // Detached glasses with no endpoint are logged and refused. Otherwise every device from
        // getSupportedFormats must hold USB permission, and an empty list counts as granted.
        if (connectedGlasses.endpoint != null) {
            List diagFormats = connectedGlasses.getSupportedFormats();
            UsbManager usbManager2 = this.usbManager;
            if (!diagFormats.isEmpty()) {
                Iterator it = diagFormats.iterator();
                while (it.hasNext()) {
                    if (!usbManager2.hasPermission((UsbDevice) it.next())) {
                        return false;
                    }
                }
            }
            return true;
        }
        Logger2.logDetached();
        return false;
    }

    public final List requiredPermissions(ConnectedGlasses connectedGlasses) {
        // Returns CAMERA only when some component is video class, the device runs API 28 or later,
        // the app targets 28 or later and the camera permission check is not 0 (granted);
        // otherwise the list is empty.
        List supportedFormats = connectedGlasses.getSupportedFormats();
        boolean z = false;
        if (!supportedFormats.isEmpty()) {
            // A video-class device or interface needs the camera permission
            devices:
            for (UsbDevice next : (List<UsbDevice>) supportedFormats) {
                if (next.getDeviceClass() != 14) {
                    int i = 0;
                    // Scans interfaces until one has class 14; running out moves on to the next
                    // device. For interfaces of class 3 then 14, i=0 fails, i=1 matches and
                    // control falls through to set the flag.
                    do {
                        if (i >= next.getInterfaceCount()) {
                            continue devices;
                        }
                    } while (next.getInterface(i++).getInterfaceClass() != 14);
                }
                z = true;
                break;
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            Context context2 = this.context;
            if (context2.getApplicationInfo().targetSdkVersion >= 28 && z && SystemServices.checkCameraPermission(context2) != 0) {
                return BluetoothSupport.singletonList("android.permission.CAMERA");
            }
        }
        return EmptyListHolder.INSTANCE;
    }

    public final GlassesSession openSession(ConnectedGlasses connectedGlasses, DeviceMode deviceMode, DeviceCallback deviceCallback)
            throws InterruptedException {
        // Revalidates the glasses against what is attached now, checks the requested mode, closes
        // any previous session and connects through the model's driver. Each refusal is logged and
        // returns null; connection failures propagate.
        if (this.closed.get()) {
            Logger2.info("Glasses manager closed");
            return null;
        }
        if (!hasPermissions(connectedGlasses)) {
            Logger2.warn("Connection is detached or permission has not been granted");
            return null;
        }
        DeviceInfo component2 = connectedGlasses.model;
        UsbDeviceConnector driverFor = DeviceRegistry.driverFor(component2);
        GlassesEndpoint endpoint = connectedGlasses.endpoint;
        UsbManager usbManager2 = this.usbManager;
        if (endpoint != null) {
            // The same glasses with the same components must still be attached
            UsbDevice component1 = endpoint.device;
            boolean attached = false;
            // endpoint.device must still be among the attached devices.
            for (UsbDevice device : usbManager2.getDeviceList().values()) {
                if (Equality.areEqual(device, component1)) {
                    attached = true;
                    break;
                }
            }
            if (!attached) {
                Logger2.warn("Connected glasses changed before the session was opened");
                return null;
            }
            // Re-identifies the device with the first driver that recognises it; the result must
            // equal the model recorded when the glasses were listed.
            Iterator it = DeviceRegistry.drivers.iterator();
            DeviceInfo deviceInfo = null;
            while (true) {
                if (!it.hasNext()) {
                    deviceInfo = null;
                    break;
                }
                deviceInfo = ((UsbDeviceConnector) it.next()).getDeviceInfo(component1);
                if (deviceInfo != null) {
                    break;
                }
            }
            if (!Equality.areEqual(deviceInfo, component2)) {
                Logger2.warn("Connected glasses changed before the session was opened");
                return null;
            }
            List companions;
            if (driverFor instanceof CompanionConnector) {
                CompanionConnector connector = (CompanionConnector) driverFor;
                Collection<UsbDevice> deviceList = usbManager2.getDeviceList().values();
                companions = connector.companionDevices(deviceList, component1);
            } else {
                companions = EmptyListHolder.INSTANCE;
            }
            // Rebuilds the component ids the same way collectGlasses does and compares them as a
            // set with the ids saved in the endpoint, so order and duplicates do not matter. Saved
            // {5, 7} against current {5, 9} returns null.
            ArrayList currentDevices = CollectionHelpers.plus(BluetoothSupport.singletonList(component1), companions);
            ArrayList currentIds = new ArrayList();
            int size = currentDevices.size();
            for (int i = 0; i < size; i++) {
                currentIds.add(Integer.valueOf(((UsbDevice) currentDevices.get(i)).getDeviceId()));
            }
            Set currentIdSet = CollectionHelpers.toSet(currentIds);
            Iterable components = endpoint.formats;
            ArrayList expectedIds = new ArrayList();
            for (UsbDevice device : (Iterable<UsbDevice>) components) {
                expectedIds.add(Integer.valueOf(device.getDeviceId()));
            }
            if (!currentIdSet.equals(CollectionHelpers.toSet(expectedIds))) {
                Logger2.warn("Glasses components changed before the session was opened");
                return null;
            }
        }
        // RAW capture needs a model with a rawCaptureSource; single-buffer tracking needs the
        // driver's createConfig(true) to return that same mode.
        if (deviceMode == DeviceMode.VENDOR_RAW_CAPTURE && component2.rawCaptureSource == null) {
            Logger2.error(component2.displayName().concat(" has no diagnostic vendor RAW capture source"));
            return null;
        }
        if (deviceMode == DeviceMode.SINGLE_BUFFER_TRACKING && driverFor.createConfig(true) != deviceMode) {
            Logger2.error(component2.displayName().concat(" has no dedicated single-buffer tracking input"));
            return null;
        }
        String modelName = component2.name;
        String connection = connectedGlasses.describeEndpoint();
        DebugNotifier.log("open session model=" + modelName + " feature=" + deviceMode + " connection=" + connection);
        GlassesSession glassesSession = this.activeSession;
        // The old session is closed and cleared before connecting, so a failed connect leaves no
        // active session.
        if (glassesSession != null) {
            glassesSession.close();
        }
        this.activeSession = null;
        // The flag starts true and is shared by the GatedExecutor given to the driver and the
        // IndexedFunction handed to the new session.
        AtomicBoolean atomicBoolean = new AtomicBoolean(true);
        GatedExecutor gatedExecutor = new GatedExecutor(atomicBoolean, this);
        ErrorListener deviceCallback2 = new ErrorListener(deviceCallback);
        try {
            if (endpoint == null) {
                throw new GlassesDetachedException();
            }
            DeviceSession glassesConnection;
            // A companion-capable driver receives every saved component; any other driver gets
            // only the main device.
            if (driverFor instanceof CompanionConnector) {
                CompanionConnector connector = (CompanionConnector) driverFor;
                glassesConnection = connector.connectAll(this.connectivityManager, usbManager2, endpoint.formats, component2, deviceMode, gatedExecutor, deviceCallback2);
            } else {
                glassesConnection = driverFor.connect(this.connectivityManager, usbManager2, endpoint.device, component2, deviceMode, gatedExecutor, deviceCallback2);
            }
            DeviceInfo reportedInfo = glassesConnection.getState();
            // State reported by the connection replaces the listed model when it is non-null.
            GlassesSession glassesSession2 = new GlassesSession(endpoint, reportedInfo != null ? reportedInfo : component2, glassesConnection, new IndexedFunction(1, atomicBoolean));
            this.activeSession = glassesSession2;
            return glassesSession2;
        } catch (Throwable e) {
            // Any failure, including one from the driver, sets the shared flag to false before it
            // is rethrown.
            atomicBoolean.set(false);
            throw e;
        }
    }

    public final void requestPermissions(ConnectedGlasses connectedGlasses) {
        UsbDevice device;
        // Remembers the glasses, then requests permission for the first component that lacks it,
        // one device per call. When every component already has permission, an AppCallback of kind
        // 1 is posted instead.
        if (this.closed.get()) {
            Logger2.info("Glasses manager closed");
            return;
        }
        this.session = connectedGlasses;
        Iterator<UsbDevice> it = connectedGlasses.getSupportedFormats().iterator();
        while (true) {
            if (!it.hasNext()) {
                device = null;
                break;
            }
            device = it.next();
            if (!this.usbManager.hasPermission(device)) {
                break;
            }
        }
        UsbDevice device2 = device;
        if (device2 != null) {
            requestUsbPermission(device2);
        } else {
            post(new AppCallback(1, this, connectedGlasses));
        }
    }

    public final void requestUsbPermission(UsbDevice usbDevice) {
        // The grant result is broadcast with the custom action, limited by setPackage to this app
        // and caught by the receiver registered in the constructor.
        this.attachedDevice = usbDevice;
        UsbManager usbManager2 = this.usbManager;
        DebugNotifier.notifyPermission(usbDevice, true, usbManager2.hasPermission(usbDevice));
        Intent intent = new Intent("com.example.arglass.USB_PERMISSION").setPackage(this.context.getPackageName());
        // 167772160 is FLAG_UPDATE_CURRENT plus FLAG_MUTABLE. Mutability lets the platform add the
        // result extras, and request code 0 makes repeated requests reuse one PendingIntent.
        usbManager2.requestPermission(usbDevice, PendingIntent.getBroadcast(this.context, 0, intent, 167772160));
    }

    public final ArrayList getGlasses() {
        // Returns null after close, whereas collectGlasses scans regardless of the flag.
        if (!this.closed.get()) {
            return collectGlasses();
        }
        Logger2.info("Glasses manager closed");
        return null;
    }
}
