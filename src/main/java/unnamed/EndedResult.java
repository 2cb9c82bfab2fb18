/*
 * Session event marking an end; it carries the reason, which toString renders as Ended(reason).
 */
package unnamed;

public final class EndedResult extends SessionEvent {
    public final AbstractError endReason;

    public EndedResult(final AbstractError endReason) {
        this.endReason = endReason;
    }

    @Override
    public String toString() {
        return "Ended(" + endReason + ")";
    }
}
