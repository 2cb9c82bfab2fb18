package unnamed;

/** Auth message 18: the peer's sealed STS signature. */
public final class AuthDataMessage extends MathUtils {
    public final CryptoHelper authData;

    public AuthDataMessage(CryptoHelper authData) {
        this.authData = authData;
    }
}
