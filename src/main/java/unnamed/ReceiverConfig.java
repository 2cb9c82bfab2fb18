package unnamed;

import java.security.SecureRandom;
import java.util.TimeZone;

/**
 * Settings of one receiver session over Wi-Fi, built by ChannelConfig.createSession from the
 * wireless configuration: identity, car Bluetooth address, local address, canvas, trust store,
 * clock and audio output.
 */
public final class ReceiverConfig {
    public final SessionHolder serverContext;
    public final String bluetoothAddress;
    public final String localIp;
    public final PixelScaler canvas;
    public final String authEnvelopeVersion;
    public final CryptoContext authScheme;
    public final String controlBindHost;
    public final SecureRandom random;
    /** Returns the current time in milliseconds (a Long) from invoke. */
    public final CastController clock;
    public final TimeZone timeZone;
    public final boolean hiCarDataEnabled;
    public final boolean secure;
    public final AudioOutputConfig audioOptions;
    public final boolean ready;

    public ReceiverConfig(SessionHolder serverContext, String bluetoothAddress, String localIp, PixelScaler canvas,
            String authEnvelopeVersion, CryptoContext authScheme, String controlBindHost, SecureRandom random,
            CastController clock, TimeZone timeZone, boolean hiCarDataEnabled, boolean secure,
            AudioOutputConfig audioOptions, boolean ready) {
        this.serverContext = serverContext;
        this.bluetoothAddress = bluetoothAddress;
        this.localIp = localIp;
        this.canvas = canvas;
        this.authEnvelopeVersion = authEnvelopeVersion;
        this.authScheme = authScheme;
        this.controlBindHost = controlBindHost;
        this.random = random;
        this.clock = clock;
        this.timeZone = timeZone;
        this.hiCarDataEnabled = hiCarDataEnabled;
        this.secure = secure;
        this.audioOptions = audioOptions;
        this.ready = ready;
    }

    /**
     * The video offered to the phone over HiSight: the canvas at its frame rate and density, with
     * touch and key input.
     */
    public final VideoConfig videoOptions() {
        return new VideoConfig(canvas.width, canvas.height, canvas.width, canvas.height, canvas.frameRate, canvas.density,
                true, true);
    }

    /**
     * The device session's settings for a phone at remoteIp: this receiver is named by its
     * Bluetooth address (AA:BB:CC:DD:EE:FF upper case, a placeholder when unknown), and offers the
     * canvas and the audio output.
     */
    public final SessionConfig resolve(String remoteIp, String name) {
        String mac = bluetoothAddress == null ? "02:00:00:00:00:00"
                : bluetoothAddress.replace('-', ':').toUpperCase(java.util.Locale.ROOT);
        return new SessionConfig(serverContext, mac, mac, localIp, remoteIp, canvas, audioOptions, name);
    }

    @Override
    public String toString() {
        return "ReceiverConfig(" + localIp + ", 画布=" + canvas.width + "x" + canvas.height + "@" + canvas.frameRate + ")";
    }
}
