/*
 * An IllegalArgumentException that only passes its message upward.
 */
package unnamed;

public class InvalidInputException extends IllegalArgumentException {
    public InvalidInputException(String s) {
        super(s);
    }

}
