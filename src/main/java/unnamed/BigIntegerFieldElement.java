/*
 * Does arithmetic on residues modulo a fixed modulus with BigInteger, using immutable elements:
 * every operation returns a new element carrying the same modulus and reductionTerm. Operands are
 * expected to lie in [0, modulus) already, because add, subtract and addOne correct their result
 * with at most one subtraction or addition. Products go through reduce, which either folds high
 * bits back using reductionTerm or falls back to BigInteger.mod. The combined forms reduce the
 * full unreduced sum once, and sqrt picks one of three algorithms from the low bits of an odd
 * modulus.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Random;
import org.bouncycastle.util.BigIntegers;

/**
 * Equality and hashing use only modulus and value, so two elements that differ only in
 * reductionTerm are equal.
 */
public final class BigIntegerFieldElement extends AbstractFileHelper {
    
    public final BigInteger modulus;
    /**
     * May be null, which makes reduce use BigInteger.mod. When it is set, reduce is correct only
     * if 2 raised to the modulus's bit length is congruent to this term modulo the modulus, as for
     * a modulus of the form 2^k - u.
     */
    public final BigInteger reductionTerm;
    public final BigInteger value;
    
    public BigIntegerFieldElement(BigInteger modulus, BigInteger reductionTerm, BigInteger value) {
        super(14);
        this.modulus = modulus;
        this.reductionTerm = reductionTerm;
        this.value = value;
    }
    
    @Override
    public final PrefsUtil add2(PrefsUtil other) {
        BigInteger sum = this.value.add(other.getValue());
        // One subtraction is enough because both values are below the modulus: with modulus 7, 5 +
        // 4 = 9 becomes 2.
        if (sum.compareTo(this.modulus) >= 0) {
            sum = sum.subtract(this.modulus);
        }
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, sum);
    }
    
    @Override
    public final PrefsUtil subtract2(PrefsUtil other) {
        BigInteger diff = this.value.subtract(other.getValue());
        // With modulus 7, 2 - 5 = -3 becomes 4.
        if (diff.signum() < 0) {
            diff = diff.add(this.modulus);
        }
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, diff);
    }
    
    @Override
    public final PrefsUtil addOne() {
        BigInteger val = this.value.add(BigConstants.ONE);
        // Only equality needs checking, because value + 1 can reach the modulus but never exceed
        // it: with modulus 7, 6 + 1 wraps to 0.
        if (val.compareTo(this.modulus) == 0) {
            val = BigConstants.ZERO;
        }
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, val);
    }
    
    @Override
    public final BigInteger getValue() {
        return this.value;
    }
    
    @Override
    public final PrefsUtil multiply(PrefsUtil other) {
        // Every product in this class ends in reduce, directly or through multiplyReduce.
        BigInteger prod = multiplyReduce(this.value, other.getValue());
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, prod);
    }
    
    public final BigInteger multiplyReduce(BigInteger a, BigInteger b) {
        BigInteger prod = a.multiply(b);
        return reduce(prod);
    }
    
    @Override
    public final PrefsUtil multiplyMinusProduct(PrefsUtil p, PrefsUtil q, PrefsUtil r) {
        BigInteger m = p.getValue();
        BigInteger n = q.getValue();
        BigInteger o = r.getValue();
        BigInteger prod1 = this.value.multiply(m);
        BigInteger prod2 = n.multiply(o);
        // Multiplies and subtracts before a single reduction; the difference may be negative,
        // which reduce handles.
        BigInteger val = reduce(prod1.subtract(prod2));
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, val);
    }
    
    // With a reduction term, the high bits above the modulus length are folded back in before the final subtractions.
    public final BigInteger reduce(BigInteger prod) {
        BigInteger mod = this.modulus;
        BigInteger u = this.reductionTerm;
        if (u != null) {
            // The folding works on magnitudes, so a negative input is reduced as its absolute
            // value and mirrored back at the end.
            boolean negative = prod.signum() < 0;
            if (negative) {
                prod = prod.abs();
            }
            int mBitLength = mod.bitLength();
            boolean uIsOne = u.equals(BigConstants.ONE);
            BigInteger c0, c1;
            // Writes prod as c1 * 2^k + c0, where k is the modulus bit length, and replaces 2^k by
            // u. With modulus 13 (k = 4) and u = 3, 100 gives c1 = 6 and c0 = 4, so 6 * 3 + 4 =
            // 22, which has 5 bits and ends the loop.
            while (prod.bitLength() > mBitLength + 1) {
                c1 = prod.shiftRight(mBitLength);
                c0 = prod.subtract(c1.shiftLeft(mBitLength));
                if (!uIsOne) {
                    c1 = c1.multiply(u);
                }
                prod = c1.add(c0);
            }
            // Finishes the example: 22 - 13 = 9, which equals 100 mod 13.
            while (prod.compareTo(mod) >= 0) {
                prod = prod.subtract(mod);
            }
            // Zero is kept as is so the result does not become the modulus itself.
            if (negative && prod.signum() != 0) {
                prod = mod.subtract(prod);
            }
            return prod;
        }
        // BigInteger.mod returns a value in [0, modulus), also for negative products.
        return prod.mod(mod);
    }
    
    @Override
    public final PrefsUtil multiplyPlusProduct(PrefsUtil p, PrefsUtil q, PrefsUtil r) {
        BigInteger m = p.getValue();
        BigInteger n = q.getValue();
        BigInteger o = r.getValue();
        BigInteger prod1 = this.value.multiply(m);
        BigInteger prod2 = n.multiply(o);
        // Same as multiplyMinusProduct but adds the two products, so the input to reduce can
        // approach twice the modulus squared.
        BigInteger val = reduce(prod1.add(prod2));
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, val);
    }
    
    @Override
    public final PrefsUtil negate() {
        if (this.value.signum() == 0) {
            // Zero is its own negation, and returning this avoids producing the modulus itself,
            // which lies outside the range.
            return this;
        }
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, this.modulus.subtract(this.value));
    }
    
    @Override
    public final PrefsUtil divide(PrefsUtil other) {
        BigInteger mod = this.modulus;
        BigInteger otherVal = other.getValue();
        // The Bouncy Castle modInverse takes the modulus first; the quotient is this value times
        // the inverse of the divisor.
        BigInteger inv = BigIntegers.modInverse(mod, otherVal);
        BigInteger prod = multiplyReduce(this.value, inv);
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, prod);
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BigIntegerFieldElement)) {
            return false;
        }
        BigIntegerFieldElement other = (BigIntegerFieldElement) obj;
        return this.modulus.equals(other.modulus) && this.value.equals(other.value);
    }
    
    @Override
    public final int hashCode() {
        // XOR of the same two fields that equals compares, so equal elements hash alike.
        return this.modulus.hashCode() ^ this.value.hashCode();
    }
    
    @Override
    public final int bitLength() {
        // Reports the size of the modulus, not of this value.
        return this.modulus.bitLength();
    }
    
    @Override
    public final PrefsUtil sqrt() {
        // 0 and 1 are their own square roots and are returned unchanged; null means no root was
        // found.
        if (!isZero() && !isOne()) {
            BigInteger p = this.modulus;
            if (p.testBit(0)) {
                // Modulus congruent to 3 mod 4: the candidate is value^((p >> 2) + 1), which is
                // value^((p + 1) / 4). Squaring it back separates squares from non-squares, and
                // non-squares get null.
                if (p.testBit(1)) {
                    BigInteger e = p.shiftRight(2).add(BigConstants.ONE);
                    BigIntegerFieldElement el = new BigIntegerFieldElement(p, this.reductionTerm, this.value.modPow(e, p));
                    if (el.square().equals(this)) {
                        return el;
                    } else {
                        return null;
                    }
                } else if (p.testBit(2)) {
                    // Modulus congruent to 5 mod 8: t1 = value^((p - 5) / 8), t2 = value^((p + 3)
                    // / 8) and t3 = value^((p - 1) / 4), which is 1 or -1 for a square.
                    BigInteger t1 = this.value.modPow(p.shiftRight(3), p);
                    BigInteger t2 = multiplyReduce(t1, this.value);
                    BigInteger t3 = multiplyReduce(t2, t1);
                    // When t3 is 1, t2 already squares to the value.
                    if (t3.equals(BigConstants.ONE)) {
                        BigIntegerFieldElement el = new BigIntegerFieldElement(p, this.reductionTerm, t2);
                        if (el.square().equals(this)) {
                            return el;
                        } else {
                            return null;
                        }
                    } else {
                        // Otherwise t2 is multiplied by 2^((p - 1) / 4), which squares to -1 for a
                        // prime of this form, and the result is still checked by squaring.
                        BigInteger b = BigConstants.TWO;
                        b = b.modPow(p.shiftRight(2), p);
                        b = multiplyReduce(b, t2);
                        BigIntegerFieldElement el = new BigIntegerFieldElement(p, this.reductionTerm, b);
                        if (el.square().equals(this)) {
                            return el;
                        } else {
                            return null;
                        }
                    }
                } else {
                    // Remaining odd moduli, congruent to 1 mod 8: Euler's criterion value^((p - 1)
                    // / 2) must be 1, otherwise the value is not a square and the method returns
                    // null.
                    BigInteger halfP = p.shiftRight(1);
                    BigInteger eulerRoot = this.value.modPow(halfP, p);
                    if (eulerRoot.equals(BigConstants.ONE)) {
                        BigInteger de = this.value.shiftLeft(1);
                        if (de.compareTo(p) >= 0) {
                            de = de.subtract(p);
                        }
                        // de is 2 * value and n0 is 4 * value modulo p, each kept in range by one
                        // conditional subtraction.
                        BigInteger n0 = de.shiftLeft(1);
                        if (n0.compareTo(p) >= 0) {
                            n0 = n0.subtract(p);
                        }
                        // t = (p + 1) / 2 is the index whose bits drive the Lucas sequence steps
                        // below.
                        BigInteger t = halfP.add(BigConstants.ONE);
                        BigInteger pMinusOne = p.subtract(BigConstants.ONE);
                        Random random = new Random();
                        // search for a candidate whose Lucas sequence yields the root
                        while (true) {
                            // Draws a random k below p until k^2 - 4 * value is a non-residue,
                            // which Euler's criterion shows as p - 1; draws of p or more are
                            // simply retried.
                            BigInteger k = new BigInteger(p.bitLength(), random);
                            if (k.compareTo(p) < 0 && reduce(k.multiply(k).subtract(n0)).modPow(halfP, p).equals(pMinusOne)) {
                                int m = t.bitLength();
                                int lowestSetBit = t.getLowestSetBit();
                                BigInteger U = BigConstants.ONE;
                                BigInteger V = U;
                                BigInteger Qk = V;
                                BigInteger temp = BigConstants.TWO;
                                BigInteger vh = k;
                                // Walks the bits of t from the top down to just above its lowest
                                // set bit, updating the sequence values and the power Qk; the
                                // trailing zero bits are handled by the doubling loop after it.
                                for (int i = m - 1; i >= lowestSetBit + 1; --i) {
                                    Qk = multiplyReduce(Qk, U);
                                    if (t.testBit(i)) {
                                        U = multiplyReduce(Qk, this.value);
                                        V = multiplyReduce(V, vh);
                                        temp = reduce(vh.multiply(temp).subtract(k.multiply(Qk)));
                                        vh = reduce(vh.multiply(vh).subtract(U.shiftLeft(1)));
                                    } else {
                                        U = Qk;
                                        V = reduce(V.multiply(temp).subtract(Qk));
                                        vh = reduce(vh.multiply(temp).subtract(k.multiply(Qk)));
                                        temp = reduce(temp.multiply(temp).subtract(Qk.shiftLeft(1)));
                                    }
                                }
                                Qk = multiplyReduce(Qk, U);
                                U = multiplyReduce(Qk, this.value);
                                V = reduce(V.multiply(temp).subtract(Qk));
                                temp = reduce(vh.multiply(temp).subtract(k.multiply(Qk)));
                                Qk = reduce(Qk.multiply(U));
                                // Each pass doubles the index once, one pass for each trailing
                                // zero bit of t.
                                for (int i = 1; i <= lowestSetBit; ++i) {
                                    V = multiplyReduce(V, temp);
                                    temp = reduce(temp.multiply(temp).subtract(Qk.shiftLeft(1)));
                                    Qk = reduce(Qk.multiply(Qk));
                                }
                                BigInteger root1 = V;
                                BigInteger root2 = temp;
                                BigInteger e = multiplyReduce(root2, root2);
                                // If temp squares to 4 * value, half of temp squares to value. An
                                // odd temp is replaced by p - temp, which is even and has the same
                                // square, so shifting right halves it exactly.
                                if (e.equals(n0)) {
                                    root2 = root2.testBit(0)
                                            ? p.subtract(root2)
                                            : root2;
                                    BigInteger res = root2.shiftRight(1);
                                    return new BigIntegerFieldElement(p, this.reductionTerm, res);
                                }
                                // A V other than 1 or p - 1 ends the search with null; when V is 1
                                // or p - 1, the loop draws another k.
                                if (!root1.equals(BigConstants.ONE) && !root1.equals(pMinusOne)) {
                                    return null;
                                }
                            }
                        }
                    }
                    return null;
                }
            } else {
                // even modulus is not supported
                Log2.debug("not done yet");
            }
            return null;
        }
        return this;
    }
    
    @Override
    public final PrefsUtil square() {
        BigInteger sq = multiplyReduce(this.value, this.value);
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, sq);
    }
    
    @Override
    public final PrefsUtil squareAddProduct(PrefsUtil p, PrefsUtil q) {
        BigInteger m = p.getValue();
        BigInteger n = q.getValue();
        // Computes this^2 + p*q with both products formed in full and reduced once.
        BigInteger sq = this.value.multiply(this.value);
        BigInteger prod = m.multiply(n);
        BigInteger val = reduce(sq.add(prod));
        return new BigIntegerFieldElement(this.modulus, this.reductionTerm, val);
    }
    
    @Override
    public final PrefsUtil invert() {
        BigInteger mod = this.modulus;
        // Inverse of the value modulo the modulus through the Bouncy Castle modInverse, which
        // takes the modulus as its first argument.
        BigInteger inv = BigIntegers.modInverse(mod, this.value);
        return new BigIntegerFieldElement(mod, this.reductionTerm, inv);
    }
    
}
