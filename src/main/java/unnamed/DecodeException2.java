/*
 * Subtype of InvalidInputException that only forwards a message to its parent.
 */
package unnamed;

public class DecodeException2 extends InvalidInputException {
    public DecodeException2(String str) {
        super(str);
    }

}
