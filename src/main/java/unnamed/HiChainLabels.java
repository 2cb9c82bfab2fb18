package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Label bytes are built once at class load with charset StandardCharsets.US_ASCII. The arrays are public and mutable,
 * so a write into one is seen by every user. Changing the text or the charset changes the bytes.
 */
public abstract class HiChainLabels {
    public static final byte[] AUTH_INFO;
    public static final byte[] EXCHANGE_REQUEST_INFO;
    public static final byte[] EXCHANGE_RESPONSE_INFO;
    public static final byte[] RETURN_KEY_INFO;
    public static final byte[] SPEKE_BASE_INFO;
    public static final byte[] SPEKE_SESSION_KEY_INFO;

    static {
        Charset charset = StandardCharsets.US_ASCII;
        SPEKE_BASE_INFO = "hichain_speke_base_info".getBytes(charset);
        SPEKE_SESSION_KEY_INFO = "hichain_speke_sessionkey_info".getBytes(charset);
        RETURN_KEY_INFO = "hichain_return_key".getBytes(charset);
        AUTH_INFO = "hichain_auth_info".getBytes(charset);
        EXCHANGE_REQUEST_INFO = "hichain_exchange_request".getBytes(charset);
        EXCHANGE_RESPONSE_INFO = "hichain_exchange_response".getBytes(charset);
    }
}
