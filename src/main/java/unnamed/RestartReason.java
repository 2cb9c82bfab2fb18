package unnamed;

/** Result of the decoder stall check: nothing wrong, no output for input given, or no input buffers. */
public enum RestartReason {
    NONE,
    NO_OUTPUT,
    NO_INPUT
}
