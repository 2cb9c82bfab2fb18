/*
 * Converts in-memory private key parameters into a PrivateKeyInfo, choosing the algorithm
 * identifier and key encoding by the runtime type of the parameters. RSA, the integer-triple
 * holder, elliptic-curve (including GOST-style named parameters), X25519, X448, Ed448 and Ed25519
 * inputs each take their own branch. The X25519, X448, Ed448 and Ed25519 branches also attach
 * public key bytes. Unrecognized parameter types log a warning and yield null.
 */
package unnamed;

import java.math.BigInteger;
import java.util.HashSet;

public abstract class KeyParameterConverter {
    /**
     * Five curve OIDs; membership sends a GOST-style key to the NAMED_CURVE_ALGORITHM identifier
     * with a fixed 32-byte key.
     */
    public static final HashSet NAMED_CURVE_OIDS;

    static {
        HashSet hashSet = new HashSet(5);
        NAMED_CURVE_OIDS = hashSet;
        hashSet.add(CurveOids.CURVE_A);
        NAMED_CURVE_OIDS.add(CurveOids.CURVE_B);
        NAMED_CURVE_OIDS.add(CurveOids.CURVE_C);
        NAMED_CURVE_OIDS.add(CurveOids.CURVE_D);
        NAMED_CURVE_OIDS.add(CurveOids.CURVE_E);
    }

    public static PrivateKeyInfo convert(KeyParam keyParam, KeyAttributes attributes) {
        if (keyParam instanceof RsaPrivateCrtParams) {
            RsaPrivateCrtData keyData = (RsaPrivateCrtData) keyParam;
            // RSA keys carry a DER NULL as algorithm parameters and all eight CRT components in
            // the key structure.
            AlgorithmIdentifier algId = new AlgorithmIdentifier(SignatureOids.RSA_ENCRYPTION, DerNull.INSTANCE);
            RsaPrivateKeyStructure key = new RsaPrivateKeyStructure(
                    keyData.modulus, keyData.publicExponent,
                    keyData.privateExponent, keyData.prime1, keyData.prime2,
                    keyData.exponent1, keyData.exponent2, keyData.coefficient
            );
            return new PrivateKeyInfo(algId, key, attributes, null);
        } else if (keyParam instanceof PublicKeyHolder) {
            PublicKeyHolder keyData = (PublicKeyHolder) keyParam;
            IntegerParams keyInfo = (IntegerParams) keyData.params;
            // The triple of modulus, exponent and base becomes the algorithm parameters, and the
            // single integer publicValue is encoded as the key.
            AlgorithmIdentifier algId = new AlgorithmIdentifier(AlgorithmOids.DSA,
                    new IntegerTriple(keyInfo.modulus, keyInfo.exponent, keyInfo.base));
            DerInteger key = new DerInteger(keyData.publicValue);
            return new PrivateKeyInfo(algId, key, attributes, null);
        } else if (keyParam instanceof EcPrivateKey) {
            EcPrivateKey keyData = (EcPrivateKey) keyParam;
            BigInteger scalarValue = keyData.scalar;
            AlgorithmHolder algClass;
            CurveParams ecSpec = keyData.domain;
            int orderBitLength;

            // Without domain parameters the holder is empty, and the key's bit length falls back
            // to the scalar's own bit length.
            if (ecSpec == null) {
                algClass = new AlgorithmHolder();
                orderBitLength = scalarValue.bitLength();
            } else {
                BigInteger order = ecSpec.order;
                if (ecSpec instanceof NamedPublicKeyParameters) {
                    NamedPublicKeyParameters namedSpec = (NamedPublicKeyParameters) ecSpec;
                    GostParams gostParams = new GostParams(
                            namedSpec.domainParams,
                            namedSpec.paramsP,
                            namedSpec.paramsQ);
                    ObjectId algID;
                    byte[] encKnewPriv;
                    // Listed curves always get 32 bytes. Others pick the 512-bit identifier and 64
                    // bytes when the scalar exceeds 256 bits, and otherwise the 256-bit identifier
                    // and 32 bytes.
                    if (NAMED_CURVE_OIDS.contains(namedSpec.domainParams)) {
                        algID = CurveOids.NAMED_CURVE_ALGORITHM;
                        encKnewPriv = new byte[32];
                    } else {
                        algID = (scalarValue.bitLength() > 256) ? GostOids.GOST_512 : GostOids.GOST_256;
                        encKnewPriv = new byte[(scalarValue.bitLength() > 256) ? 64 : 32];
                    }
                    // toByteArray is big-endian two's complement, so it can be shorter than the
                    // field for a small scalar, or one byte longer when a 0x00 sign byte precedes
                    // a set top bit.
                    byte[] encoded = scalarValue.toByteArray();
                    // Short values are left-padded with zeros up to the target length.
                    if (encoded.length < encKnewPriv.length) {
                        byte[] insOct = new byte[encKnewPriv.length];
                        System.arraycopy(encoded, 0, insOct, encKnewPriv.length - encoded.length, encoded.length);
                        encoded = insOct;
                    }
                    // little-endian copy of the private scalar
                    for (int i = 0; i != encKnewPriv.length; i++) {
                        // Takes the last length bytes in reverse order, which drops a leading sign
                        // byte. A 256-bit scalar giving 33 bytes keeps bytes 32 down to 1, and
                        // scalar 0x0102 padded to 32 bytes yields 02 01 followed by 30 zero bytes.
                        encKnewPriv[i] = encoded[encoded.length - 1 - i];
                    }
                    AlgorithmIdentifier algIdentifier = new AlgorithmIdentifier(algID, gostParams);
                    OctetKey octetKey = new OctetKey(encKnewPriv, 0);
                    // This branch returns without the caller's attributes and without a public
                    // key.
                    return new PrivateKeyInfo(algIdentifier, octetKey, null, null);
                } else if (ecSpec instanceof DomainParameters) {
                    DomainParameters domainParams = (DomainParameters) ecSpec;
                    // Named domain parameters are referenced by curve OID only.
                    algClass = new AlgorithmHolder(domainParams.curveOid);
                } else {
                    Object marker = EcDomainParams.MARKER;
                    // Other domains are written out in full: curve, generator, order, cofactor and
                    // seed.
                    algClass = new AlgorithmHolder(new EcDomainParams(
                            ecSpec.curve,
                            new CertificateHolder(ecSpec.generator, false),
                            ecSpec.order, ecSpec.cofactor, CloseUtils.toBytes(ecSpec.seed)));
                }
                // Once domain parameters exist, the bit length comes from the group order, not the
                // scalar.
                orderBitLength = order.bitLength();
            }

            // The public point is computed as generator times scalar and stored encoded alongside
            // the private value.
            PaddedOctets encodedKey = new PaddedOctets(new SignerParams(0)
                    .multiply(ecSpec.generator, scalarValue).getEncoded(false), 0);

            AlgorithmIdentifier algId = new AlgorithmIdentifier(AlgorithmOids.EC, algClass);
            // The order bit length, scalar, public point and the same algorithm parameters all go
            // into the EC key structure.
            ECPrivateKey key = new ECPrivateKey(orderBitLength, scalarValue, encodedKey, algClass);
            return new PrivateKeyInfo(algId, key, attributes, null);
        } else if (keyParam instanceof X25519Params) {
            X25519Params keyData = (X25519Params) keyParam;

            AlgorithmIdentifier algId = new AlgorithmIdentifier(AgreementOids.X25519);
            // The raw scalar bytes become the private key octets, and the derived public key bytes
            // are attached as the public key field.
            OctetKey encodedKey = new OctetKey(CloseUtils.toBytes(keyData.scalarBytes), 0);

            return new PrivateKeyInfo(algId, encodedKey, attributes,
                    CloseUtils.toBytes(keyData.publicParams().publicBytes));
        } else if (keyParam instanceof X448Params) {
            X448Params keyData = (X448Params) keyParam;

            AlgorithmIdentifier algId = new AlgorithmIdentifier(AgreementOids.X448);
            OctetKey encodedKey = new OctetKey(CloseUtils.toBytes(keyData.scalarBytes), 0);

            return new PrivateKeyInfo(algId, encodedKey, attributes,
                    CloseUtils.toBytes(keyData.publicParams().publicBytes));
        } else if (keyParam instanceof Ed448Params) {
            Ed448Params keyData = (Ed448Params) keyParam;

            AlgorithmIdentifier algId = new AlgorithmIdentifier(AgreementOids.ED448);
            OctetKey encodedKey = new OctetKey(CloseUtils.toBytes(keyData.scalarBytes), 0);

            // The Ed448 public key is encoded into a 57-byte buffer before being attached.
            byte[] publicBytes = new byte[57];
            BluetoothSupport.encodeInto(keyData.publicParams().publicBytes, publicBytes, 0);

            return new PrivateKeyInfo(algId, encodedKey, attributes, publicBytes);
        } else if (keyParam instanceof Ed25519Params) {
            Ed25519Params keyData = (Ed25519Params) keyParam;

            AlgorithmIdentifier algId = new AlgorithmIdentifier(AgreementOids.ED25519);
            OctetKey encodedKey = new OctetKey(CloseUtils.toBytes(keyData.scalarBytes), 0);

            return new PrivateKeyInfo(algId, encodedKey, attributes, keyData.publicParams().getEncoded());
        } else {
            // Unknown types give null rather than an exception, as long as warn returns.
            Logger2.warn("key parameters not recognized");

            return null;
        }
    }
}
