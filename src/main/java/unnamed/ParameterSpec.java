package unnamed;

/** Key or parameter material handed to a cipher, signer, mac or agreement at init. */
public interface ParameterSpec {
}
