/*
 * Gives a description of a NamedItem and decides whether two items count as the same.
 */
package unnamed;

public interface NameResolver {
    String describe(NamedItem item);

    boolean isSame(NamedItem a, NamedItem b);
}
