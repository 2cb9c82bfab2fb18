/*
 * Draws random BigIntegers for field parameters, retrying until a value has enough set bits.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public abstract class RandomFieldElements {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    public static BigInteger generateRandom(GenerationParams params,SecureRandom random) {
        // With a fixed bit length, the top bit is forced on and at least a quarter of the bits
        // must be set; for 256 bits that is 64.
        if (params.bitLength != 0) {
            int minWeight = params.bitLength >>> 2;
            for (;;) {
                BigInteger x = RandomIntegers.randomBits(params.bitLength, random).setBit(params.bitLength - 1);
                if (ECFieldPoint.bitCount(x) >= minWeight) {
                    return x;
                }
            }
        }else{
            BigInteger min = TWO;
            if (params.topBit != 0) {
                min = ONE.shiftLeft(params.topBit - 1);
            }
            // Otherwise the value lies between min and the bound minus 2, where min is 2 or
            // 2^(topBit-1); topBit 3 gives min 4. The bit-count floor is a quarter of the upper
            // limit's bit length.
            BigInteger p = params.explicitBound != null ? params.explicitBound : params.defaultBound;
            BigInteger max = p.subtract(TWO);
            int minWeight = max.bitLength() >>> 2;
            for (;;) {
                BigInteger x = RandomIntegers.randomRange(min, max, random);
                if (ECFieldPoint.bitCount(x) >= minWeight) {
                    return x;
                }
            }
        }

    }

}
