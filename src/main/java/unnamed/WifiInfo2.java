package unnamed;

/** What the phone needs to join the car network: its own address, the network and the control port. */
public final class WifiInfo2 {
    public final String phoneIp;
    public final String ssid;
    public final String password;
    public final String bssid;
    public final String carIp;
    public final int frequency;
    public final int port;

    public WifiInfo2(String phoneIp, String ssid, String password, String bssid, String carIp, int frequency, int port) {
        this.phoneIp = phoneIp;
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.carIp = carIp;
        this.frequency = frequency;
        this.port = port;
    }

    @Override
    public String toString() {
        return "WifiInfo(" + ssid + ", " + frequency + " MHz, " + carIp + ":" + port + ")";
    }
}
