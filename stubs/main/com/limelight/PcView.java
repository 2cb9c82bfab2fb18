// Stand-in for the bundled game-stream client's PC list screen (the client itself is another product).
package com.limelight;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedHashMap;

import unnamed.ComputerBinder;
import unnamed.PeerInfo;
import unnamed.SessionHolder;

/** The screen "Connect PC" opens: the list of game-stream hosts. */
public class PcView extends Activity {
    /** True while the screen is paused; host updates are then ignored. */
    public boolean paused;
    /** The hosts reported so far, by UUID. */
    public final LinkedHashMap<String, PeerInfo> computers = new LinkedHashMap<>();
    /** The host manager once bound. */
    public ComputerBinder managerBinder;
    /** Keeps a launcher shortcut for each paired host. */
    public SessionHolder shortcutHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shortcutHelper = new SessionHolder(this);
    }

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

    /** Redraws the host list; the stand-in lists no hosts. */
    public void refreshComputers() {
    }
}
