/*
 * A BaseBlock carrying a byte array and an int index, both set by callers.
 */
package unnamed;

public final class FrameBuffer2 extends BaseBlock {

    public int index;

    public byte[] data;

    public FrameBuffer2(boolean flag) {
        super(flag);
    }
}
