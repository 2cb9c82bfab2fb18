/*
 * ServiceException subtype that carries only a message string, passed straight to the superclass.
 */
package unnamed;

public class MessageException extends ServiceException {
    public MessageException(String str) {
        super(str);
    }
}
