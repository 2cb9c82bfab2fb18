/*
 * Unchecked exception whose getCause returns the separately assigned ioCause field, which is null
 * until set.
 */
package unnamed;

import java.io.IOException;

public final class CauseWrapperException extends RuntimeException {

    public IOException ioCause;

    @Override
    public final Throwable getCause() {
        return ioCause;
    }

    public CauseWrapperException(String message) {
        super(message);
    }
}
