// Stand-in for the bundled game-stream client's PC list screen (the client itself is another product).
package com.limelight;

import android.app.Activity;

/** The screen "Connect PC" opens: the list of game-stream hosts. */
public class PcView extends Activity {
    /** True while the screen is paused; host updates are then ignored. */
    public boolean paused;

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
