/*
 * A single ServiceConnection shared by several bound-service clients, where type decides how
 * target is cast and what binding does. On connect, a branch either stores the binder and starts a
 * worker, starts a thread with the binder, or publishes it under a lock. Other branches wire a USB
 * driver service to the game session, or register a callback through a raw binder transaction.
 * Disconnection undoes the matching state. The type must match the target's class, since every
 * branch casts target without checking.
 */
package unnamed;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.limelight.AppView;
import com.limelight.Game;
import com.limelight.PcView;
import com.limelight.ShortcutTrampoline;
import com.limelight.binding.input.driver.UsbDriverService;
import com.limelight.computers.ComputerManagerService;
import com.limelight.preferences.AddComputerManually;

import java.util.ArrayList;

public final class ServiceConnectionHandler implements ServiceConnection {
    public final int type;
    public final Object target;

    public ServiceConnectionHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        IBinder iBinder = binder;
        switch (this.type) {
            // Stores the binder first, then starts a named worker thread built around the target.
            case 0:
                ((AddComputerManually) this.target).managerBinder = (ComputerBinder) iBinder;
                AddComputerManually manually = (AddComputerManually) this.target;
                manually.workerThread = new BackgroundTaskThread(1, manually);
                ((AddComputerManually) this.target).workerThread.setName("UI - AddComputerManually");
                ((AddComputerManually) this.target).workerThread.start();
                break;
            case 1:
                new BinderThread(0, this, (ComputerBinder) iBinder).start();
                break;
            case 2:
                // Setting activeBinder and calling notifyAll while holding binderLock wakes
                // threads waiting on that lock only after the binder and its listener are in
                // place.
                synchronized (((ComputerManagerService) this.target).binderLock) {
                    ComputerServiceBinder holder = (ComputerServiceBinder) iBinder;
                    MultiWrapper computerManagerListener = new MultiWrapper(4, (ComputerManagerService) this.target);
                    holder.manager.listener = computerManagerListener;
                    ((ComputerManagerService) this.target).activeBinder = holder;
                    ((ComputerManagerService) this.target).binderLock.notifyAll();
                }
                break;
            case 3:
                UsbDriverBinder binder2 = (UsbDriverBinder) iBinder;
                ControllerHandler session = ((Game) this.target).hidSession;
                UsbDriverService service = binder2.service;
                service.listener = session;
                // Devices the service already holds are replayed to the session through
                // onDeviceAdded, so ones found before binding are not missed; with no session, the
                // service listener is set to null.
                if (session != null) {
                    ArrayList devices = service.devices;
                    int size = devices.size();
                    int index = 0;
                    while (index < size) {
                        Object device = devices.get(index);
                        index++;
                        session.onDeviceAdded((DriverDevice) device);
                    }
                }
                binder2.service.stateListener = (Game) this.target;
                UsbDriverService service2 = binder2.service;
                // The started flag makes registration and the device scan run once per service;
                // without a UsbManager, nothing is registered or scanned.
                if (!service2.started && service2.usbManager != null) {
                    service2.started = true;

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                    filter.addAction("com.limelight.USB_PERMISSION");

                    // On API 33 and later the receiver is registered through
                    // ApiCompat.registerReceiver; on earlier versions it is registered directly on
                    // the service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ApiCompat.registerReceiver(service2, service2.usbReceiver, filter);
                    } else {
                        service2.registerReceiver(service2.usbReceiver, filter);
                    }

                    // Devices already attached send no attach broadcast, so the current list is
                    // scanned and each device accepted by isSupportedDevice, under the config's
                    // claimAllDevices setting, is handled.
                    for (UsbDevice device : service2.usbManager.getDeviceList().values()) {
                        if (UsbDriverService.isSupportedDevice(device, service2.config.claimAllDevices)) {
                            service2.handleDevice(device);
                        }
                    }
                }

                ((Game) this.target).usbServiceBound = true;
                break;
            case 4:
                new BinderThread(3, this, (ComputerBinder) iBinder).start();
                break;
            case 5:
                BatteryProvider provider = (BatteryProvider) this.target;
                int i = 0;
                provider.remote = new MultiWrapper(13, binder);
                try {
                    ControllerCallbackBinder exposed = (ControllerCallbackBinder) provider.callback;
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    try {
                        // Sends the interface token and callback binder as transaction code 20
                        // with flags 0, which is a synchronous call. readException rethrows a
                        // remote failure before the int result is read into bindResult.
                        parcel.writeInterfaceToken("com.nvidia.blakepairing.IExposedControllerBinder");
                        parcel.writeStrongBinder(exposed);
                        binder.transact(20, parcel, parcel2, 0);
                        parcel2.readException();
                        i = parcel2.readInt();
                    } finally {
                        parcel.recycle();
                        parcel2.recycle();
                    }
                    provider.bindResult = i;
                    break;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    break;
                }
            default:
                new BinderThread(4, this, (ComputerBinder) iBinder).start();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Each branch clears what the matching connect branch set; type 0 stops its worker thread
        // before dropping the binder.
        switch (this.type) {
            case 0:
                AddComputerManually manually = (AddComputerManually) this.target;
                int counter = AddComputerManually.counter;
                manually.stopWorkerThread();
                manually.managerBinder = null;
                return;
            case 1:
                ((AppView) this.target).managerBinder = null;
                return;
            case 2:
                ((ComputerManagerService) this.target).activeBinder = null;
                return;
            case 3:
                ((Game) this.target).usbServiceBound = false;
                return;
            case 4:
                ((PcView) this.target).managerBinder = null;
                return;
            // Clears the remote wrapper, zeroes bindResult and notifies the provider through
            // onBinderLost.
            case 5:
                BatteryProvider provider = (BatteryProvider) this.target;
                provider.remote = null;
                provider.bindResult = 0;
                provider.onBinderLost();
                return;
            default:
                ((ShortcutTrampoline) this.target).managerBinder = null;
        }
    }
}
