/*
 * Handles group info for a WifiDirectController. When this device owns a group that has an IPv4
 * address, a usable frequency and a passphrase, it sends the group's credentials to the phone as a
 * JSON message and starts a thread with a CarLink server socket bound on that address. A group
 * that is not ready leads to a delayed TaskRunnable2 while attempts remain. Otherwise, and also on
 * a send or bind failure, the error goes to the owner's messageDispatcher and the owner is closed.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.json.JSONObject;

public final class WifiDirectGroupListener implements WifiP2pManager.GroupInfoListener {
    public final WifiDirectController owner;
    public final int attempt;

    public WifiDirectGroupListener(WifiDirectController owner, int attempt) {
        this.owner = owner;
        this.attempt = attempt;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        try {
            Object lookupResult;
            String passphrase;
            WifiDirectController owner = this.owner;
            int attempt = this.attempt;
            if (!owner.closed) {
                Inet4Address ipv4Address = null;
                if (group != null) {
                    WifiP2pGroup ownedGroup = null;
                    // Only a group this device owns is used; for any other group no address is
                    // found, and the retry path follows.
                    if (group.isGroupOwner()) {
                        ownedGroup = group;
                    }
                    if (ownedGroup != null) {
                        try {
                            NetworkInterface byName = NetworkInterface.getByName(ownedGroup.getInterface());
                            if (byName != null) {
                                Enumeration<InetAddress> inetAddresses = byName.getInetAddresses();
                                if (inetAddresses != null) {
                                    ArrayList<InetAddress> addresses = Collections.list(inetAddresses);
                                    ArrayList<Inet4Address> ipv4Addresses = new ArrayList<>();
                                    for (InetAddress element : addresses) {
                                        if (element instanceof Inet4Address) {
                                            ipv4Addresses.add((Inet4Address) element);
                                        }
                                    }
                                    // Takes the first IPv4 address of the group interface; an
                                    // interface that has only IPv6 addresses counts as not ready.
                                    lookupResult = ipv4Addresses.isEmpty() ? null : ipv4Addresses.get(0);
                                } else {
                                    lookupResult = null;
                                }
                            } else {
                                lookupResult = null;
                            }
                        } catch (Throwable error) {
                            lookupResult = new Failure(error);
                        }
                        if ((lookupResult instanceof Failure) == false) {
                            ipv4Address = (Inet4Address) lookupResult;
                        }
                    }
                }
                Inet4Address address = ipv4Address;
                // Before API 29 the group frequency is not available; 0 is sent instead
                Integer availableGroupFrequency = null;
                if (Build.VERSION.SDK_INT >= 29) {
                    if (group != null) {
                        int frequency = group.getFrequency();
                        // On API 29 and later, a frequency of 0 or less leaves this null, which
                        // means the group is not ready yet.
                        if (frequency > 0) {
                            availableGroupFrequency = frequency;
                        }
                    }
                } else {
                    availableGroupFrequency = 0;
                }
                // Proceeds only when the group, the address, the frequency and a non-blank
                // passphrase are all present; if any one is missing, control falls through to the
                // retry logic.
                if (group != null && address != null && availableGroupFrequency != null && (passphrase = group.getPassphrase()) != null && !passphrase.isBlank()) {
                    // Carries a fixed display name together with the group's SSID and passphrase.
                    final JSONObject p = new JSONObject().put("name", "BiggerDroid TV").put("ssid", group.getNetworkName()).put("psk", group.getPassphrase());
                    WifiP2pDevice ownerDevice = group.getOwner();
                    String deviceAddress = ownerDevice == null ? null : ownerDevice.deviceAddress;
                    // A fixed fallback MAC string is sent when the owner device or its address is
                    // missing.
                    if (deviceAddress == null) {
                        deviceAddress = "02:00:00:00:00:00";
                    }
                    JSONObject endpointMessage = p.put("mac", deviceAddress).put("freq", availableGroupFrequency.intValue()).put("port", 0).put("type", 1001);
                    EventDispatcher messageDispatcher = owner.messageDispatcher;
                    // Stored on the owner before binding, so the owner holds the socket even if
                    // binding fails.
                    ServerSocket carLinkSocket = new ServerSocket();
                    owner.carLinkSocket = carLinkSocket;
                    try {
                        // Binds only to the group's IPv4 address, on fixed port 57209 with a
                        // backlog of 1.
                        carLinkSocket.bind(new InetSocketAddress(address, 57209), 1);
                        // accept calls on this socket time out after 20 seconds.
                        carLinkSocket.setSoTimeout(20000);
                        // The message is sent before the thread starts; a false result reports the
                        // error and closes the owner.
                        if (!((Boolean) owner.phoneSender.transform(endpointMessage)).booleanValue()) {
                            messageDispatcher.handle("Could not send Wi-Fi Direct group to the phone");
                            owner.close();
                            return;
                        }
                        Log.i("CarlinkReceiver", "Sent Wi-Fi Direct group (1001); waiting for phone");
                        // The named thread receives the owner and the bound socket; this callback
                        // returns without waiting for it.
                        new Thread(new DispatchTask3(9, owner, carLinkSocket), "carlink-wifi-direct").start();
                        return;
                    } catch (IOException e) {
                        messageDispatcher.handle("Could not bind the CarLink listener to Wi-Fi Direct");
                        owner.close();
                        return;
                    }
                }
                // With attempt 2 or more, a TaskRunnable2 that carries this attempt is posted
                // after 250 ms; with 1 or less, the missing interface is reported and the owner is
                // closed.
                if (attempt > 1) {
                    owner.handler.postDelayed(new TaskRunnable2(owner, attempt, 3), 250);
                } else {
                    owner.messageDispatcher.handle("Wi-Fi Direct group has no ready IPv4 interface");
                    owner.close();
                }
            }
            return;
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this throw only satisfies the compiler.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (socket creation, JSON) unchanged, as the listener cannot declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
