/*
 * Generates safe-prime pairs p = 2q + 1, and random squares modulo p that differ from 1. Random
 * values come from the n9 helpers.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public abstract class SafePrimeGenerator {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    public static BigInteger[] generateSafePrimePair(int i, int i2, SecureRandom secureRandom)
    {
        int i3 = i - 1;
        // Minimum NAF weight required of p, i >>> 2; for example 256 when i is 1024.
        int i4 = i >>> 2;
        while (true) {
            BigInteger half = n9.g(i3, 2, secureRandom);
            BigInteger bigInteger = half.shiftLeft(1).add(ONE);
            if (bigInteger.isProbablePrime(i2)) {
                // q is tested with two fewer rounds than p, and when i2 is 2 or less q is not
                // tested at all. Failing candidates loop again.
                if (i2 > 2 && !half.isProbablePrime(i2 - 2)) {
                    continue;
                } else if (ECFieldPoint.nafWeight(bigInteger) >= i4) {
                    return new BigInteger[]{bigInteger, half};
                }
            }
        }
    }

    public static BigInteger generateRandomResidue(BigInteger bigInteger, SecureRandom secureRandom) {
        BigInteger bigInteger2 = TWO;
        BigInteger subtract = bigInteger.subtract(bigInteger2);
        while (true) {
            // Squares a value from n9.f with bounds 2 and p - 2, modulo p. It retries while the
            // square equals 1.
            BigInteger modPow = n9.f(bigInteger2, subtract, secureRandom).modPow(bigInteger2, bigInteger);
            if (!modPow.equals(ONE)) {
                return modPow;
            }
        }
    }
}
