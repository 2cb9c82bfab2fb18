package unnamed;

import com.limelight.AppView;
import com.limelight.PcView;
import com.limelight.ShortcutTrampoline;

/**
 * Waits until the host manager is ready, then hands its binder to the bound screen. Kind 0: the
 * app list, which then shows its list fragment. Kind 3: the host list, which then redraws. Kind 4:
 * a shortcut, which then polls the hosts for its own.
 */
public final class BinderThread extends Thread {
    public final int kind;
    public final ServiceConnectionHandler connection;
    public final ComputerBinder binder;

    public BinderThread(int kind, ServiceConnectionHandler connection, ComputerBinder binder) {
        this.kind = kind;
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public void run() {
        binder.awaitService();
        switch (kind) {
            case 0: {
                AppView appView = (AppView) connection.target;
                appView.managerBinder = binder;
                appView.runOnUiThread(new TaskDispatcher(2, new ContextHolder(connection)));
                return;
            }
            case 3: {
                PcView pcView = (PcView) connection.target;
                pcView.managerBinder = binder;
                pcView.runOnUiThread(new TaskDispatcher(12, new PcHolder(pcView)));
                return;
            }
            default: {
                ((ShortcutTrampoline) connection.target).managerBinder = binder;
                binder.pollAll(new MultiWrapper(2, new ContextHolder(connection)));
            }
        }
    }
}
