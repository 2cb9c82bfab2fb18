package unnamed;

import java.security.SecureRandom;

/** Key parameters with the random source a signer draws its nonces from. */
public final class RandomizedParameters implements ParameterSpec {
    public final ParameterSpec parameters;
    public final SecureRandom random;

    public RandomizedParameters(ParameterSpec parameters, SecureRandom random) {
        this.parameters = parameters;
        this.random = random;
    }
}
