/*
 * Builds, in its static initializer, a map from digest algorithm names to NetworkHelper values,
 * each made with its own number from 1 to 12. Each matching digest engine is constructed along the
 * way and then dropped. The static methods give a new SHA-3 engine for each of the four output
 * sizes.
 */
package unnamed;

import java.util.HashMap;

public abstract class DigestAlgorithmRegistry {
    public static final int DEFAULT_ALGORITHM_ID = 0;

    static {
        // The table is built here but not kept
        HashMap<String, NetworkHelper> digestAlgorithmsMap = new HashMap<>();

        // Each engine is created and discarded at once, so only the side effects of its
        // constructor remain.
        new Md5DigestEngine();
        NetworkHelper value = new NetworkHelper(4);
        digestAlgorithmsMap.put("MD5", value);

        new Sha1DigestEngine();
        value = new NetworkHelper(5);
        digestAlgorithmsMap.put("SHA-1", value);

        new Sha224DigestEngine();
        value = new NetworkHelper(6);
        digestAlgorithmsMap.put("SHA-224", value);

        new Sha256DigestEngine();
        value = new NetworkHelper(7);
        digestAlgorithmsMap.put("SHA-256", value);

        new Sha384Digest();
        value = new NetworkHelper(8);
        digestAlgorithmsMap.put("SHA-384", value);

        new Sha512Digest();
        value = new NetworkHelper(9);
        digestAlgorithmsMap.put("SHA-512", value);

        // The SHA-3 and SHAKE keys come from each engine's getAlgorithmName, not from literal
        // strings; if two engines reported the same name, the later put would replace the earlier
        // value.
        Sha3DigestEngine sha3Digest = newSha3_224();
        value = new NetworkHelper(10);
        digestAlgorithmsMap.put(sha3Digest.getAlgorithmName(), value);

        sha3Digest = newSha3_256();
        value = new NetworkHelper(11);
        digestAlgorithmsMap.put(sha3Digest.getAlgorithmName(), value);

        sha3Digest = newSha3_384();
        value = new NetworkHelper(12);
        digestAlgorithmsMap.put(sha3Digest.getAlgorithmName(), value);

        sha3Digest = newSha3_512();
        value = new NetworkHelper(1);
        digestAlgorithmsMap.put(sha3Digest.getAlgorithmName(), value);

        ShakeDigestEngine shakeDigest = new ShakeDigestEngine(128);
        value = new NetworkHelper(2);
        digestAlgorithmsMap.put(shakeDigest.getAlgorithmName(), value);

        shakeDigest = new ShakeDigestEngine(256);
        value = new NetworkHelper(3);
        digestAlgorithmsMap.put(shakeDigest.getAlgorithmName(), value);
    }

    /**
     * Each call builds a new engine; none is cached or shared.
     */
    public static Sha3DigestEngine newSha3_224() {
        return new Sha3DigestEngine(224);
    }

    public static Sha3DigestEngine newSha3_256() {
        return new Sha3DigestEngine(256);
    }

    public static Sha3DigestEngine newSha3_384() {
        return new Sha3DigestEngine(384);
    }

    public static Sha3DigestEngine newSha3_512() {
        return new Sha3DigestEngine(512);
    }
}
