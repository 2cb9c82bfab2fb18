/*
 * Turns a Request into a Response through one method.
 */
package unnamed;

public interface Transformer {
    Response transform(Request request);
}
