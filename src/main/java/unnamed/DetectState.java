package unnamed;

/** The splitter first detects the framing, then streams frames; RAW passes bytes on unsplit. */
public enum DetectState {
    DETECTING,
    STREAMING,
    RAW
}
