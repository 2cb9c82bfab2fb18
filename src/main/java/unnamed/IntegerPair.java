/*
 * Holds two ASN.1 integers and converts them to and from a two-element DER sequence.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;

public final class IntegerPair extends a0 {
    public Asn1Integer first;
    public Asn1Integer second;

    /**
     * Returns the argument unchanged when it is already a pair, returns null for null, and
     * otherwise reads a sequence.
     */
    public static IntegerPair getInstance(Object obj) {
        if (obj instanceof IntegerPair) {
            return (IntegerPair) obj;
        }
        if (obj != null) {
            Asn1Object sequence = Asn1Object.getInstance(obj);
            IntegerPair pair = new IntegerPair();
            Enumeration e = sequence.getObjects();
            // Only the first two elements are read: a longer sequence is accepted with its extra
            // elements ignored, and a shorter one makes nextElement throw.
            pair.first = (Asn1Integer) e.nextElement();
            pair.second = (Asn1Integer) e.nextElement();
            return pair;
        }
        return null;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        // The two fields are added in order, so encoding and then decoding gives back the same
        // first and second values.
        Asn1Tagged v = new Asn1Tagged(2);
        v.add(this.first);
        v.add(this.second);
        DerSequence sequence = new DerSequence(v);
        // cachedLength is set to -1 so the encoded length is not taken from a cache.
        sequence.cachedLength = -1;
        return sequence;
    }

    public IntegerPair() {
    }

    public IntegerPair(BigInteger v1, BigInteger v2) {
        this.first = new Asn1Integer(v1);
        this.second = new Asn1Integer(v2);
    }
}
