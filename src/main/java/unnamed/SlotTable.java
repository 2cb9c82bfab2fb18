/*
 * Plain holder of a slot array, its count and a link to the next SlotNode, with no behavior of its
 * own.
 */
package unnamed;

public final class SlotTable {
    public SlotNode next;
    public int count;
    public Object[] slots;
}
