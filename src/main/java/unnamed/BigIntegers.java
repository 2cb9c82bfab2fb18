package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/** BigInteger helpers of the signers, done by bcprov's BigIntegers. */
public final class BigIntegers {
    private BigIntegers() {}

    /** A uniformly random value of at most bitLength bits. */
    public static BigInteger createRandomBigInteger(int bitLength, SecureRandom random) {
        return org.bouncycastle.util.BigIntegers.createRandomBigInteger(bitLength, random);
    }

    /** x^-1 mod m for an odd modulus m, in constant time. */
    public static BigInteger modOddInverse(BigInteger m, BigInteger x) {
        return org.bouncycastle.util.BigIntegers.modOddInverse(m, x);
    }

    /** x^-1 mod m for an odd modulus m, for public values. */
    public static BigInteger modOddInverseVar(BigInteger m, BigInteger x) {
        return org.bouncycastle.util.BigIntegers.modOddInverseVar(m, x);
    }

    /** The byte count of the value's unsigned big-endian form. */
    public static int getUnsignedByteLength(BigInteger value) {
        return org.bouncycastle.util.BigIntegers.getUnsignedByteLength(value);
    }
}
