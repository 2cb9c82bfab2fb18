package unnamed;

import java.util.function.BiConsumer;

/** Runs when a future completes, with its result or its failure (one of the two is null). */
public interface CompletionCallback extends BiConsumer<Object, Throwable> {
}
