// Stand-in for the bundled game-stream client's app list screen (the client itself is another product).
package com.limelight;

import android.app.Activity;

import java.util.List;

import unnamed.AppInfo2;
import unnamed.AppListPoller;
import unnamed.ComputerBinder;
import unnamed.PeerInfo;
import unnamed.WaitDialog;

/** The app list of one game-stream host. */
public class AppView extends Activity {
    /** True while the screen is paused; host updates are then ignored. */
    public boolean paused;
    /** UUID of the host whose apps are shown. */
    public String computerUuid;
    /** The app list text last applied. */
    public String lastServerVersion;
    /** The running game id last applied. */
    public int lastRunningGameId;
    /** True while app-list updates wait for an app action to finish. */
    public boolean updatesPaused;
    /** True while an app action is running. */
    public boolean actionPending;
    /** The host whose apps are shown, as last reported. */
    public PeerInfo host;
    /** The apps of that host, as last reported; null until the first list arrives. */
    public List<AppInfo2> apps;
    /** The host manager once bound. */
    public ComputerBinder managerBinder;
    /** The dialog shown while an app starts; dismissed when the next app list arrives. */
    public WaitDialog pendingAction;
    /** The app-list poll of this host, woken when an app action ends. */
    public AppListPoller config;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }
}
