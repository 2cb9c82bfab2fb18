package unnamed;

/**
 * The STS start request of the auth protocol (message 17), held under the name codec.
 */
public final class CodecWrapper extends MathUtils {
    public final StsRequest codec;

    public CodecWrapper(StsRequest request) {
        this.codec = request;
    }
}
