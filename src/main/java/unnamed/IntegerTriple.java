/*
 * Holds three ASN.1 integers and converts them to and from a three-element DER sequence, in the
 * same way the two-integer form does.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;

public final class IntegerTriple extends a0 {
    public Asn1Integer first;
    public Asn1Integer second;
    public Asn1Integer third;

    /**
     * Returns the argument unchanged when it is already a triple and returns null for null input.
     */
    public static IntegerTriple getInstance(Object obj) {
        if (obj instanceof IntegerTriple) {
            return (IntegerTriple) obj;
        }
        if (obj != null) {
            Asn1Object sequence = Asn1Object.getInstance(obj);
            IntegerTriple pair = new IntegerTriple();
            // Only a sequence of exactly three elements is accepted, and each element is converted
            // through Asn1Integer.getInstance, so values that are not yet integers are converted
            // too.
            if (sequence.size() == 3) {
                Enumeration e = sequence.getObjects();
                pair.first = Asn1Integer.getInstance(e.nextElement());
                pair.second = Asn1Integer.getInstance(e.nextElement());
                pair.third = Asn1Integer.getInstance(e.nextElement());
                return pair;
            }
            // Any other size, for example 2, logs "Bad sequence size: " with the size through
            // Log2.illegalArgument and returns null.
            Log2.illegalArgument(ExceptionText.appendSize(sequence, new StringBuilder("Bad sequence size: ")));
        }
        return null;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        // Fields are added in their declared order, which matches the order getInstance reads them
        // back.
        Asn1Tagged v = new Asn1Tagged(3);
        v.add(this.first);
        v.add(this.second);
        v.add(this.third);
        DerSequence sequence = new DerSequence(v);
        sequence.cachedLength = -1;
        return sequence;
    }

    public IntegerTriple() {
    }

    public IntegerTriple(BigInteger first, BigInteger second, BigInteger third) {
        this.first = new Asn1Integer(first);
        this.second = new Asn1Integer(second);
        this.third = new Asn1Integer(third);
    }
}
