package unnamed;

/** A 3-vector at a time, in display space. */
public final class TimedVector {
    public final float time;
    public final float[] vector;

    public TimedVector(float time, float[] vector) {
        this.time = time;
        this.vector = vector;
    }
}
