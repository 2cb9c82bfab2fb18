package unnamed;

/** The route an audio usage plays on. */
public enum AudioCategory {
    MEDIA,
    NAVIGATION,
    CALL,
    RINGTONE,
    VOICE
}
