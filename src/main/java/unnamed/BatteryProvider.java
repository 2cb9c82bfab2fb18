package unnamed;

import android.os.IBinder;

/**
 * Holds the link to a vendor controller-pairing service: the remote side once bound, the callback
 * binder handed to it and the registration result it answered.
 */
public class BatteryProvider {
    public MultiWrapper remote;
    public IBinder callback;
    public int bindResult;
    /** Display id to the timer that repeats its display option (PeriodicTimerTask). */
    public final java.util.concurrent.ConcurrentHashMap timers = new java.util.concurrent.ConcurrentHashMap();

    /** The vendor service went away; nothing is registered with it until it binds again. */
    public void onBinderLost() {
        AppLogger.info("Controller pairing service disconnected");
    }
}
