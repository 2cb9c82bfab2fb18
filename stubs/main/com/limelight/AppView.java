// Stand-in for the bundled game-stream client's app list screen (the client itself is another product).
package com.limelight;

import android.app.Activity;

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
