/*
 * Wraps a value whose ASN.1 form depends on kind. Kind 0 holds a non-negative BigInteger and
 * encodes it as an INTEGER; kind 1 and every other kind wrap the single stored element in a DER
 * SEQUENCE. The int constructor sets only kind, so value must be assigned before toASN1Primitive
 * or toString is called.
 */
package unnamed;

import java.math.BigInteger;

public final class CrlNumber
    extends Asn1Object
{
    public final int kind;
    public Object value;

    public CrlNumber(
        BigInteger number)
    {
      this.kind = 0;
        // Negative numbers are rejected and zero passes: for -1, ZERO.compareTo(-1) is 1, so it
        // fails; for 0 the result is 0 and it is accepted.
        if (BigIntegerConstants.ZERO.compareTo(number)>0)
        {
            Log2.fail("Invalid CRL number : not in (0..MAX)");
            throw null;
        }

        this.value = number;
    }

    public CrlNumber(
        int kind)
    {
        this.kind = kind;
    }

    @Override
    public String toString()
    {
        switch (kind) {
            case 0:
          return "CRLNumber: " + (BigInteger)this.value;
            default:
          return super.toString();
        }
    }

    @Override
    public final Asn1Primitive toASN1Primitive()
    {
        switch (kind) {
            case 0:
          return new Asn1Integer((BigInteger)this.value);
            case 1:
            {
                Asn1EncodableVector v = new Asn1EncodableVector(2);
                // Kind 1 casts value to Asn1Item and the default branch casts it to Asn1Entry; a
                // value of the wrong type raises ClassCastException.
                v.add((Asn1Item)this.value);
                DerSequence seq = new DerSequence(v);
                seq.cachedLength = -1;
                return seq;
            }
            default:
            {
                Asn1EncodableVector v = new Asn1EncodableVector(2);
                v.add((Asn1Entry)this.value);
                DerSequence seq = new DerSequence(v);
                seq.cachedLength = -1;
                return seq;
            }
        }
    }
}
