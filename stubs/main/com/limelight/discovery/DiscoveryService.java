// Stand-in for the bundled game-stream client's host discovery service (the client itself is another product).
package com.limelight.discovery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.MultiWrapper;

/** Finds game-stream hosts on the network; the stand-in finds none. */
public class DiscoveryService extends Service {
    /** Receives what is found; null when nobody listens. */
    public MultiWrapper listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
