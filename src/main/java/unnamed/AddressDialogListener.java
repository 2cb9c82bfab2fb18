package unnamed;

import com.nortevo.miracast.MiracastReceiver;

import io.nortevo.airplayreceiver.AirPlayReceiver;

/**
 * A Runnable carrying one target and one flag; kind picks the job and the target's type. Kind 0:
 * the AirPlay receiver's streaming state, handed to the main thread.
 */
public final class AddressDialogListener implements Runnable {
    public final Object target;
    public final boolean flag;
    public final int kind;

    public AddressDialogListener(Object target, boolean flag, int kind) {
        this.target = target;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AirPlayReceiver.setStreaming((AirPlayReceiver) target, flag);
                return;
            case 1:
                // Miracast: the engine's input-enabled report, handed to the main thread.
                MiracastReceiver.deliverHdrMetadata((MiracastReceiver) target, flag);
                return;
            case 2: {
                // Launcher: the HiCar address was stored; with the flag set, Start continues.
                com.nortevo.arctrl.receiver.ReceiverEntryActivity entry = (com.nortevo.arctrl.receiver.ReceiverEntryActivity) target;
                entry.updateBluetoothUi();
                if (flag) entry.startStreaming();
                return;
            }
            case 3: {
                // Spatial renderer: with the flag clear, start drawing even before the first
                // decoded frame arrives.
                com.nortevo.arctrl.UltrawideRenderer renderer = (com.nortevo.arctrl.UltrawideRenderer) target;
                renderer.pendingDraw = !flag;
                renderer.renderLoop();
                return;
            }
            default:
                return;
        }
    }
}
