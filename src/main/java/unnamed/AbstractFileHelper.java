/*
 * Abstract ECFieldPoint subclass that only passes a message type up to its parent constructor.
 */
package unnamed;

public abstract class AbstractFileHelper extends ECFieldPoint {

    public AbstractFileHelper(int messageType) {
        super(messageType);
    }
}
