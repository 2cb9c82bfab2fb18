package unnamed;

/** A contact held in a MotionEvent pointer slot; index is the pointer id it keeps while down. */
public final class ItemSlot {
    public final int index;
    public NormalizedTouchEvent item;

    public ItemSlot(int index, NormalizedTouchEvent item) {
        this.index = index;
        this.item = item;
    }
}
