package unnamed;

/**
 * The Wi-Fi Direct group once it is up: the owner's IPv4 address, network name, owner MAC,
 * passphrase, frequency, interface, where the MAC came from, the requested frequency and whether
 * the frequency came from the group itself.
 */
public final class Scanner {
    public final Object ownerAddress;
    public final String networkName;
    public final String ownerMac;
    public final String passphrase;
    public final int frequency;
    public final Object interfaceName;
    public final AddressSource source;
    public final Integer requestedFrequency;
    public final boolean frequencyFromGroup;

    public Scanner(String ownerAddress, String networkName, String ownerMac, String passphrase, int frequency,
            String interfaceName, AddressSource source, Integer requestedFrequency, boolean frequencyFromGroup) {
        this.ownerAddress = ownerAddress;
        this.networkName = networkName;
        this.ownerMac = ownerMac;
        this.passphrase = passphrase;
        this.frequency = frequency;
        this.interfaceName = interfaceName;
        this.source = source;
        this.requestedFrequency = requestedFrequency;
        this.frequencyFromGroup = frequencyFromGroup;
    }

    /** The network as the wireless session offers it to the phone. */
    public HotspotInfo toHotspot() {
        return new HotspotInfo(networkName, passphrase, ownerMac, (String) ownerAddress, frequency);
    }

    @Override
    public String toString() {
        return "Group(" + networkName + ", " + ownerAddress + ", " + frequency + " MHz)";
    }
}
