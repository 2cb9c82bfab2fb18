/*
 * Two-argument callback whose kind picks its action on an UltrawideController. Kind 0 tears down
 * the native renderer: it captures diagnostics, detaches the renderer, waits for the render
 * callback's asynchronous close, closes the renderer and then rethrows any incoming failure. Other
 * kinds post a DetachTask to the controller's mainHandler.
 */
package unnamed;

import com.nortevo.arctrl.arglasslib3dof.NativeRenderer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public final class RendererShutdownAction implements Invoker {

    /**
     * 0 selects renderer teardown; any other value posts a detach.
     */
    public final int kind;
    public final UltrawideController owner;

    public RendererShutdownAction(UltrawideController ultrawideController, int i) {
        kind = i;
        this.owner = ultrawideController;
    }

    @Override
    public final Object invoke(Object unit, Object th) {
        try {
            // A non-null th is rethrown only after teardown has finished.
            Throwable th2 = (Throwable) th;
            UltrawideController ultrawideController = owner;
            switch (kind) {
                case 0:
                    NativeRenderer nativeRenderer;
                    try {
                        // Diagnostics are captured and the renderer detached before waiting on the
                        // render callback, and the renderer is closed only after that wait.
                        ultrawideController.captureDiagnostics();
                        nativeRenderer = ultrawideController.renderer;
                        nativeRenderer.detach();
                        CooperativeSession cooperativeSession = ultrawideController.renderCallback;
                        if (cooperativeSession != null) {
                            CompletionStage awaitAsyncStop = cooperativeSession.closeAsync();
                            if (awaitAsyncStop != null) {
                                CompletableFuture completableFuture = (CompletableFuture) awaitAsyncStop.toCompletableFuture();
                                if (completableFuture != null) {
                                    // join blocks the calling thread until the close completes; a
                                    // failed close surfaces as a CompletionException and reaches
                                    // the catch below.
                                    completableFuture.join();
                                }
                            }
                        }
                    } catch (Throwable th3) {
                        // If any teardown step throws, the renderer is still closed, and that
                        // step's exception rather than th propagates.
                        ultrawideController.renderer.close();
                        throw th3;
                    }
                    nativeRenderer.close();
                    if (th2 != null) {
                        throw th2;
                    }
                    // Kind 0 yields null; other kinds yield UnitValue.INSTANCE.
                    return null;
                default:
                    ultrawideController.mainHandler.post(new DetachTask(ultrawideController, 0));
                    return UnitValue.INSTANCE;
            }
        } catch (Throwable th4) {
            // Checked exceptions from teardown or from th leave unchanged, although invoke
            // declares none.
            throw rethrowUnchecked(th4);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails and the original throwable is thrown as is.
        throw (T) thrown;
    }
}
