/*
 * Runs one of two actions for an app shown in AppView, chosen by mode. Mode 0 opens the stream
 * screen for the app on the view's host. Any other mode marks an action as pending, then quits the
 * app on a new thread and passes a TaskDispatcher built on this task as the completion callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.limelight.AppView;
import com.limelight.Game;

public final class AppViewTask implements Runnable {
    public final int mode;
    public final AppView view;
    public final AppEntry params;

    public AppViewTask(AppView appView, AppEntry appEntry, int mode) {
        this.mode = mode;
        this.view = appView;
        this.params = appEntry;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        AppEntry appEntry = this.params;
        AppView appView = this.view;
        // Only 0 starts the app; every other value falls through to the quit branch.
        switch (mode) {
            case 0:
                startApp(appView, appEntry.app, appView.host, appView.managerBinder);
                break;
            default:
                // The flag is set before the quit thread starts, so it is already up while the
                // quit runs.
                appView.actionPending = true;
                quitApp(appView, appView.host, appEntry.app, appView.managerBinder, new TaskDispatcher(4, this));
                break;
        }
    }

    /** Starts streaming the app from the host: opens the stream screen for it. */
    public static void startApp(Activity activity, AppInfo2 app, PeerInfo host, ComputerBinder binder) {
        activity.startActivity(new Intent(activity, Game.class)
                .putExtra("Name", host.name).putExtra("UUID", host.uuid).putExtra("AppName", app.name).putExtra("AppId", app.id));
    }

    /** Quits the app running on the host, off the UI thread (SessionTask 1); then runs onDone. */
    public static void quitApp(Activity activity, PeerInfo host, AppInfo2 app, ComputerBinder binder, Runnable onDone) {
        new Thread(new SessionTask(host, binder, activity, app, onDone)).start();
    }
}
