package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** An AlgorithmIdentifier without parameters, named by its object identifier. */
public final class AlgorithmId extends EncodedValue {
    public AlgorithmId(String oid) {
        super(new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid)));
    }
}
