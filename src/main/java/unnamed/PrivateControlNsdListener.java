/*
 * Logs NSD registration events for the private control service. When unregistration finishes or
 * fails while a restart is pending and the service is active, it clears the pending flag and
 * registers again.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.limelight.privatecontrol.MoonlightPrivateControlService;

public final class PrivateControlNsdListener implements NsdManager.RegistrationListener {
    public final MoonlightPrivateControlService service;

    public PrivateControlNsdListener(MoonlightPrivateControlService moonlightPrivateControlService) {
        this.service = moonlightPrivateControlService;
    }

    @Override
    public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int n) {
        // A registration failure is only logged; nothing here retries it.
        AppLogger.logWarning("Private control NSD registration failed: " + n);
    }

    @Override
    public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
        AppLogger.info("Private control NSD registered: " + nsdServiceInfo.getServiceName());
    }

    @Override
    public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
        AppLogger.info("Private control NSD unregistered");
        MoonlightPrivateControlService service = this.service;
        // If the service is inactive, the restart flag stays set and no registration happens.
        if (service.nsdRestartPending && service.active) {
            MoonlightPrivateControlService restartService = this.service;
            restartService.nsdRestartPending = false;
            restartService.registerNsd();
        }
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int n) {
        AppLogger.logWarning("Private control NSD unregister failed: " + n);
        // A failed unregister still leads to re-registration, so a pending restart does not stay
        // stuck after an unregister error.
        if (this.service.nsdRestartPending) {
            MoonlightPrivateControlService moonlightPrivateControlService = this.service;
            if (moonlightPrivateControlService.active) {
                MoonlightPrivateControlService restartService = this.service;
                restartService.nsdRestartPending = false;
                restartService.registerNsd();
            }
        }
    }
}
