/*
 * ASN.1 form of an RSA private key: a version integer, eight key integers in fixed order, and an
 * optional trailing object for extra primes. getInstance reads a sequence in that order and
 * toASN1Primitive writes it back in the same order, so both must change together. The
 * eight-argument constructor sets version 0 and no extra primes, and parsing starts from the empty
 * constructor and fills each field.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;

public final class RsaPrivateKeyStructure extends EncodableObject {
    /**
     * Set only when a parsed sequence has a tenth element; otherwise it is null and is left out
     * when encoding.
     */
    public Asn1Object extraPrimes;
    public BigInteger version;
    public BigInteger modulus;
    public BigInteger publicExponent;
    public BigInteger privateExponent;
    public BigInteger prime1;
    public BigInteger prime2;
    public BigInteger exponent1;
    public BigInteger exponent2;
    public BigInteger coefficient;

    /**
     * Always builds a version-0 structure with no extra primes.
     */
    public RsaPrivateKeyStructure(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger prime1, BigInteger prime2, BigInteger exponent1, BigInteger exponent2, BigInteger coefficient) {
        this.extraPrimes = null;
        this.version = BigInteger.valueOf(0L);
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.prime1 = prime1;
        this.prime2 = prime2;
        this.exponent1 = exponent1;
        this.exponent2 = exponent2;
        this.coefficient = coefficient;
    }

    public static RsaPrivateKeyStructure getInstance(Object obj) {
        // An existing instance is returned as it is, and null gives null.
        if (obj instanceof RsaPrivateKeyStructure) {
            return (RsaPrivateKeyStructure) obj;
        }
        if (obj != null) {
            Asn1Object sequence = Asn1Object.getInstance(obj);
            RsaPrivateKeyStructure rsaPrivateKeyStructure = new RsaPrivateKeyStructure();
            rsaPrivateKeyStructure.extraPrimes = null;
            Enumeration objects = sequence.getObjects();
            // The first element must be an integer; any other type fails on the cast.
            Asn1IntegerValue versionValue = (Asn1IntegerValue) objects.nextElement();
            int version = versionValue.intValueExact();
            // Only versions 0 and 1 are accepted. Version 2, for example, goes to
            // ErrorReporter.report and the method returns null.
            if (version >= 0 && version <= 1) {
                rsaPrivateKeyStructure.version = versionValue.getValue();
                rsaPrivateKeyStructure.modulus = ((Asn1IntegerValue) objects.nextElement()).getValue();
                rsaPrivateKeyStructure.publicExponent = ((Asn1IntegerValue) objects.nextElement()).getValue();
                rsaPrivateKeyStructure.privateExponent = ((Asn1IntegerValue) objects.nextElement()).getValue();
                rsaPrivateKeyStructure.prime1 = ((Asn1IntegerValue) objects.nextElement()).getValue();
                rsaPrivateKeyStructure.prime2 = ((Asn1IntegerValue) objects.nextElement()).getValue();
                rsaPrivateKeyStructure.exponent1 = ((Asn1IntegerValue) objects.nextElement()).getValue();
                rsaPrivateKeyStructure.exponent2 = ((Asn1IntegerValue) objects.nextElement()).getValue();
                rsaPrivateKeyStructure.coefficient = ((Asn1IntegerValue) objects.nextElement()).getValue();
                // One element after the coefficient is kept as extraPrimes, and any later elements
                // are not read.
                if (objects.hasMoreElements()) {
                    rsaPrivateKeyStructure.extraPrimes = (Asn1Object) objects.nextElement();
                }
                return rsaPrivateKeyStructure;
            }
            ErrorReporter.report("wrong version for RSA private key");
            return null;
        }
        return null;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged asn1Tagged = new Asn1Tagged(10);
        asn1Tagged.add(new Asn1IntegerValue(this.version));
        asn1Tagged.add(new Asn1IntegerValue(this.modulus));
        asn1Tagged.add(new Asn1IntegerValue(this.publicExponent));
        asn1Tagged.add(new Asn1IntegerValue(this.privateExponent));
        asn1Tagged.add(new Asn1IntegerValue(this.prime1));
        asn1Tagged.add(new Asn1IntegerValue(this.prime2));
        asn1Tagged.add(new Asn1IntegerValue(this.exponent1));
        asn1Tagged.add(new Asn1IntegerValue(this.exponent2));
        asn1Tagged.add(new Asn1IntegerValue(this.coefficient));
        Asn1Object asn1Object = this.extraPrimes;
        // Extra primes are written last, matching where getInstance reads them.
        if (asn1Object != null) {
            asn1Tagged.add(asn1Object);
        }
        DerSequence derSequence = new DerSequence(asn1Tagged);
        derSequence.cachedLength = -1;
        return derSequence;
    }

    public RsaPrivateKeyStructure() {
    }
}
