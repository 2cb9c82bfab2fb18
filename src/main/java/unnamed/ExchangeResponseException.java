package unnamed;

/** The phone sent an identity-exchange response, which only answers a request this car never sends. */
public final class ExchangeResponseException extends RuntimeException {
    public ExchangeResponseException() {
        super("收到身份交换应答");
    }
}
