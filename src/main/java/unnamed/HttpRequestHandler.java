package unnamed;

import java.net.HttpURLConnection;

/** Handles an HTTP reply other than 200 (status and the byte range that was asked for). */
public interface HttpRequestHandler {
    void handleFailure(HttpURLConnection connection, int status, long rangeStart, long rangeEnd);
}
