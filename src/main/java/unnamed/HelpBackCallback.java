/*
 * Back-gesture handler for the help screen that moves the web view back one page in its history;
 * when there is no earlier page it does nothing.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.limelight.HelpActivity;

public final class HelpBackCallback implements OnBackInvokedCallback {
   public final HelpActivity activity;

   public HelpBackCallback(HelpActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onBackInvoked() {
      if(this.activity.webView.canGoBack()) {
         this.activity.webView.goBack();
      }
   }
}
