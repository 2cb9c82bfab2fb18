/*
 * Session event that carries a single Direction value as its action.
 */
package unnamed;

public final class ActionHolder extends SessionEvent {
    public final Direction action;

    public ActionHolder(Direction direction) {
        this.action = direction;
    }
}
