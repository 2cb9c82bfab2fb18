/*
 * Handles Wi-Fi Direct group info according to kind. Kind 0 treats target as a
 * WifiDirectController: an existing group is reported as in use, and when there is no group a new
 * one is created, with a random name and passphrase on API 29 and later. Any other kind passes the
 * group, which may be null, to a Transform.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class GroupInfoCallback implements WifiP2pManager.GroupInfoListener {
    /**
     * Selects the branch in onGroupInfoAvailable. target must match it: a WifiDirectController for
     * kind 0 and a Transform for any other kind, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        switch (kind) {
            case 0 -> {
                WifiDirectController target = (WifiDirectController) this.target;
                // A closed controller ignores the callback, so no group is created after it
                // closes.
                if (!target.closed)
                    if (group != null) target.messageDispatcher.handle("Wi-Fi Direct already in use");
                    else {
                        final WifiP2pManager mgr = target.manager;
                        final WifiP2pManager.Channel ch = target.channel;
                        // The same RemoveListener is passed to createGroup on both API paths.
                        final RemoveListener listener = new RemoveListener(0, target);

                        try {
                            if (Build.VERSION.SDK_INT >= 29) {
                                final Random random = new SecureRandom();
                                // Six random upper-case letters for the network name
                                final SteppedRange nameRange = new SteppedRange(1, 6, 1);
                                final ArrayList nameChars = new ArrayList<>(CollectionSizes.sizeOrDefault(nameRange, 10));
                                final Iterator nameIterator = nameRange.iterator();
                                while (((IntProgressionIterator) nameIterator).hasNext) {
                                    ((IntIterator) nameIterator).nextInt();
                                    // random.nextInt(26) + 65 covers 65..90, which are the code
                                    // points 'A' to 'Z'.
                                    nameChars.add(Character.valueOf((char) (random.nextInt(26) + 65)));
                                }
                                final String magic =
                                        CollectionUtils2.joinToString(nameChars, "", null, null, null, 62);
                                final String letters = "0123456789abcdef";

                                // Sixteen random hex digits for the passphrase
                                final SteppedRange passRange = new SteppedRange(1, 16, 1);
                                final ArrayList passChars = new ArrayList<>(CollectionSizes.sizeOrDefault(passRange, 10));
                                final Iterator passIterator = passRange.iterator();
                                while (((IntProgressionIterator) passIterator).hasNext) {
                                    ((IntIterator) passIterator).nextInt();
                                    // Each of the 16 hex digits carries 4 random bits, so the
                                    // passphrase holds 64 bits in total.
                                    passChars.add(Character.valueOf(letters.charAt(random.nextInt(16))));
                                }
                                final String pass =
                                        CollectionUtils2.joinToString(passChars, "", null, null, null, 62);

                                MediaUtils.prepareConfigBuilder();
                                final WifiP2pConfig.Builder builder = MediaUtils.newWifiP2pConfigBuilder();
                                // The name starts with "DIRECT-" and two characters, the form
                                // WifiP2pConfig.Builder accepts, and then the random letters
                                // follow.
                                final String net = "DIRECT-vs-" + magic;
                                final WifiP2pConfig config = builder.setNetworkName(net).setPassphrase(pass).build();
                                mgr.createGroup(ch, config, listener);
                            } else mgr.createGroup(ch, listener);
                        } catch (final SecurityException e) {
                            // A SecurityException from either createGroup call is reported through
                            // the dispatcher and does not propagate.
                            target.messageDispatcher.handle("Wi-Fi Direct permission denied");
                        }
                    }
            }
            default -> {
                final Transform target = (Transform) this.target;
                target.invoke(group);
            }
        }
    }

    public GroupInfoCallback(int kind, Object target) {
        super();
        this.kind = kind;

        this.target = target;
    }
}
