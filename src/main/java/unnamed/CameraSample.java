package unnamed;

/** One factory camera record: its time and a 3-vector. */
public final class CameraSample {
    public final float timestamp;
    public final float[] vector;

    public CameraSample(float timestamp, float[] vector) {
        this.timestamp = timestamp;
        this.vector = vector;
    }
}
