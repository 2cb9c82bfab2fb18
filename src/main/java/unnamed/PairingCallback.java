package unnamed;

import java.net.Socket;

/**
 * Ends the auth loop on a verified AuthConfirm and starts the session channels on the
 * controller's handler, binding them to the address the auth connection came in on.
 */
public final class PairingCallback implements AuthListener {
    public final Socket socket;
    public final WifiDirectController controller;
    public final FlagHolder flag;
    public final int kind;

    public PairingCallback(Socket socket, WifiDirectController controller, FlagHolder flag, int kind) {
        this.socket = socket;
        this.controller = controller;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void dispatch(AuthConfirmEvent event) {
        flag.enabled = true;
        ConnectParams params = new ConnectParams(socket.getLocalAddress().getHostAddress(), event.resolution, event.key);
        controller.handler.post(new DispatchTask4(controller, event.ip, params, 1));
    }
}
