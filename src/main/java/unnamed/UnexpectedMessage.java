package unnamed;

/** A response code this car never expects as input. */
public final class UnexpectedMessage extends MathUtils {
    public final int code;

    public UnexpectedMessage(int code) {
        this.code = code;
    }
}
