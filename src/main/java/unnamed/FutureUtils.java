/*
 * Wraps common CompletableFuture calls: building completed or pending futures, completing them
 * with null or an exception, adding a completion callback, and waiting on one with a fixed time
 * limit.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class FutureUtils {
    public static CompletableFuture emptyFuture() {
        return CompletableFuture.completedFuture(null);
    }

    public static void await(CompletableFuture future) throws InterruptedException, ExecutionException, TimeoutException {
        // Waits at most three seconds; after that a TimeoutException is thrown, and the result, if
        // any, is discarded.
        future.get(3, TimeUnit.SECONDS);
    }

    public static void whenDone(CompletableFuture future, CompletionCallback callback) {
        // The callback runs when the future completes, normally or exceptionally, and gets both
        // the result and the throwable.
        future.whenComplete(callback);
    }

    public static void failWith(CompletableFuture future, Exception ex) {
        future.completeExceptionally(ex);
    }

    public static void failWithThrowable(CompletableFuture future, Throwable ex) {
        future.completeExceptionally(ex);
    }

    public static CompletableFuture newFuture() {
        return new CompletableFuture<>();
    }

    public static void complete(CompletableFuture future) {
        future.complete(null);
    }

    public static void completeWithNull(CompletableFuture future) {
        future.complete(null);
    }
}
