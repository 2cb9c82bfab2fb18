/*
 * Immutable control payload with a single boolean, which toString renders as
 * KeepAlivePeriodChanged(extended=true) or false.
 */
package unnamed;

public final class KeepAlivePeriodChanged extends ControlPayload {
    public final boolean extended;

    public KeepAlivePeriodChanged(boolean extended) {
        this.extended = extended;
    }

    @Override
    public final String toString() {
        return "KeepAlivePeriodChanged(extended=" + this.extended + ')';
    }
}
