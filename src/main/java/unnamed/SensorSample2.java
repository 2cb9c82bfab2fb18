/*
 * Mutable 2D sample with a fixed index; hasSide is not set by the constructor, so it starts false.
 */
package unnamed;

public final class SensorSample2 {
    public final int index;
    public float x;
    public float y;
    public boolean hasSide;

    public SensorSample2(int index, float x, float y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }
}
