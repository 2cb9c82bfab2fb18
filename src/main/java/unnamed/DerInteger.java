package unnamed;

import org.bouncycastle.asn1.ASN1Integer;

import java.math.BigInteger;

/** An ASN.1 INTEGER, such as a certificate serial number. */
public final class DerInteger extends EncodedValue {
    public DerInteger(BigInteger value) {
        super(new ASN1Integer(value));
    }
}
