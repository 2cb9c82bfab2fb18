package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.math.ec.WNafUtil;
import org.bouncycastle.util.BigIntegers;

/** Draws Diffie-Hellman private values. */
public final class DhKeyHelper {
    private DhKeyHelper() {}

    /**
     * A random x in [2, p - 2] whose NAF has at least a quarter of p's bit length in non-zero
     * digits, so a sparse, easily guessed exponent is never used.
     */
    public static BigInteger generatePrivate(DhGroup group, SecureRandom random) {
        BigInteger two = BigInteger.valueOf(2);
        BigInteger max = group.prime.subtract(two);
        int minWeight = max.bitLength() >>> 2;
        while (true) {
            BigInteger x = BigIntegers.createRandomInRange(two, max, random);
            if (WNafUtil.getNafWeight(x) >= minWeight) {
                return x;
            }
        }
    }
}
