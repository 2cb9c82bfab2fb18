package unnamed;

/** A request kept for later: the options it is built with (IndexedFunction's default kind). */
public final class RequestTemplate {
    public final Transform options;

    public RequestTemplate(Transform options) {
        this.options = options;
    }
}
