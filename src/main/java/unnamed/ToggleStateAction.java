/*
 * Writes to one of two integer slots in the owner's state and then calls the owner's update; mode
 * picks the slot. reset writes 0, invalidate writes -1 and refresh changes nothing.
 */
package unnamed;

public final class ToggleStateAction implements ToggleState {

    public final int mode;

    public final ToggleOwner owner;

    public ToggleStateAction(ToggleOwner toggleOwner, int i) {
        this.mode = i;
        this.owner = toggleOwner;
    }

    // Mode 0 resets the first slot, any other mode the second one.
    @Override
    public final void reset() {
        int mode = this.mode;
        ToggleOwner toggleOwner = this.owner;
        switch (mode) {
            case 0:
                toggleOwner.state.first = 0;
                // Each write is followed by update, so calling reset twice triggers two updates
                // even though the second write leaves the value unchanged.
                toggleOwner.update();
                return;
            default:
                toggleOwner.state.second = 0;
                toggleOwner.update();
                return;
        }
    }

    /**
     * Writes -1, which is distinct from the 0 written by reset, to the slot chosen by mode, then
     * calls update.
     */
    @Override
    public final void invalidate() {
        int mode = this.mode;
        ToggleOwner toggleOwner = this.owner;
        switch (mode) {
            case 0:
                toggleOwner.state.first = -1;
                toggleOwner.update();
                return;
            default:
                toggleOwner.state.second = -1;
                toggleOwner.update();
                return;
        }
    }

    @Override
    public final void refresh() {
        int mode = this.mode;
    }

    private final void noOpFirst() {
    }

    private final void noOpSecond() {
    }
}
