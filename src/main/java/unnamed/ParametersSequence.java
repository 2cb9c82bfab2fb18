/*
 * Builds an ASN.1 parameter SEQUENCE from a size and basis exponents, and pairs it with a fixed
 * type identifier when encoded. The result is [skLen, trinomial basis, b] for a trinomial, or
 * [skLen, pentanomial basis, SEQUENCE(b, k1, k2)] for a pentanomial.
 */
package unnamed;

public final class ParametersSequence
    extends Asn1Object
    implements FieldIdentifiers
{
    public ObjectId    keyType;
    public Asn1Primitive   params;

    /**
     * Leaves keyType and params null; both must be assigned before toASN1Primitive is called.
     */
    public ParametersSequence()
    {
    }

    public ParametersSequence(int skLen, int b, int k1, int k2)
    {
        this.keyType = FieldIdentifiers.FIELD_TYPE_ID;

        Asn1EncodableVector v = new Asn1EncodableVector(3);

        v.add(new Asn1Integer(skLen));

        // k1 equal to 0 selects the trinomial form and then requires k2 equal to 0; for example
        // (m, b, 0, 0) is accepted and (m, b, 0, 3) fails.
        if (k1 == 0)
        {
            if (k2 != 0)
            {
                Log2.fail("inconsistent k values");
                throw null;
            }

            v.add(FieldIdentifiers.TRINOMIAL_BASIS);
            v.add(new Asn1Integer(b));
        }
        else
        {
            // A pentanomial requires b < k1 < k2; (1, 2, 5) passes, while (2, 2, 5) and (1, 5, 3)
            // fail.
            if (k1 <= b || k2 <= k1)
            {
                Log2.fail("inconsistent k values");
                throw null;
            }

            v.add(FieldIdentifiers.PENTANOMIAL_BASIS);

            Asn1EncodableVector  v1 = new Asn1EncodableVector(3);

            v1.add(new Asn1Integer(b));
            v1.add(new Asn1Integer(k1));
            v1.add(new Asn1Integer(k2));
            DerSequence basis = new DerSequence(v1);
            basis.cachedLength = -1;
            v.add(basis);
        }

        DerSequence seq = new DerSequence(v);
        seq.cachedLength = -1;
        this.params = seq;
    }

    @Override
    public final Asn1Primitive toASN1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(2);
        v.add(this.keyType);
        v.add(this.params);
        DerSequence seq = new DerSequence(v);
        seq.cachedLength = -1;
        return seq;
    }
}
