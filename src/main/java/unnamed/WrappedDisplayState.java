/*
 * Wraps a non-null DisplayState as a QueueItem. getClass rejects null, and toString delegates to
 * the wrapped state.
 */
package unnamed;

public final class WrappedDisplayState implements QueueItem {
    public final DisplayState delegate;

    public WrappedDisplayState(DisplayState value) {
        value.getClass();
        this.delegate = value;
    }

    public String toString() {
        return this.delegate.toString();
    }
}
