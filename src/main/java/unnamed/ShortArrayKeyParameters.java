/*
 * Holds key material as mutable three-dimensional short arrays plus a byte seed, all null until
 * assigned from outside. The constructor only forwards its arguments to the superclass.
 */
package unnamed;

public final class ShortArrayKeyParameters extends v8 {
    public short[][][] matrix;
    public byte[] seed;
    public short[][][] t0;
    public short[][][] t1;
    public short[][][] secretS1;
    public short[][][] secretS2;
    public short[][][] hint;

    public ShortArrayKeyParameters(boolean isPrivate, yq0 params) {
        super(isPrivate, params);
    }
}
