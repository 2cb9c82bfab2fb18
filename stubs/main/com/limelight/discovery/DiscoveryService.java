// Stand-in for the bundled game-stream client's host discovery service (the client itself is another product).
package com.limelight.discovery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ComputerServiceBinder;
import unnamed.MdnsDiscoveryAgent;
import unnamed.MultiWrapper;

/** Finds game-stream hosts on the network over mDNS and passes them to its listener. */
public class DiscoveryService extends Service {
    /** Receives what is found; null when nobody listens. */
    public MultiWrapper listener;
    /** The mDNS agent; its results go through a wrapper to the current listener. */
    public MdnsDiscoveryAgent worker;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new MdnsDiscoveryAgent(new MultiWrapper(0, this));
    }

    @Override
    public void onDestroy() {
        worker.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ComputerServiceBinder(this);
    }
}
