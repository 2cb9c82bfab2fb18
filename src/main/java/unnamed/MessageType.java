package unnamed;

/** Whether a speaker control record is a request or a reply. */
public enum MessageType {
    REQUEST,
    RESPONSE
}
