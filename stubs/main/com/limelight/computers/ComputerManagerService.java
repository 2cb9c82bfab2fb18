// Stand-in for the bundled game-stream client's host manager service (the client itself is another product).
package com.limelight.computers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.LinkedList;

import unnamed.ComputerBinder;
import unnamed.ComputerServiceBinder;
import unnamed.MultiWrapper;
import unnamed.PeerInfo;
import unnamed.PollingTuple;
import unnamed.UiHelper;

/** Keeps and polls the known game-stream hosts. The stand-in has no client to reach a host. */
public class ComputerManagerService extends Service {
    /** Guards activeBinder; notified when it is set. */
    public final Object binderLock = new Object();
    /** The discovery service's binder once bound. */
    public ComputerServiceBinder activeBinder;
    /** Told about every polled host while polling is active. */
    public MultiWrapper pollListener;
    public volatile boolean pollingActive;
    /** One entry per known host. */
    public final LinkedList<PollingTuple> pollEntries = new LinkedList<>();
    /** This client's identity toward the hosts. */
    public UiHelper details;

    @Override
    public void onCreate() {
        super.onCreate();
        details = new UiHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ComputerBinder(this);
    }

    /** Readies a host found on IPv4 before it is tried; the stand-in keeps no host state. */
    public void prepareIpv4Computer(PeerInfo computer) {
    }

    /** Adds the host if it answers; with no client to ask, none answers. */
    public boolean tryAddComputer(PeerInfo computer) throws InterruptedException {
        return false;
    }

    /**
     * The thread that polls one host every 5 s while polling is active. With no client to ask
     * the host, it reports what is known of it.
     */
    public Thread createPollingThread(PollingTuple tuple) {
        return new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                MultiWrapper listener = pollListener;
                if (pollingActive && listener != null) {
                    tuple.lastActive = SystemClock.elapsedRealtime();
                    listener.onComputerUpdate(tuple.peer);
                }
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Polling thread for " + tuple.peer.name);
    }
}
