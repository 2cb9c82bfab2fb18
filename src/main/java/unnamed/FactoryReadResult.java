package unnamed;

/**
 * A factory image read from VITURE V1 glasses: its id, the image bytes (CRC-checked), their CRC32
 * and the header the image was announced with.
 */
public final class FactoryReadResult {
    public final int imageId;
    public final byte[] factoryBytes;
    public final long crc;
    public final byte[] header;

    public FactoryReadResult(int imageId, byte[] factoryBytes, long crc, byte[] header) {
        this.imageId = imageId;
        this.factoryBytes = factoryBytes;
        this.crc = crc;
        this.header = header;
    }

    /** The image as a factory calibration record; decoding its contents is left to the consumer. */
    public Calibration calibration() {
        return new Calibration(CalibrationSource.DEVICE_FACTORY, new SpacePair(7), null, null, null, null, null,
                null, null, null, null, false, null, factoryBytes, null, null, null, null, 0);
    }
}
