/*
 * Ties a timeout watchdog to a socket. When the timeout fires, timedOut closes the socket so that
 * a read or write blocked on it fails. toTimeoutException then turns that I/O failure into a
 * SocketTimeoutException with the message "timeout". Failures while closing are logged at WARNING
 * and not thrown.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public final class AsyncTimeoutSource extends AsyncTimeout {
    public final Socket socket;

    public AsyncTimeoutSource(Socket socket) {
        this.socket = socket;
    }

    @Override // unnamed.AsyncTimeout
    public final void timedOut() {
        Level level = Level.WARNING;
        Socket socket = this.socket;
        try {
            socket.close();
        } catch (AssertionError e) {
            // An AssertionError is logged and swallowed only when StringUtils classifies it as an
            // Android socket error; any other AssertionError is rethrown.
            if (!StringUtils.isAndroidSocketError(e)) {
                throw e;
            }
            TimeoutLogging.logger.log(level, "Failed to close timed out socket " + socket, (Throwable) e);
        } catch (Exception e) {
            TimeoutLogging.logger.log(level, "Failed to close timed out socket " + socket, (Throwable) e);
        }
    }

    public final IOException toTimeoutException(IOException cause) {
        SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
        if (cause != null) {
            socketTimeoutException.initCause(cause);
        }
        return socketTimeoutException;
    }
}
