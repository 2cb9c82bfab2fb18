/*
 * Describes a Falcon parameter set by a name and logN; the two predefined sets use logN 9 and 10.
 */
package unnamed;

/**
 * The Falcon cryptosystem parameter set.
 */
public final class FalconParams implements ParameterSpec {
    public static final FalconParams FALCON_512 = new FalconParams("falcon-512", 9);

    public static final FalconParams FALCON_1024 = new FalconParams("falcon-1024", 10);

    public final String name;
    public final int logN;

    public FalconParams(String name, int logN) {
        // Only logN from 1 to 10 is accepted.
        if (logN < 1 || logN > 10) {
            Logger2.requireFailed("Log N degree should be between 1 and 10");
            throw null;
        }
        this.name = name;
        this.logN = logN;
    }
}
