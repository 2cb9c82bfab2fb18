package unnamed;

/** Where speaker session events go: status lines and state changes for the session's handler. */
public interface SpeakerEventSink {
    void dispatchEvent(ECFieldPoint event);
}
