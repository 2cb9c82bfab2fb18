/*
 * Defines exactly two fixed instances, FIRST and SECOND, which add no state of their own.
 */
package unnamed;

public final class PairedSingletons extends SingletonBase {

    public static final PairedSingletons FIRST = new PairedSingletons();
    public static final PairedSingletons SECOND = new PairedSingletons();
}
