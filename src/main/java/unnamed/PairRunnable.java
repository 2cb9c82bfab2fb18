package unnamed;

import android.content.Intent;

import com.limelight.AppView;
import com.limelight.PcView;
import com.limelight.ShortcutTrampoline;

import java.util.List;

/**
 * A host update applied on a screen's UI thread. Kind 0: the app list's host is online but not
 * paired, so that screen closes. Kind 1: the app list takes the host's new details. Kind 2: the
 * app list takes a new list of apps. Kind 6: the host list takes the host. Kind 11: a shortcut
 * opens the app list of its host once the host is online and paired, and closes otherwise.
 */
public final class PairRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public PairRunnable(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((AppView) ((MultiWrapper) owner).target).finish();
                return;
            case 1:
                ((AppView) owner).host = (PeerInfo) arg;
                return;
            case 2:
                ((AppView) owner).apps = (List<AppInfo2>) arg;
                return;
            case 6: {
                PcView pcView = (PcView) ((MultiWrapper) owner).target;
                PeerInfo computer = (PeerInfo) arg;
                pcView.computers.put(computer.uuid, computer);
                pcView.refreshComputers();
                return;
            }
            default: {
                ShortcutTrampoline trampoline = (ShortcutTrampoline) ((ServiceConnectionHandler) ((ContextHolder) ((MultiWrapper) owner).target).wrapped).target;
                PeerInfo computer = (PeerInfo) arg;
                trampoline.computer = computer;
                if (computer.state == 1 && computer.pairState == 2) {
                    trampoline.startActivity(new Intent(trampoline, AppView.class).putExtra("Name", computer.name).putExtra("UUID", computer.uuid));
                }
                trampoline.finish();
            }
        }
    }
}
