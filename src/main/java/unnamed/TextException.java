/*
 * Exception that passes its detail text straight to BaseTextException.
 */
package unnamed;

public final class TextException extends BaseTextException {
    public TextException(String detail) {
        super(detail);
    }
}
