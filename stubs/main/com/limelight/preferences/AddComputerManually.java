// Stand-in for the bundled game-stream client's add-host screen (the client itself is another product).
package com.limelight.preferences;

import android.app.Activity;

/** The screen that adds a game-stream host by address. */
public class AddComputerManually extends Activity {
}
