/*
 * Receives NsdManager callbacks for the service registration and only writes them to the log under
 * tag MiracastReceiver. Both failure callbacks log a warning with the error code.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/** Logs the outcome of the _display._tcp. registration; the LAN path needs nothing more. */
public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
    @Override
    public void onServiceRegistered(NsdServiceInfo info) {
        // The registered name can differ from the requested one if NSD renamed it on a conflict.
        Log.i("MiracastReceiver", "NSD registered " + info.getServiceName());
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
        Log.w("MiracastReceiver", "NSD registration failed: " + errorCode);
    }

    /**
     * A successful unregistration needs no log entry.
     */
    @Override
    public void onServiceUnregistered(NsdServiceInfo info) {
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
        Log.w("MiracastReceiver", "NSD unregistration failed: " + errorCode);
    }
}
