package unnamed;

import android.os.Binder;

import com.limelight.discovery.DiscoveryService;

/** The discovery service's binder: gives the host manager the service to listen to. */
public final class ComputerServiceBinder extends Binder {
    public final DiscoveryService manager;

    public ComputerServiceBinder(DiscoveryService manager) {
        this.manager = manager;
    }
}
