/*
 * Pairs a DataSource getter with a callback that receives an untyped value.
 */
package unnamed;

public interface Handle {
   DataSource getHandle();

   void accept(Object value);
}
