/*
 * Signs and verifies with the DSTU 4145 elliptic-curve scheme, using the curve, generator and
 * order from the key's parameters. Both directions turn the message into a field element the same
 * way: they reverse its bytes, read them as an unsigned integer, reduce the result mod
 * 2^fieldSize, and use one in place of zero. init must run first. It stores a private key and a
 * random source for signing, or a public key for verifying, so calling the other direction fails
 * on the key cast.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class Dstu4145Signer implements DigitalSigner {
    public static final BigInteger ONE = BigInteger.valueOf(1L);
    public EcKey key;
    public SecureRandom random;

    @Override
    public final BigInteger[] generateSignature(byte[] message) {
        DsaValidationManager parameters = this.key.parameters;
        ReloadScheduler curve = parameters.curve;
        // Reversing the bytes reads the message as a little-endian unsigned number.
        BigInteger hash = new BigInteger(1, DstuEngine.reverse(message));
        int fieldSize = curve.getFieldSize();
        // Truncate the hash to the field size
        ECFieldPoint hashElement = curve.fromBigInteger(hash.bitLength() > fieldSize ? hash.mod(ONE.shiftLeft(fieldSize)) : hash);
        // A zero hash element would make r zero for every k, so it is replaced by one.
        if (hashElement.isZero()) {
            hashElement = curve.fromBigInteger(ONE);
        }
        BigInteger order = parameters.order;
        BigInteger privateValue = ((EcPrivateKey) this.key).scalar;
        PointMultiplier multiplier = new SignerParams(0);
        // Each pass draws a new k and repeats until the x-coordinate, r and s are all nonzero.
        while (true) {
            BigInteger k = BigIntegerUtil.createRandom(order.bitLength() - 1, this.random);
            EcPoint point = multiplier.multiply(parameters.generator, k).normalize();
            point.ensureAffine();
            ECFieldPoint x = point.x;
            if (!x.isZero()) {
                // r is the field product of the hash element and x, cut to order.bitLength()-1
                // bits. For example, with a 4-bit order only 3 bits are kept, so 13 (1101) becomes
                // 5.
                BigInteger r = hashElement.multiply(x).toBigInteger();
                int bitLength = order.bitLength() - 1;
                if (r.bitLength() > bitLength) {
                    r = r.mod(ONE.shiftLeft(bitLength));
                }
                if (r.signum() != 0) {
                    // s = (r·d + k) mod n, where d is the private scalar.
                    BigInteger s = r.multiply(privateValue).add(k).mod(order);
                    if (s.signum() != 0) {
                        return new BigInteger[]{r, s};
                    }
                }
            }
        }
    }

    @Override
    public final BigInteger getOrder() {
        return this.key.parameters.order;
    }

    @Override
    public final void init(boolean forSigning, ParameterSpec parameterSpec) {
        EcKey ecKey;
        if (forSigning) {
            if (parameterSpec instanceof RandomKeyParams) {
                RandomKeyParams randomKeyParams = (RandomKeyParams) parameterSpec;
                this.random = randomKeyParams.random;
                parameterSpec = randomKeyParams.key;
            } else {
                // When no random source is supplied, the default SecureRandom is used.
                this.random = DigestDefaults.getSecureRandom();
            }
            ecKey = (EcPrivateKey) parameterSpec;
        } else {
            ecKey = (EcPublicKey) parameterSpec;
        }
        this.key = ecKey;
        // Validates the key's parameters for this algorithm and direction before any signing or
        // verifying.
        EcInitializer.checkParameters("DSTU4145", this.key, forSigning);
        DigestDefaults.checkConstraints();
    }

    @Override
    public final boolean verifySignature(BigInteger r, BigInteger s, byte[] message) {
        // Together with the next check, this rejects any r or s outside 1 to n-1 before any curve
        // work.
        if (r.signum() <= 0 || s.signum() <= 0) {
            return false;
        }
        DsaValidationManager parameters = this.key.parameters;
        BigInteger order = parameters.order;
        if (r.compareTo(order) >= 0 || s.compareTo(order) >= 0) {
            return false;
        }
        ReloadScheduler curve = parameters.curve;
        BigInteger hash = new BigInteger(1, DstuEngine.reverse(message));
        int fieldSize = curve.getFieldSize();
        ECFieldPoint hashElement = curve.fromBigInteger(hash.bitLength() > fieldSize ? hash.mod(ONE.shiftLeft(fieldSize)) : hash);
        if (hashElement.isZero()) {
            hashElement = curve.fromBigInteger(ONE);
        }
        // Computes s·G + r·Q in one combined multiplication. A point at infinity has no
        // x-coordinate, so it is rejected.
        EcPoint point = CommonUtils.sumOfTwoMultiplies(parameters.generator, s, ((EcPublicKey) this.key).publicPoint, r).normalize();
        if (point.isInfinity()) {
            return false;
        }
        point.ensureAffine();
        BigInteger value = hashElement.multiply(point.x).toBigInteger();
        int bitLength = order.bitLength() - 1;
        // Applies the same bit truncation as signing, then needs an exact match with r.
        return (value.bitLength() > bitLength ? value.mod(ONE.shiftLeft(bitLength)) : value).compareTo(r) == 0;
    }
}
