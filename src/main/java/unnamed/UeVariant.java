/*
 * A Payload subclass that adds no members, so it differs from its parent only by type.
 */
package unnamed;

public final class UeVariant extends Payload {
}
