/*
 * Two shared CodecSupport instances, first and second, both constructed with the value 27 at class
 * initialization.
 */
package unnamed;

public final class CurveConstant extends CodecSupport {
    public static final CurveConstant first;
    public static final CurveConstant second;

    public CurveConstant(int value) {
        super(value);
    }

    static {
        first = new CurveConstant(27);
        second = new CurveConstant(27);
    }
}
