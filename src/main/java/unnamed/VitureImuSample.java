package unnamed;

/**
 * A raw IMU report (frames 775 and 777): two vectors, a third on 777 only, temperature and two
 * sample times in ns.
 */
public final class VitureImuSample {
    public final float[] first;
    public final float[] second;
    public final float[] third;
    public final float temperature;
    public final long firstTimeNs;
    public final long secondTimeNs;

    public VitureImuSample(float[] first, float[] second, float[] third, float temperature, long firstTimeNs,
            long secondTimeNs) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.temperature = temperature;
        this.firstTimeNs = firstTimeNs;
        this.secondTimeNs = secondTimeNs;
    }
}
