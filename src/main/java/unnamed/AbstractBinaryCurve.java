/*
 * Base for curves built over a BinaryField chosen from a characteristic. The constructor validates
 * the characteristic and reuses shared field objects for 2 and 3. A point is recovered from a
 * compressed x coordinate by solving y² = x³ + ax + b in that field and picking the root by its
 * low bit. Field elements are range-checked against the characteristic, and random elements come
 * from rejection-sampled scalars.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.util.BigIntegers;

public abstract class AbstractBinaryCurve extends Curve {
    public AbstractBinaryCurve(BigInteger characteristic) {
        super(fieldFor(characteristic));
    }

    /**
     * Rejects values below 2, either non-positive or with bitLength under 2. A bitLength under 3
     * leaves only 2 and 3, which map to shared constants; 5, for example, has bitLength 3 and gets
     * a new BinaryField.
     */
    private static BinaryField fieldFor(BigInteger characteristic) {
        int m = characteristic.bitLength();
        if (characteristic.signum() <= 0 || m < 2) {
            Logger2.illegalArgument("'characteristic' must be >= 2");
            throw null;
        }

        if (m < 3) {
            int intValue;
            if (characteristic.bitLength() > 31) {
                throw new ArithmeticException("BigInteger out of int range");
            }
            intValue = characteristic.intValue();
            if (intValue == 2) {
                return BinaryFieldConstants.gf2;
            }
            if (intValue == 3) {
                return BinaryFieldConstants.gf3;
            }
        }
        return new BinaryField(characteristic);
    }

    @Override
    public final ECPoint2 decompressPoint(int yBit, BigInteger x) {
        ECFieldPoint x2 = fromBigInteger(x);
        ECFieldPoint squared = x2.square();
        // Evaluates the right-hand side x³ + ax + b as (x² + a)·x + b.
        ECFieldPoint add = squared.add(coefficientA).multiply(x2).add(coefficientB);
        ECFieldPoint solve = add.sqrt();

        if (solve != null) {
            ECFieldPoint chosenSolve = solve;
            // Any yBit other than 1 asks for a root with bit zero clear, and the other root is
            // reached by negation.
            if (solve.testBitZero() != (yBit == 1)) {
                chosenSolve = solve.negate();
            }
            return createRawPoint(x2, chosenSolve);
        }

        Logger2.illegalArgument("Invalid point compression");
        return null;
    }

    @Override
    public final boolean isValidFieldElement(BigInteger fieldElement) {
        if (fieldElement != null) {
            if (fieldElement.signum() >= 0 && fieldElement.compareTo(field.getCharacteristic()) < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ECFieldPoint createRandomPoint(SecureRandom secureRandom) {
        BigInteger n = field.getCharacteristic();
        BigInteger s;
        // Retries until 1 ≤ s < n: for n = 11 the draws span 0..15, and 0 and 11..15 are drawn
        // again.
        while (true) {
            s = BigIntegers.createRandomBigInteger(n.bitLength(), secureRandom);
            if (s.signum() > 0 && s.compareTo(n) < 0) break;
        }
        ECFieldPoint first = fromBigInteger(s);
        while (true) {
            s = BigIntegers.createRandomBigInteger(n.bitLength(), secureRandom);
            if (s.signum() > 0 && s.compareTo(n) < 0) break;
        }
        return first.multiply(fromBigInteger(s));
    }
}
