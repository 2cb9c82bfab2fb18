// Robolectric stand-in for the framework's Wi-Fi Display settings on WifiP2pManager, which ShadowWifiP2pManager leaves out: records the WFD info and accepts it.
package shadows;

import com.nortevo.miracast.*;

import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pWfdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class ShadowWfdP2pManager extends ShadowWifiP2pManager {
    /** Every WFD info handed to the framework, in order. */
    public static final List<WifiP2pWfdInfo> wfdInfos = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected void setWFDInfo(WifiP2pManager.Channel channel, WifiP2pWfdInfo info, WifiP2pManager.ActionListener listener) {
        wfdInfos.add(new WifiP2pWfdInfo(info));
        if (listener != null) listener.onSuccess();
    }
}
