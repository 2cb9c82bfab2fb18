/*
 * Defines three fixed parameter sets as shared constants; each pairs a lowercase name with an
 * integer code, and the constructor also passes that code to a new ArDeviceHelper.
 */
package unnamed;

public final class BikeVariant implements ParameterSpec {
    public final int code;
    public final String name;

    public BikeVariant(String name, int code) {
        this.name = name;
        this.code = code;
        new ArDeviceHelper(this.code);
    }

    public static final BikeVariant BIKE128 = new BikeVariant("bike128", 12323);
    public static final BikeVariant BIKE192 = new BikeVariant("bike192", 24659);
    public static final BikeVariant BIKE256 = new BikeVariant("bike256", 40973);
}
