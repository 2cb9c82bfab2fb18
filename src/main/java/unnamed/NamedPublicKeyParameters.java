/*
 * Copies another parameter set's curve values, with its own copy of the seed. It tags them with a
 * name identifier and stores two further identifiers.
 */
package unnamed;

public final class NamedPublicKeyParameters extends DomainParameters {

    public final ObjectId domainParams;

    public final ObjectId paramsP;

    public final ObjectId paramsQ;

    public NamedPublicKeyParameters(DomainParameters domainParameters, ObjectId oid, ObjectId oid2, ObjectId oid3) {
        super(domainParameters.curve, domainParameters.generator, domainParameters.order, domainParameters.cofactor, ByteArrays.copy(domainParameters.seed));

        this.name = oid;

        // The given name must match the source set's name; otherwise construction aborts after
        // logging.
        if (!oid.matches(domainParameters.name)) {
            Log2.fail("named parameters do not match publicKeyParamSet value");
            throw null;
        }

        this.domainParams = oid;
        this.paramsP = oid2;
        this.paramsQ = oid3;
    }
}
