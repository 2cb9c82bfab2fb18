/*
 * Holds the CryptoHelper given at construction in an unchangeable delegate field.
 */
package unnamed;

public final class ForwardingSink extends MathUtils {
    public final CryptoHelper delegate;

    public ForwardingSink(CryptoHelper sink) {
        this.delegate = sink;
    }
}
