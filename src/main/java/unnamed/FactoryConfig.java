package unnamed;

/**
 * Factory configuration read from XREAL glasses: accelerometer bias and scale, the raw OV580
 * camera-bridge block and the factory JSON.
 */
public final class FactoryConfig {
    /** The sensors report in the factory frame. */
    public static final SpacePair spacePair = new SpacePair(CoordinateSpace.FACTORY, CoordinateSpace.FACTORY,
            CoordinateSpace.FACTORY);
    public final float[] bias;
    public final float[] scale;
    public final byte[] ov580Config;
    public final byte[] factoryJson;

    public FactoryConfig(float[] bias, float[] scale, byte[] ov580Config, byte[] factoryJson) {
        this.bias = bias;
        this.scale = scale;
        this.ov580Config = ov580Config;
        this.factoryJson = factoryJson;
    }
}
