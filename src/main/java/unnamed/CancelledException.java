package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Thrown when the user cancelled a depth preparation; probing stops instead of trying the next
 * backend.
 */
public final class CancelledException extends CancellationException {
    public CancelledException() {
        super("Cancelled");
    }
}
