/*
 * Event holding two fixed int values.
 */
package unnamed;

public final class IntPair extends NetEvent {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
