/*
 * Key factory for the six parameter-set OIDs in ALGORITHM_OIDS. It turns encoded key info into
 * PrivateKeyImpl or PublicKeyImpl objects whose encodedKey holds the hex form of the raw key
 * bytes. It also converts those objects back into PKCS#8 or X.509 key specs.
 */
package unnamed;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

public class KeyFactorySpi extends BaseKeyFactory {
    /**
     * Filled once in the static block and handed to the base constructor by the no-argument
     * constructor.
     */
    public static final HashSet ALGORITHM_OIDS;

    static {
        HashSet hashSet = new HashSet();
        ALGORITHM_OIDS = hashSet;
        hashSet.add(KeyOids.PARAM_SET_1);
        ALGORITHM_OIDS.add(KeyOids.PARAM_SET_2);
        ALGORITHM_OIDS.add(KeyOids.PARAM_SET_3);
        ALGORITHM_OIDS.add(KeyOids.PARAM_SET_4);
        ALGORITHM_OIDS.add(KeyOids.PARAM_SET_5);
        ALGORITHM_OIDS.add(KeyOids.PARAM_SET_6);
    }

    public KeyFactorySpi() {
        super(ALGORITHM_OIDS);
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class cls) throws InvalidKeySpecException {
        // Only PKCS8 specs for private keys and X509 specs for public keys are returned. A
        // supported key with any other spec class reaches rejectSpec below, while an unsupported
        // key type throws at once.
        if (key instanceof PrivateKeyImpl) {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(cls)) {
                return new PKCS8EncodedKeySpec(((PrivateKeyImpl) key).getEncoded());
            }
        } else if (key instanceof PublicKeyImpl) {
            if (X509EncodedKeySpec.class.isAssignableFrom(cls)) {
                return new X509EncodedKeySpec(((PublicKeyImpl) key).getEncoded());
            }
        } else {
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }

        Logger2.rejectSpec("Unknown key specification: ", cls);
        return null;
    }

    @Override
    public final Key engineTranslateKey(Key key) {
        // Keys of either implementation class are returned unchanged; any other key goes to
        // reject, and null is returned if that call returns.
        if (!(key instanceof PrivateKeyImpl) && !(key instanceof PublicKeyImpl)) {
            Logger2.reject("Unsupported key type");
            key = null;
        }

        return key;
    }

    @Override
    public final PrivateKey generatePrivate(PrivateKeyInfo keyInfo) throws IOException {
        PrivateKeyImpl key = new PrivateKeyImpl();
        // Parses the key info into parameters and keeps the info's attributes on the key; the
        // stored encodedKey is the hex encoding of the private key bytes.
        DilithiumKeyParameters params = (DilithiumKeyParameters) BluetoothSupport.parse(keyInfo);
        key.attributes = keyInfo.attributes;
        key.params = params;
        key.encodedKey = Hex.encode(((OctetHolder) params.privateKey).keyBytes);
        return key;
    }

    @Override
    public final PublicKey generatePublic(SubjectKeyInfo keyInfo) throws IOException {
        PublicKeyImpl key = new PublicKeyImpl();
        key.params = (PublicKeyParams) KeyInfoDecoder.decode(keyInfo);
        // As for private keys, encodedKey holds the hex encoding of the raw public key bytes.
        key.encodedKey = Hex.encode(((OctetHolder) key.params.publicKey).keyBytes);
        return key;
    }

    /**
     * Variant bound to a single OID instead of the whole set.
     */
    public KeyFactorySpi(ObjectId oid) {
        super(oid);
    }
}
