/*
 * Runs the Wi-Fi Direct side of a receiver activity. The constructor gets the P2P manager and a
 * channel, syncPeers turns group snapshots into peer updates for the Miracast receiver reached
 * through sink's owner, and close tears everything down. syncPeers compares client MAC addresses
 * with peerAddresses, so a joining client is announced at most once and an empty peer is announced
 * when none remain. WFD info is set through reflection on a hidden class, which is resolved once
 * in the static initializer.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.nortevo.miracast.MiracastReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;

public final class WifiDirectController2 implements AutoCloseable {
    /**
     * Stays null when the class cannot be loaded or neither method name resolves; setWfdInfo then
     * throws NoSuchMethodException.
     */
    public static final Method setWfdEnabledMethod;

    // WifiP2pWfdInfo is a hidden API, so it is reached through reflection
    static {
        Method method = null;
        try {
            Class<?> wfdClass = Class.forName("android.net.wifi.p2p.WifiP2pWfdInfo");
            // Android 11 renamed setWfdEnabled to setEnabled.
            try {
                method = wfdClass.getMethod("setWfdEnabled", Boolean.TYPE);
            } catch (NoSuchMethodException e) {
                method = wfdClass.getMethod("setEnabled", Boolean.TYPE);
            }
        } catch (ReflectiveOperationException | SecurityException e) {
        }
        setWfdEnabledMethod = method;
    }

    public final ReceiverPlayerActivity receiver;
    public final DispatchTask2 sink;
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    /**
     * MAC addresses of group clients that have already been seen; syncPeers adds new addresses and
     * drops those of clients that left.
     */
    public final HashSet<String> peerAddresses = new HashSet<>();
    public final DeviceEventReceiver groupReceiver =
            new DeviceEventReceiver(4, this);
    public boolean receiverRegistered;
    /**
     * removeGroup calls the manager only while this is true, and it clears the flag first, so
     * repeated calls do nothing.
     */
    public boolean groupActive;
    public boolean closed;
    public boolean legacyDeviceType = true;

    public WifiDirectController2(ReceiverPlayerActivity receiver, DispatchTask2 sink) {
        this.receiver = receiver;
        this.sink = sink;
        // manager is null when the service is missing, and channel is then null too; channel
        // callbacks run on the main looper.
        manager = (WifiP2pManager) receiver.getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager == null ? null : manager.initialize(receiver,
                Looper.getMainLooper(), new P2pChannelListener());
    }

    @Override
    public final void close() {
        // Set first, so that syncPeers and requestGroupInfo calls that arrive during or after
        // teardown return early.
        closed = true;
        if (receiverRegistered) {
            receiver.unregisterReceiver(groupReceiver);
            receiverRegistered = false;
        }
        removeGroup();
        if (channel == null) {
            return;
        }
        try {
            // Clears WFD info with a WfdActionListener; the channel is closed directly here only
            // when this reflective call fails.
            setWfdInfo(false, new WfdActionListener(this, 2));
        } catch (ReflectiveOperationException | RuntimeException e) {
            closeChannel();
        }
    }

    public final void setWfdInfo(boolean enabled, WifiP2pManager.ActionListener listener)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        if (setWfdEnabledMethod == null) {
            throw new NoSuchMethodException("WifiP2pWfdInfo.setWfdEnabled");
        }
        Class<?> wfdClass = setWfdEnabledMethod.getDeclaringClass();
        // Built through its public three-int constructor; the first argument depends on
        // legacyDeviceType.
        Object wfd =
                wfdClass.getConstructor(int.class, int.class, int.class)
                        .newInstance(legacyDeviceType ? 0x11 : 1, 0, 50);
        setWfdEnabledMethod.invoke(wfd, enabled);
        WifiP2pManager.class
                .getMethod("setWFDInfo", WifiP2pManager.Channel.class, wfdClass,
                        WifiP2pManager.ActionListener.class)
                .invoke(manager, channel, wfd, listener);
    }

    public final void closeChannel() {
        // Channel.close exists only from API 27; on older releases nothing is closed here.
        if (Build.VERSION.SDK_INT >= 27) {
            channel.close();
        }
    }

    public final void syncPeers(WifiP2pGroup group) {
        if (closed) {
            return;
        }
        DispatchTask2 sink = this.sink;
        HashSet<String> known = peerAddresses;
        // With no group owned by this device, every known peer is forgotten and a peer made of
        // empty strings, port 0 and false is sent.
        if (group == null || !group.isGroupOwner()) {
            known.clear();
            MiracastReceiver miracastReceiver = ((ReceiverPlayerActivity) sink.owner).miracast;
            if (miracastReceiver != null) {
                miracastReceiver.p2pPeer("", "", 0, false);
            }
            return;
        }
        HashSet<String> current = new HashSet<>();
        Iterator<WifiP2pDevice> iterator = group.getClientList().iterator();
        while (iterator.hasNext()) {
            WifiP2pDevice peer = iterator.next();
            String address = peer.deviceAddress;
            current.add(address);
            // add returns true only for an address that is not yet known, so each client is
            // reported once for as long as it stays in the group.
            if (known.add(address)) {
                // Default control port, replaced only by a positive port read from the hidden
                // wfdInfo field; any reflection failure keeps this default.
                int port = 7236;
                try {
                    Object wfd = WifiP2pDevice.class.getField("wfdInfo").get(peer);
                    if (wfd != null) {
                        int value = (Integer) wfd.getClass()
                                .getMethod("getControlPort").invoke(wfd);
                        if (value > 0) {
                            port = value;
                        }
                    }
                } catch (ReflectiveOperationException ignored) {
                }
                String interfaceName = group.getInterface();
                // Counts the whole client list, so when two clients are first seen in the same
                // update, both are announced with false.
                boolean singleClient = group.getClientList().size() == 1;
                // known is updated even when miracast is null, so a peer seen at that time is not
                // announced later.
                MiracastReceiver miracastReceiver = ((ReceiverPlayerActivity) sink.owner).miracast;
                if (miracastReceiver != null) {
                    miracastReceiver.p2pPeer(address, interfaceName, port, singleClient);
                }
            }
        }
        // Drops clients that left, so a client that rejoins is announced again. Example: known {A}
        // with clients [A, B] announces only B; a later client list [B] announces nothing and
        // leaves known as {B}.
        known.retainAll(current);
        if (current.isEmpty()) {
            MiracastReceiver miracastReceiver = ((ReceiverPlayerActivity) sink.owner).miracast;
            if (miracastReceiver != null) {
                miracastReceiver.p2pPeer("", "", 0, false);
            }
        }
    }

    public final void requestGroupInfo() {
        if (closed) {
            return;
        }
        try {
            // The result goes to a P2pGroupInfoListener; a SecurityException is only logged.
            manager.requestGroupInfo(channel, new P2pGroupInfoListener(this, 0));
        } catch (SecurityException e) {
            Log.w("MiracastReceiver", "P2P discovery denied", e);
        }
    }

    public final void removeGroup() {
        if (!groupActive) {
            return;
        }
        // Cleared before the request, so a later call does not retry a failed or denied removal;
        // the null listener ignores the outcome.
        groupActive = false;
        try {
            manager.removeGroup(channel, null);
        } catch (SecurityException e) {
            Log.w("MiracastReceiver", "P2P cleanup denied", e);
        }
    }
}
