package unnamed;

import java.util.ArrayList;

/**
 * The settings of one device (DMSDP) session: who this receiver is, where the phone is, the canvas
 * it offers and the audio output. audioOutput is null when phone audio is not played, and then no
 * speaker service is offered. services collects every service offered on the session.
 */
public final class SessionConfig {
    public final Object authProvider;
    public final String deviceId;
    public final String bluetoothMac;
    public final String localIp;
    public final String remoteIp;
    public final PixelScaler streams;
    public final AudioOutputConfig audioOutput;
    /** The session's name (its session token); the default peer name derives from it. */
    public final String name;
    public final ArrayList services = new ArrayList();

    public SessionConfig(Object authProvider, String deviceId, String bluetoothMac, String localIp, String remoteIp,
            PixelScaler streams, AudioOutputConfig audioOutput, String name) {
        this.authProvider = authProvider;
        this.deviceId = deviceId;
        this.bluetoothMac = bluetoothMac;
        this.localIp = localIp;
        this.remoteIp = remoteIp;
        this.streams = streams;
        this.audioOutput = audioOutput;
        this.name = name;
    }
}
