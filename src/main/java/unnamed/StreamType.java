package unnamed;

/** Device-session streams; ReceiverSession and the DMSDP session route by ordinal. */
public enum StreamType {
    SESSION,
    CONTROL,
    VIDEO,
    REMOTE_CONTROL,
    AUDIO,
    MIC
}
