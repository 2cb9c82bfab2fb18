package unnamed;

/** Exception text for status lines. */
public final class ErrorText {
    private ErrorText() {
    }

    /** "SimpleName：message", or the simple name alone. */
    public static String describe(Throwable t) {
        String message = t.getMessage();
        return t.getClass().getSimpleName() + (message != null ? "：" + message : "");
    }
}
