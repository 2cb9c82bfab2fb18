/*
 * Command carrying one Frame in an immutable field.
 */
package unnamed;

public final class WrappedValue2 extends Command {
    public final Frame wrappedValue;
    public WrappedValue2 (final Frame wrappedValue) {
        this.wrappedValue = wrappedValue;
    }
}
