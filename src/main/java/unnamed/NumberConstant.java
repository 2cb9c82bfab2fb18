/*
 * Shared CodecSupport instance built with the value 27.
 */
package unnamed;

public final class NumberConstant extends CodecSupport {
    public static final NumberConstant INSTANCE = new NumberConstant(27);

    public NumberConstant(int value) {
        super(value);
    }
}
