/*
 * Holds three BigInteger values as a ParameterSpec with value semantics: equality compares the
 * components position by position, and the hash XORs their hashes.
 */
package unnamed;

import java.math.BigInteger;

public final class BigIntTriple2 implements ParameterSpec {

    public final BigInteger first;
    public final BigInteger second;
    public final BigInteger third;

    public BigIntTriple2(BigInteger value1, BigInteger value2, BigInteger value3) {
        this.first = value1;
        this.second = value2;
        this.third = value3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BigIntTriple2)) {
            return false;
        }
        BigIntTriple2 tripleElementsObj = (BigIntTriple2) obj;
        // Components are matched by position, so (a, b, c) does not equal (b, a, c). A null
        // component on the other object throws here.
        return tripleElementsObj.first.equals(this.first) && tripleElementsObj.second.equals(this.second) && tripleElementsObj.third.equals(this.third);
    }

    @Override
    public final int hashCode() {
        // XOR ignores order, so (a, b, c) and (b, a, c) share a hash while staying unequal. Every
        // component must be non-null.
        return this.first.hashCode() ^ this.second.hashCode() ^ this.third.hashCode();
    }

    public BigIntTriple2(BigInteger value1, BigInteger value2, BigInteger value3, int variant) {
        this.third = value3;
        this.first = value1;
        this.second = value2;
    }
}
