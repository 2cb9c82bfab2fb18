package unnamed;

/** Fixed device-session requests: open the control listener, close audio, open or close the mic. */
public final class DmsdpCommand implements ProtocolItem {
    public static final DmsdpCommand OPEN_CONTROL = new DmsdpCommand("OpenControl");
    public static final DmsdpCommand CLOSE_AUDIO = new DmsdpCommand("CloseAudio");
    public static final DmsdpCommand OPEN_MIC = new DmsdpCommand("OpenMic");
    public static final DmsdpCommand CLOSE_MIC = new DmsdpCommand("CloseMic");

    public final String name;

    public DmsdpCommand(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
