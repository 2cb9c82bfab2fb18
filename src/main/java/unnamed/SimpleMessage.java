/*
 * Message carrying only a text, handed unchanged to the MessageBase constructor.
 */
package unnamed;

public final class SimpleMessage extends MessageBase {
    public SimpleMessage(String message) {
        super(message);
    }
}
