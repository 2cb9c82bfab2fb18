// Stand-in for the bundled game-stream client's help page (the client itself is another product).
package com.limelight;

import android.app.Activity;
import android.webkit.WebView;

/** Shows a help page in a WebView. */
public class HelpActivity extends Activity {
    /** The page view; null until created. */
    public WebView webView;
}
