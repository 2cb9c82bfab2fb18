/*
 * BiFunction adapter that passes a result value and its Throwable to the renderer shutdown action
 * and always returns null.
 */
package unnamed;

import java.util.function.BiFunction;

public final class ErrorHandlerFunction implements BiFunction {
    public final RendererShutdownAction handler;

    public ErrorHandlerFunction(RendererShutdownAction rendererShutdownAction) {
        this.handler = rendererShutdownAction;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object value, Object error) {
        this.handler.invoke(value, (Throwable) error);
        return null;
    }
}
