/*
 * A binder over the service's shared pollEntries list, always iterated under that list's monitor.
 * It finds a host by UUID, marks hosts offline, starts polling with a listener, and blocks until
 * the service's activeBinder is set. pollAll expects activeBinder to exist, which awaitService
 * waits for.
 */
package unnamed;

import android.os.Binder;
import android.os.SystemClock;

import com.limelight.computers.ComputerManagerService;

import java.util.LinkedList;

/**
 * 电脑管理服务 Binder
 */
public final class ComputerBinder extends Binder {
    public final ComputerManagerService service;

    public ComputerBinder(ComputerManagerService service) {
        this.service = service;
    }

    public PeerInfo findHost(String uuid) {
        synchronized (service.pollEntries) {
            for (PollingTuple item : (LinkedList<PollingTuple>) service.pollEntries) {
                // Returns the first entry whose peer UUID matches, or null when none does.
                if (uuid.equals(item.peer.uuid)) {
                    return item.peer;
                }
            }
        }
        return null;
    }

    public void markOffline(String uuid) {
        synchronized (service.pollEntries) {
            for (PollingTuple item : (LinkedList<PollingTuple>) service.pollEntries) {
                // Every matching entry is marked, not only the first; peer state is written under
                // the entry's own lock.
                if (uuid.equals(item.peer.uuid)) {
                    synchronized (item.lock) {
                        item.peer.state = 3;
                    }
                }
            }
        }
    }

    public void pollAll(MultiWrapper listener) {
        service.pollingActive = true;
        service.pollListener = listener;
        // activeBinder must already be set; awaitService is the wait for that.
        service.activeBinder.manager.worker.wake();
        synchronized (service.pollEntries) {
            for (PollingTuple item : (LinkedList<PollingTuple>) service.pollEntries) {
                long now = SystemClock.elapsedRealtime();
                // An entry inactive for more than 30,000 ms is forced to state 3 before it is
                // reported; for example lastActive 10,000 and now 45,000 gives 35,000, which times
                // out.
                if (now - item.lastActive > 30000L) {
                    AppLogger.info("Timing out polled state for " + item.peer.name);
                    item.peer.state = 3;
                }
                // Every entry is reported to the listener, timed out or not.
                listener.onComputerUpdate(item.peer);
                // Each entry gets one polling thread; a later pollAll reuses the thread already
                // stored in the session field.
                if (item.session == null) {
                    item.session = service.createPollingThread(item);
                    item.session.start();
                }
            }
        }
    }

    public void awaitService() {
        synchronized (service.binderLock) {
            try {
                // Waits in 1000 ms slices until activeBinder is set. On interrupt the flag is
                // restored and the method returns, possibly with activeBinder still null.
                while (service.activeBinder == null) {
                    service.binderLock.wait(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }
}
