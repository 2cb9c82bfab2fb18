package unnamed;

/** One output of the device-session (DMSDP) protocol for the receiver session to act on. */
public interface ProtocolItem {
}
