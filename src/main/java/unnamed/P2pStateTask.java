/*
 * Runs one step of the Wi-Fi Direct group lifecycle owned by a P2pGroupCreator, chosen by action:
 * 0 starts a group attempt, 1 to 3 request group info in a matching state, 4 tears everything
 * down, and any other value initializes the P2P channel. Every step except 0 checks the stopped
 * flag first, so tasks still queued after teardown do nothing.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class P2pStateTask implements Runnable {
    public final P2pGroupCreator owner;
    public final int action;

    public P2pStateTask(P2pGroupCreator owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Context context;
        int i = action;
        P2pGroupCreator p2p = owner;
        WifiP2pManager wifiP2pManager = null;
        ConnectivityManager connectivityManager = null;
        switch (i) {
            case 0:
                p2p.startGroupAttempt();
                break;
            case 1:
                // Each info request runs only in the state it was queued for, and each state
                // passes a different handler kind (3, 0 or 1).
                if (!p2p.stopped && p2p.state == GroupState.CLEARING) {
                    p2p.requestGroupInfo(new WifiP2pGroupHandler(p2p, 3));
                    break;
                }
                break;
            case 2:
                if (!p2p.stopped && p2p.state == GroupState.WAITING_GROUP) {
                    p2p.requestGroupInfo(new WifiP2pGroupHandler(p2p, 0));
                    break;
                }
                break;
            case 3:
                if (!p2p.stopped && p2p.state == GroupState.READY) {
                    p2p.requestGroupInfo(new WifiP2pGroupHandler(p2p, 1));
                    break;
                }
                break;
            case 4:
                Handler handler = p2p.handler;
                // Teardown runs only once: the first run sets stopped and ENDED, and later runs
                // return at once.
                if (p2p.stopped) {
                    return;
                }
                p2p.stopped = true;
                p2p.state = GroupState.ENDED;
                // Clearing every pending callback and message keeps queued steps from firing; the
                // delayed task posted below comes after this call, so it is not removed.
                handler.removeCallbacksAndMessages(null);
                P2pGroupCreator creator = p2p;
                P2pNetworkCallback networkCallback = creator.statusListener;
                if (networkCallback != null) {
                    // The field is cleared before unregistering so the callback is released only
                    // once; failures from the connectivity service are swallowed.
                    creator.statusListener = null;
                    try {
                        Object systemService = p2p.context.getSystemService("connectivity");
                        if (systemService instanceof ConnectivityManager) {
                            connectivityManager = (ConnectivityManager) systemService;
                        }
                        ConnectivityManager connectivity = connectivityManager;
                        if (connectivity != null) {
                            connectivity.unregisterNetworkCallback(networkCallback);
                        }
                    } catch (RuntimeException ignored) {
                    }
                }

                P2pGroupCreator creator2 = p2p;
                WifiP2pManager manager = creator2.p2pManager;
                WifiP2pManager.Channel ch = creator2.channel;

                // When initialization never stored a manager or channel, there is no group to
                // remove, so the thread's looper is quit at once.
                if (manager == null || ch == null) {
                    p2p.thread.quitSafely();
                    return;
                }
                creator2.logger.apply("拆掉直连组");
                FlagHolder quit = new FlagHolder();
                DispatchTask4 quitTask = new DispatchTask4(quit, ch, p2p, 5);
                FlagHolder releaseOnce = new FlagHolder();
                UpdateProgressTask removeCurrent = new UpdateProgressTask(releaseOnce, p2p, manager, ch, quitTask, 1);
                // quitTask is scheduled after 3000 ms when awaitingCallback is set, otherwise
                // after 1500 ms, and it is also handed to removeCurrent.
                handler.postDelayed(quitTask, p2p.awaitingCallback ? 3000L : 1500L);
                try {
                    manager.removeGroup(ch, new RemoveGroupCallback(p2p, removeCurrent, 0));
                    return;
                } catch (RuntimeException e) {
                    // If removeGroup throws, removeCurrent runs directly so teardown still goes on
                    // without the callback.
                    removeCurrent.run();
                    return;
                }
            default:
                context = p2p.context;
                if (!p2p.stopped && p2p.state == GroupState.IDLE) {
                    // Only an IDLE, non-stopped creator initializes; a missing P2P service fails
                    // with a message instead of throwing.
                    Object systemService = context.getSystemService("wifip2p");
                    if (systemService instanceof WifiP2pManager) {
                        wifiP2pManager = (WifiP2pManager) systemService;
                    }
                    WifiP2pManager wifiP2pManager3 = wifiP2pManager;
                    if (wifiP2pManager3 == null) {
                        p2p.fail("这台车机没有 WiFi 直连服务");
                        break;
                    }
                    Context context2 = context;
                    // Passing the creator's own thread looper makes the channel deliver its
                    // callbacks on that thread.
                    Looper looper = p2p.thread.getLooper();

                    WifiP2pManager.Channel channel;
                    try {
                        P2pChannelCallback cb = new P2pChannelCallback(p2p);
                        channel = wifiP2pManager3.initialize(context2, looper, cb);
                    }
                    catch (RuntimeException e) {
                        p2p.fail("连不上系统的 WiFi 直连服务：".concat(P2pGroupCreator.describeError(e)));
                        return;
                    }
                    if (channel == null) {
                        p2p.fail("连不上系统的 WiFi 直连服务");
                    } else {
                        p2p.p2pManager = wifiP2pManager3;
                        p2p.channel = channel;
                        // The deadline is on the monotonic elapsedRealtime clock, 3000 ms from
                        // now; at 10000 ms uptime it is 13000.
                        p2p.deadline = SystemClock.elapsedRealtime() + 3000L;
                        p2p.startGroupAttempt();
                    }
                }
                break;
        }
    }
}
