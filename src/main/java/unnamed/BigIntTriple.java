package unnamed;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.DSAValidationParameters;

/**
 * A DSA group: prime modulus p, base g, and exponent q, the prime order of g that exponents are
 * reduced by. The constructors take exponent, base, modulus, which is not the field order.
 */
public final class BigIntTriple implements ParameterSpec {
   public final BigInteger modulus;
   public final BigInteger exponent;
   public final BigInteger base;
   public DSAValidationParameters owner;

   @Override
   public final boolean equals(Object o) {
      // Equality and hash use only the three numbers; owner is ignored, so keys differing only in
      // owner compare equal.
      if (!(o instanceof BigIntTriple)) {
         return false;
      } else {
         BigIntTriple k2 = (BigIntTriple)o;
         return k2.exponent.equals(exponent) && k2.base.equals(base) && k2.modulus.equals(modulus);
      }
   }

   public BigIntTriple(BigInteger exponent, BigInteger base, BigInteger modulus) {
      this.modulus = modulus;
      this.exponent = exponent;
      this.base = base;
   }

   @Override
   public final int hashCode() {
      return this.exponent.hashCode() ^ this.base.hashCode() ^ this.modulus.hashCode();
   }

   public BigIntTriple(BigInteger exponent, BigInteger base, BigInteger modulus, DSAValidationParameters owner) {
      this.modulus = modulus;
      this.exponent = exponent;
      this.base = base;
      this.owner = owner;
   }
}
