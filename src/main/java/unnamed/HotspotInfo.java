package unnamed;

/** The car network once it is up: name, passphrase, owner MAC (bssid), car address and frequency. */
public final class HotspotInfo {
    public final String ssid;
    public final String password;
    public final String bssid;
    public final String ipAddress;
    public final int frequency;

    public HotspotInfo(String ssid, String password, String bssid, String ipAddress, int frequency) {
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.ipAddress = ipAddress;
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "Hotspot(" + ssid + ", " + ipAddress + ", " + frequency + " MHz)";
    }
}
