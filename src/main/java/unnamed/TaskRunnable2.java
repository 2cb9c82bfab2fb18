/*
 * A Runnable whose kind selects the action. Kinds 0 and 1 send a timer tick to a P2pGroupCreator,
 * kind 2 checks a creation timeout, and any other kind makes a delayed group-info request for a
 * WifiDirectController. Each action uses value as its number.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

public final class TaskRunnable2 implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public TaskRunnable2(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    public final void run() {
        switch (kind) {
            case 0 -> {
                ((P2pGroupCreator) this.target).onTimer(this.value);
                return;
            }

            case 1 -> {
                ((P2pGroupCreator) this.target).onTimer(this.value);
                return;
            }

            case 2 -> {
                P2pGroupCreator target = (P2pGroupCreator) this.target;
                int attempt = this.value; // 提取数值参数

                // The timeout fires only while the same attempt is still creating. A newer attempt
                // has already changed attemptCount, so a stale timeout does nothing, and the
                // increment here also voids any other pending timeout for this attempt.
                if (!target.stopped && target.state == GroupState.CREATING && attempt == target.attemptCount) {
                    target.attemptCount++;
                    String cutMsg = "指定直连信道 3 秒没有回话（车机的 WiFi 直连多半没开），用不了直连，请改回「车机开热点」";
                    target.fail(cutMsg);
                }
                return;
            }

            default -> {
                WifiDirectController target = (WifiDirectController) this.target;
                // The listener gets one round fewer: value 3 passes round 2. Nothing is requested
                // when the controller is closed or has no manager.
                int waitRound = this.value - 1;
                if (target.closed) return;
                WifiP2pManager mgr = target.manager;
                if (mgr == null) return;
                mgr.requestGroupInfo(target.channel, new WifiDirectGroupListener(target, waitRound));
            }
        }
    }
}
