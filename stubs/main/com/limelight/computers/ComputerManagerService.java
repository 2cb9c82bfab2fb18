// Stand-in for the bundled game-stream client's host manager service (the client itself is another product).
package com.limelight.computers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PeerInfo;

/** Keeps and polls the known game-stream hosts. The stand-in has no client to reach a host. */
public class ComputerManagerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Readies a host found on IPv4 before it is tried; the stand-in keeps no host state. */
    public void prepareIpv4Computer(PeerInfo computer) {
    }

    /** Adds the host if it answers; with no client to ask, none answers. */
    public boolean tryAddComputer(PeerInfo computer) throws InterruptedException {
        return false;
    }
}
