/*
 * Timer task that calls setDisplayOption for one display id while the provider's timers map still
 * holds that id; once the call returns false or throws RemoteException, the id's timer is removed
 * from the map and cancelled, ending the repetition.
 */
package unnamed;

import android.os.RemoteException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public final class PeriodicTimerTask extends TimerTask {
    public final BatteryProvider batteryProvider;
    public final String invalidDisplayId;
    public final int updateInterval;
    public final int errorNumber;

    public PeriodicTimerTask(BatteryProvider batteryProvider, String invalidDisplayId, int updateInterval, int errorNumber) {
        this.batteryProvider = batteryProvider;
        this.invalidDisplayId = invalidDisplayId;
        this.updateInterval = updateInterval;
        this.errorNumber = errorNumber;
    }

    @Override
    public void run() {
        if (((ConcurrentHashMap) this.batteryProvider.timers).containsKey(this.invalidDisplayId)) {
            try {
                if (((MultiWrapper) this.batteryProvider.remote).setDisplayOption(this.invalidDisplayId, this.updateInterval, this.errorNumber)) {
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // remove returns null if the entry is already gone, so only the caller that removes it
            // cancels the timer.
            Timer updateTimer = (Timer) ((ConcurrentHashMap) this.batteryProvider.timers).remove(this.invalidDisplayId);
            if (updateTimer != null) {
                updateTimer.cancel();
            }
        }
    }
}
