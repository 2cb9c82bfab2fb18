package unnamed;

/** The auth ended without a key; reason says why. */
public final class TerminalState extends ProgressState {
    public final RadixChecker reason;

    public TerminalState(RadixChecker reason) {
        this.reason = reason;
    }
}
