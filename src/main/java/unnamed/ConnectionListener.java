/*
 * Callback interface for connection lifecycle events: start, stop, pause, resume, ready, idle,
 * reset, state changes, errors, close, incoming text messages, and the transport, address and port
 * on connect.
 */
package unnamed;

import java.net.InetAddress;

public interface ConnectionListener {
    void onError();

    void onClose();

    void onStart();

    void onStop();

    void onStateChange(PendingMessage state);

    void onReady();

    void onReset();

    void onPause();

    void onIdle();

    void onResume();

    void onConnect(Transport transport, InetAddress address, int port);

    void onMessage(String message);

    void onOpen();
}
