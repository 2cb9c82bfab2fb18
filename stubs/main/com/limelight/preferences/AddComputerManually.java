// Stand-in for the bundled game-stream client's add-host screen (the client itself is another product).
package com.limelight.preferences;

import android.app.Activity;

import java.util.concurrent.LinkedBlockingQueue;

import unnamed.Address;
import unnamed.AppLogger;
import unnamed.BackgroundTaskThread;
import unnamed.ComputerBinder;
import unnamed.PeerInfo;
import unnamed.TaskDispatcher;

/** The screen that adds a game-stream host by address. */
public class AddComputerManually extends Activity {
    /** Hosts added by this screen since the app started. */
    public static int counter;

    /** The host manager once bound. */
    public ComputerBinder managerBinder;
    /** Takes the entered host strings from d, one at a time (BackgroundTaskThread 1). */
    public BackgroundTaskThread workerThread;
    /** Entered host strings waiting to be tried. */
    public final LinkedBlockingQueue<String> d = new LinkedBlockingQueue<>();

    public void stopWorkerThread() {
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    /** Tries one entered "host" or "host:port" (port 47989 when none); the screen closes once added. */
    public static void a(AddComputerManually activity, String entry) throws InterruptedException {
        String host = entry.trim();
        int port = 47989;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon && host.substring(colon + 1).matches("\\d{1,5}")) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        PeerInfo computer = new PeerInfo();
        computer.manualAddress = new Address(host, port);
        ComputerBinder binder = activity.managerBinder;
        if (binder != null && binder.service.tryAddComputer(computer)) {
            counter++;
            activity.runOnUiThread(new TaskDispatcher(0, activity));
        } else {
            AppLogger.logWarning("No game-stream host answered at " + entry);
        }
    }
}
