package unnamed;

import java.io.IOException;

/** A game-stream host answered with an error status. */
public final class ServerErrorException extends IOException {
    public final int errorCode;

    public ServerErrorException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
