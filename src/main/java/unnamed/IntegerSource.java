/*
 * Gives a numeric value as both an int and a BigInteger.
 */
package unnamed;

import java.math.BigInteger;

public interface IntegerSource {
    int intValue();

    BigInteger bigValue();
}
