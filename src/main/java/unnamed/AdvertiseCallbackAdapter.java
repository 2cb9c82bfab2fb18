/*
 * Android BLE advertising callback shared by two owners, chosen by kind: kind 0 drives a
 * BleAdvertiser state machine under its lock, and any other kind reports to a CarlinkBleService.
 * For kind 0, a successful start moves STARTING to STARTED and STOP_PENDING to STOPPED, and a stop
 * that was requested while starting is carried out once the start succeeds.
 */
package unnamed;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.util.Log;

public final class AdvertiseCallbackAdapter extends AdvertiseCallback {
    public final Object owner;
    public final int kind;

    public AdvertiseCallbackAdapter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings settings) {
        switch (kind) {
            case 0: {
                BleAdvertiser adv = (BleAdvertiser) owner;
                AdvertiseState next;
                // The state is read and changed inside the lock, but logging and stopAdvertising
                // run after the lock is released, chosen by the state seen before the change.
                synchronized (adv.lock) {
                    next = (AdvertiseState) adv.state;
                    if (next == AdvertiseState.STARTING) {
                        adv.state = AdvertiseState.STARTED;
                    }
                    if (next == AdvertiseState.STOP_PENDING) {
                        adv.state = AdvertiseState.STOPPED;
                    }
                }
                int step = next.ordinal();
                if (step == 1) {
                    Log.d("HicarPlayer", "HiCar BLE advertising started");
                } else if (step == 2) {
                    ((BleAdvertiser) owner).stopAdvertising();
                }
                break;
            }
            default: {
                CarlinkBleService svc = (CarlinkBleService) owner;
                // The success report is posted to the service's main handler rather than run on
                // the callback thread.
                svc.mainHandler.post(new BleAdvertiseTask(svc, 1));
            }
        }
    }

    @Override
    public final void onStartFailure(int errorCode) {
        switch (kind) {
            case 0: {
                BleAdvertiser adv = (BleAdvertiser) owner;
                AdvertiseState prev;
                synchronized (adv.lock) {
                    prev = (AdvertiseState) adv.state;
                    adv.state = AdvertiseState.STOPPED;
                }
                // State becomes STOPPED on every failure, but a reason is logged only when a start
                // was in progress; codes 1 to 5 are the AdvertiseCallback failure constants.
                if (prev == AdvertiseState.STARTING) {
                    String reason;
                    switch (errorCode) {
                        case 1: reason = "广播数据太长"; break;
                        case 2: reason = "系统的广播实例用完了（别的应用也在广播）"; break;
                        case 3: reason = "已经在广播"; break;
                        case 4: reason = "系统蓝牙内部错误"; break;
                        case 5: reason = "车机不支持 BLE 广播"; break;
                        default: reason = ArrayHashUtils.describe(errorCode, "错误码 ");
                    }
                    Log.d("HicarPlayer", "HiCar BLE advertising unavailable: ".concat(reason));
                }
                return; }
            default: {
                CarlinkBleService svc = (CarlinkBleService) owner;
                svc.postStatus("BLE advertising failed (" + errorCode + ")");
            }
        }
    }
}
