package unnamed;

import com.limelight.AppView;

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
        // Mode 0 runs the app action at once. Other modes mark an action as pending and then run
        // it, with a follow-up task chained after.
        switch (mode) {
            case 0:
                ByteArrays.performAppAction(appView, appEntry.app, appView.host, appView.managerBinder);
                break;
            default:
                appView.actionPending = true;
                ByteArrays.performAppActionThen(appView, appView.host, appEntry.app, appView.managerBinder, new TaskDispatcher(4, this));
                break;
        }
    }
}
