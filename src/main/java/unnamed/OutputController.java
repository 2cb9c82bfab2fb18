package unnamed;

import com.nortevo.arctrl.receiver.ReceiverApplication;

/**
 * Owns the Bluetooth input roles for the whole process (it lives on the Application): BLE HID
 * toward an AirPlay sender and classic HID toward a Moonlight host. Only one role is active; a
 * state change of either is passed on to the listener the launcher installs.
 */
public final class OutputController {
    public final ReceiverApplication context;
    public final AirPlayHidController airPlayHid;
    public final MoonlightHidController moonlightHid;
    public ReceiverProtocol activeProtocol;
    public Runnable listener;

    public OutputController(ReceiverApplication context) {
        this.context = context;
        this.airPlayHid = new AirPlayHidController(context,
                new DispatchTask6(0, this, OutputController.class, "updateState", "updateState()V", 2));
        this.moonlightHid = new MoonlightHidController(context,
                new DispatchTask6(0, this, OutputController.class, "updateState", "updateState()V", 3));
    }

    /**
     * Makes AirPlay or Moonlight the active input role and stops the other one; repeated calls
     * keep a running session. Other protocols have no input role here.
     */
    public final void activate(ReceiverProtocol protocol) {
        if (protocol == ReceiverProtocol.AIRPLAY) {
            moonlightHid.close();
            airPlayHid.startSession(false);
        } else if (protocol == ReceiverProtocol.MOONLIGHT) {
            airPlayHid.releaseSession();
            moonlightHid.start();
        } else {
            return;
        }
        activeProtocol = protocol;
        updateState();
    }

    /** Tells the launcher (if one listens) that a role, pairing or connection changed. */
    public final void updateState() {
        Runnable current = listener;
        if (current != null) current.run();
    }
}
