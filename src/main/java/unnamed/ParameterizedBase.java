/*
 * Base block that requires its CurveParams to be non-null.
 */
package unnamed;

public abstract class ParameterizedBase extends BaseBlock {
    public final CurveParams parameters;

    public ParameterizedBase(boolean omitTag, CurveParams curveParams) {
        super(omitTag);
        // A null is reported through Logger2.nullArgument, then throw null raises a
        // NullPointerException, so the object is never built without parameters.
        if (curveParams == null) {
            Logger2.nullArgument("'parameters' cannot be null");
            throw null;
        }
        parameters = curveParams;
    }
}
