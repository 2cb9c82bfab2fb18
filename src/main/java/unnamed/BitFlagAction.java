/*
 * Each operation edits the shared FlagState bits of its target and then always calls
 * target.update.
 */
package unnamed;

/** Action that sets or clears mask bits in a 16-bit flag word. */
public final class BitFlagAction implements Action {
    public final FlagTarget target;

    public final int mask;

    public BitFlagAction(FlagTarget target, int mask) {
        this.target = target;
        this.mask = mask;
    }

    @Override
    public final void set() {
        FlagState s = target.flagState;
        s.bits |= mask;
        target.update();
    }

    @Override
    public final void clear() {
        FlagState s = target.flagState;
        // The cast keeps the result in 16-bit short range after the int-width AND.
        s.bits = (short)(s.bits & ~mask);
        target.update();
    }

    @Override
    public final void commit() {
        FlagState s = target.flagState;
        // Writes the bits back unchanged, so commit only triggers update.
        s.bits = (short)s.bits;
        target.update();
    }
}
