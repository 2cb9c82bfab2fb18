package unnamed;

/** One incoming auth step: its type, and whether the peer enables (true) or ends (false) it. */
public final class StepRequest {
    public final StepType type;
    public final boolean enabled;

    public StepRequest(StepType type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "Step(" + type + ", " + enabled + ")";
    }
}
