/*
 * A PublicKey whose equals and hashCode both work on the bytes h71.w builds from params.d's b and
 * c, so equal keys hash alike. The algorithm name appends z41.g of the b held by params.c to
 * "SPHINCS+-", and the encoding comes from q70.u(params).
 */
package unnamed;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class SphincsPublicKey implements PublicKey, Key {
    /**
     * transient keeps params out of default Java serialization.
     */
    public transient hx0 params;

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SphincsPublicKey) {
            SphincsPublicKey other = (SphincsPublicKey) o;
            e9 key = this.params.d;
            byte[] encoded = h71.w(key.b, key.c);
            e9 otherKey = other.params.d;
            return Arrays.equals(encoded, h71.w(otherKey.b, otherKey.c));
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return "SPHINCS+-".concat(z41.g(((fx0) params.c).b));
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return q70.u(params).getEncoded();
        } catch (IOException e) {
            // An IOException yields null instead of bytes.
            return null;
        }
    }

    @Override
    public final int hashCode() {
        e9 key = this.params.d;
        return h71.j0(h71.w(key.b, key.c));
    }
}
