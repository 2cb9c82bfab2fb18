package unnamed;

/** How the phone sends speaker audio. */
public enum AudioTransport {
    TCP,
    UDP
}
