/*
 * BaseExtension subclass that adds no members; all of its behaviour is inherited.
 */
package unnamed;

public final class EmptyExtension extends BaseExtension {
}
