package unnamed;

import java.math.BigInteger;

/**
 * A finite-field Diffie-Hellman group (prime, generator). PRIME is the 3072-bit MODP group of
 * RFC 3526 that the pairing PAKE computes in.
 */
public final class DhGroup {
    public static final BigInteger PRIME = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74" +
            "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437" +
            "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
            "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05" +
            "98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB" +
            "9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
            "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF695581718" +
            "3995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33" +
            "A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7" +
            "ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864" +
            "D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E2" +
            "08E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF", 16);

    public final BigInteger prime;
    public final BigInteger generator;

    public DhGroup(BigInteger prime, BigInteger generator) {
        this.prime = prime;
        this.generator = generator;
    }

    /** base^exponent mod PRIME, both read unsigned big-endian; the result fills the prime's 384 bytes. */
    public static byte[] modPow(byte[] base, byte[] exponent) {
        byte[] value = new BigInteger(1, base).modPow(new BigInteger(1, exponent), PRIME).toByteArray();
        byte[] out = new byte[384];
        int n = Math.min(value.length, 384);
        System.arraycopy(value, value.length - n, out, 384 - n, n);
        return out;
    }

    /** Groups with the same prime and generator are the same group. */
    @Override
    public boolean equals(Object other) {
        return other instanceof DhGroup && prime.equals(((DhGroup) other).prime)
                && generator.equals(((DhGroup) other).generator);
    }

    @Override
    public int hashCode() {
        return prime.hashCode() * 31 + generator.hashCode();
    }
}
