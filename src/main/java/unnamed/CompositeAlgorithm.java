package unnamed;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** The algorithm a composite signer reports for its whole set of signatures. */
public final class CompositeAlgorithm {
    public final AlgorithmIdentifier algorithm;

    public CompositeAlgorithm(AlgorithmIdentifier algorithm) {
        this.algorithm = algorithm;
    }
}
