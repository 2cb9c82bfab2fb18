package unnamed;

import java.math.BigInteger;

/** Small numbers the curve code compares and computes with. */
public interface BigConstants {
    BigInteger ZERO = BigInteger.ZERO;
    BigInteger ONE = BigInteger.ONE;
    BigInteger TWO = BigInteger.valueOf(2);
    /** Curves with a cofactor up to this may check a signature's x candidates one by one. */
    BigInteger COFACTOR_LIMIT = BigInteger.valueOf(4);
}
