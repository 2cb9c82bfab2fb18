package unnamed;

/** How the phone authenticates: first pairing with the shown PIN, or reconnect with a stored trust. */
public enum PairingMode {
    PIN_PAIRING,
    TRUSTED_RECONNECT
}
