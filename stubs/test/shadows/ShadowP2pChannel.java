// Robolectric stand-in for a Wi-Fi Direct channel, whose real close needs the framework's async channel that the shadow manager never makes: records the close.
package shadows;

import com.nortevo.miracast.*;

import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WifiP2pManager.Channel.class)
public class ShadowP2pChannel {
    public boolean closed;

    @Implementation
    protected void close() {
        closed = true;
    }
}
