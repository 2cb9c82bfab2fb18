// Stand-in for the bundled game-stream client's shortcut target (the client itself is another product).
package com.limelight;

import android.app.Activity;

import unnamed.ComputerBinder;
import unnamed.PeerInfo;

/** Opens a host or app from a launcher shortcut. */
public class ShortcutTrampoline extends Activity {
    /** UUID of the host the shortcut names (intent extra "UUID"). */
    public String computerUuid;
    /** Wake-on-LAN attempts still allowed. */
    public int wakeAttemptsLeft;
    /** The host as last reported. */
    public PeerInfo computer;
    /** The host manager once bound. */
    public ComputerBinder managerBinder;
}
