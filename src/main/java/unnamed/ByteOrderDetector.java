package unnamed;

/**
 * Sums how smooth the audio is when read as little- or big-endian samples (evenEnergy /
 * oddEnergy, weighted by sample count) until one reading is clearly smoother; bytesPerSample is
 * the sample stride in channels.
 */
public final class ByteOrderDetector {
    public final int bytesPerSample;
    public double evenEnergy;
    public double oddEnergy;
    public long sampleCount;
    public ByteOrder2 state = ByteOrder2.UNDECIDED;

    public ByteOrderDetector(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }
}
