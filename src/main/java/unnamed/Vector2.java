/*
 * Keeps x, y and their Euclidean length together.
 */
package unnamed;

/** 2D vector that caches its length. */
public final class Vector2 {
    public float x;

    public float y;

    public double length;


    /**
     * Length is recomputed only here, so set(3, 4) gives 5, while writing x or y directly leaves
     * it stale.
     */
    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
        double sx = Math.pow(x, 2.0);
        double sy = Math.pow(y, 2.0);
        this.length = Math.sqrt(sy + sx);
    }

    public Vector2() {
        this.set(0.0f, 0.0f);
    }

    static {
        Vector2 v = new Vector2();
    }
}
