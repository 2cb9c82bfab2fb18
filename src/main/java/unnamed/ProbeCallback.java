/*
 * Handles the system's answer to a Wi-Fi Direct channel request made for one attempt of a
 * P2pGroupCreator. Both answers are moved onto the owner's handler, where current() drops them
 * unless the owner is still running, still CREATING and on this same attempt number. A fresh
 * answer clears awaitingCallback. Success then asks the manager to create the group with a
 * CreateGroupCallback, while a refusal or a failed create request moves the owner to its next
 * attempt.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Result of setting the Wi-Fi Direct channel (Android 6-9): on success the group is created on
 * it, otherwise the next frequency is tried. Answers of an older attempt are ignored.
 */
public final class ProbeCallback implements WifiP2pManager.ActionListener {
    public final P2pGroupCreator owner;
    public final int attempt;
    public final int channelNumber;
    public final Integer frequency;
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;

    public ProbeCallback(P2pGroupCreator owner, int attempt, Integer channelNumber, Integer frequency,
            WifiP2pManager manager, WifiP2pManager.Channel channel) {
        this.owner = owner;
        this.attempt = attempt;
        this.channelNumber = channelNumber;
        this.frequency = frequency;
        this.manager = manager;
        this.channel = channel;
    }

    /**
     * This compares against owner.attemptCount as read on the handler thread, so an answer for a
     * replaced attempt changes nothing. For example, an answer for attempt 2 is dropped once the
     * owner is at attempt 3.
     */
    private boolean current() {
        return !owner.stopped && owner.state == GroupState.CREATING && attempt == owner.attemptCount;
    }

    @Override
    public void onSuccess() {
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!current()) {
                    return;
                }
                owner.awaitingCallback = false;
                owner.logger.apply("直连信道已设为 " + channelNumber + "（" + P2pGroupCreator.formatFrequency(frequency) + "），建组");
                try {
                    manager.createGroup(channel, new CreateGroupCallback(owner, 0));
                } catch (SecurityException e) {
                    owner.fail("没有建直连组的权限：".concat(P2pGroupCreator.describeError(e)));
                } catch (RuntimeException e) {
                    owner.logger.apply("建组请求出错（" + P2pGroupCreator.describeError(e) + "），换下一个");
                    owner.scheduleNextAttempt();
                }
            }
        });
    }

    @Override
    public void onFailure(final int reason) {
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!current()) {
                    return;
                }
                owner.awaitingCallback = false;
                owner.logger.apply("设直连信道 " + channelNumber + " 被系统拒绝（" + P2pGroupCreator.describeReason(reason) + "），换下一个");
                owner.scheduleNextAttempt();
            }
        });
    }
}
