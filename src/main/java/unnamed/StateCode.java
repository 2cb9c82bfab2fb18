package unnamed;

/** State of one PAKE or STS exchange; it only moves forward by ordinal. */
public enum StateCode {
    INIT,
    START_RESPONSE,
    FINISH,
    TIMEOUT,
    ERROR
}
