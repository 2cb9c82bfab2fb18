package unnamed;

/**
 * Runs a shutdown action when a future completes, with its value and failure (or null).
 */
public final class CompletionAction implements CompletionCallback {
    public final RendererShutdownAction action;

    public CompletionAction(RendererShutdownAction action) {
        this.action = action;
    }

    @Override
    public final void accept(Object value, Throwable failure) {
        action.invoke(value, failure);
    }
}
