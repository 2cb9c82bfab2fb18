/*
 * Defines three shared parameter-set constants, each created once in the static initializer and
 * distinguished by its name field.
 */
package unnamed;

public final class HqcParameters implements ParameterSpec {
    public static final HqcParameters HQC_128;
    public static final HqcParameters HQC_192;
    public static final HqcParameters HQC_256;
    public final String name;

    static {
        HQC_128 = new HqcParameters("hqc-128", 384);
        HQC_192 = new HqcParameters("hqc-192", 640);
        HQC_256 = new HqcParameters("hqc-256", 640);
    }

    public HqcParameters(String name, int size) {
        this.name = name;
        Math.ceil(size / 128);
    }
}
