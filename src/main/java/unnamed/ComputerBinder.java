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
        // Linear search under the pollEntries lock. Returns null when no uuid matches.
        synchronized (service.pollEntries) {
            for (SessionState item : (LinkedList<SessionState>) service.pollEntries) {
                if (uuid.equals(item.computer.uuid)) {
                    return item.computer;
                }
            }
        }
        return null;
    }

    public void markOffline(String uuid) {
        synchronized (service.pollEntries) {
            for (SessionState item : (LinkedList<SessionState>) service.pollEntries) {
                if (uuid.equals(item.computer.uuid)) {
                    synchronized (item.lock) {
                        // Sets state 3, the same value pollAll uses for entries that timed out.
                        item.computer.state = 3;
                    }
                }
            }
        }
    }

    public void pollAll(MultiWrapper listener) {
        service.pollingActive = true;
        service.pollListener = listener;
        // readyHelper must already be set; awaitService is the wait for that.
        service.readyHelper.owner.worker.wake();
        synchronized (service.pollEntries) {
            for (SessionState item : (LinkedList<SessionState>) service.pollEntries) {
                long now = SystemClock.elapsedRealtime();
                // An entry not polled within 30000 ms is set to state 3 before it is reported.
                if (now - item.polledAt > 30000L) {
                    AppLogger.info("Timing out polled state for " + item.computer.name);
                    item.computer.state = 3;
                }
                listener.onComputerUpdate(item.computer);
                // A poller thread is started at most once per entry.
                if (item.poller == null) {
                    item.poller = service.createPollingThread(item);
                    item.poller.start();
                }
            }
        }
    }

    public void awaitService() {
        synchronized (service.readyLock) {
            try {
                // Waits in 1000 ms slices until readyHelper is set. On interrupt the flag is
                // restored and the method returns, possibly with readyHelper still null.
                while (service.readyHelper == null) {
                    service.readyLock.wait(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }
}
