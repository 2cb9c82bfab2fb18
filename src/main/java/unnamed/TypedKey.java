/*
 * Marker subtype of java.security.Key that declares no further methods.
 */
package unnamed;

import java.security.Key;

public interface TypedKey extends Key {
}
