package unnamed;

/** A raw calibration packet kept as evidence: its format label, message id and bytes. */
public final class EyeSample {
    public final String format;
    public final Integer messageId;
    public final byte[] data;

    public EyeSample(String format, Integer messageId, byte[] data) {
        this.format = format;
        this.messageId = messageId;
        this.data = data;
    }

    /** The same packet with other bytes. */
    public static EyeSample copyWithData(EyeSample sample, byte[] data) {
        return new EyeSample(sample.format, sample.messageId, data);
    }
}
