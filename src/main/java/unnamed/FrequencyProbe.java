package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import java.lang.reflect.Method;

/** Sets the Wi-Fi Direct listen and operating channel through the system's hidden call (Android 6-9). */
public final class FrequencyProbe {
    private FrequencyProbe() {
    }

    /** Returns null once the call is made (listener gets the answer), or why it cannot be made. */
    public static String applyChannel(WifiP2pManager manager, WifiP2pManager.Channel channel, int channelNumber,
            WifiP2pManager.ActionListener listener) {
        Method method;
        try {
            method = WifiP2pManager.class.getMethod("setWifiP2pChannels", WifiP2pManager.Channel.class, int.class,
                    int.class, WifiP2pManager.ActionListener.class);
        } catch (NoSuchMethodException e) {
            return "系统没有 setWifiP2pChannels";
        }
        try {
            method.invoke(manager, channel, 0, channelNumber, listener);
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            return P2pGroupCreator.describeError(cause);
        }
    }
}
