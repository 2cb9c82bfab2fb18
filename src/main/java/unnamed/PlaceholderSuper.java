/*
 * Final subclass of BaseCollection that declares no members of its own.
 */
package unnamed;

public final class PlaceholderSuper extends BaseCollection {
}
