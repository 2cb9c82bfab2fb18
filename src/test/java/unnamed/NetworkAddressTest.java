package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.InetAddress;

import org.junit.Test;

/** Interface addresses are compared to see whether the network changed. */
public final class NetworkAddressTest {
    @Test
    public void equalOnlyWhenNameScopeAndBothAddressesMatch() throws Exception {
        InetAddress a = InetAddress.getByName("127.0.0.1");
        InetAddress b = InetAddress.getByName("127.0.0.2");
        NetworkAddress base = new NetworkAddress("wlan0", a, null, 0);
        assertEquals(base, new NetworkAddress("wlan0", a, null, 0));
        assertEquals(base.hashCode(), new NetworkAddress("wlan0", a, null, 0).hashCode());
        assertNotEquals(base, new NetworkAddress("wlan0", b, null, 0));
        assertNotEquals(base, new NetworkAddress("wlan0", null, null, 0));
        assertNotEquals(base, new NetworkAddress("wlan0", a, null, 3));
        assertNotEquals(base, new NetworkAddress("eth0", a, null, 0));
    }
}
