package unnamed;

/** Settings of the auth agent the pairing engine runs under; this car uses the defaults. */
public final class AuthConfig2 {
    @Override
    public String toString() {
        return "AuthConfig()";
    }
}
