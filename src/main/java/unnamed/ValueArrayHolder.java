/*
 * A mutable ValueHolder that exposes an array of ValueItem.
 */
package unnamed;

public final class ValueArrayHolder implements ValueHolder {
   public ValueItem[] items;
}
