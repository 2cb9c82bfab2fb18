/*
 * Immutable pairing of an owning Channel3 with an integer index.
 */
package unnamed;

public final class SlotRef extends RefBase {

    public final Channel3 owner;

    public final int index;

    public SlotRef(Channel3 owner, int index) {
        this.owner = owner;
        this.index = index;
    }
}
