package unnamed;

/** Builds the request a template stands for. */
public final class RequestFactory {
    private RequestFactory() {
    }

    /** The options apply to the template and give the built request. */
    public static Object build(RequestTemplate template, Transform options) {
        return options.apply(template);
    }
}
