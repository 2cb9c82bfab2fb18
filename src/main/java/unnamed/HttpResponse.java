package unnamed;

/** An HTTP response; newBuilder copies it so a field such as the body can be replaced. */
public final class HttpResponse {
    public final int code;
    public final Object body;

    public HttpResponse(int code, Object body) {
        this.code = code;
        this.body = body;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.code = code;
        builder.body = body;
        return builder;
    }

    public static final class Builder {
        public int code;
        public Object body;

        public HttpResponse build() {
            return new HttpResponse(code, body);
        }
    }
}
