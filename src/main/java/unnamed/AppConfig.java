/*
 * Holds the receiver's fixed settings and checks them once during construction. The Bluetooth
 * address is normalised, both host addresses must be IPv4, and the derived auth id must be 1 to 64
 * printable ASCII characters; any failed check logs a message and aborts construction. The stored
 * video settings and flags feed createSession, which builds a per-connection SessionConfig, and
 * buildStreamParams, which builds a DisplayConfig. The constructor runs both once before
 * returning.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class AppConfig {

    public final String bluetoothAddress;
    /**
     * Fixed at 0xffff (65535) for every instance; only toString reads it here.
     */
    public final int port = 0xffff;
    public final String localIp;
    public final String controlBindHost;
    public final VideoConfig videoConfig;
    public final String authEnvelopeVersion;
    public final boolean forceKeyframe;
    public final boolean lowLatency;
    public final CastController clock;
    public final TimeZone timeZone;
    public final SecureRandom random;

    public final ServerContext serverContext;

    public final AuthKey2 authScheme;

    public final boolean autoStart;
    public final AccessPolicy peerFilter;

    public final String selfAuthId;

    public final String normalizedAddress;

    public AppConfig(ServerContext serverContext, String bluetoothAddress, String localIp, VideoConfig videoConfig, String authEnvelopeVersion, AuthKey2 authScheme, String controlBindHost, SecureRandom random, CastController clock, TimeZone timeZone, boolean forceKeyframe, boolean lowLatency, AccessPolicy peerFilter, boolean autoStart) {
        this.serverContext = serverContext;
        this.bluetoothAddress = bluetoothAddress;
        this.videoConfig = videoConfig;
        this.authEnvelopeVersion = authEnvelopeVersion;
        this.authScheme = authScheme;
        this.random = random;
        this.clock = clock;
        this.timeZone = timeZone;
        this.forceKeyframe = forceKeyframe;
        this.lowLatency = lowLatency;
        this.peerFilter = peerFilter;
        this.autoStart = autoStart;
        // Reading the constant makes sure its class is initialised.
        UUID serviceUuid = ServiceUuids.DEFAULT;
        // Derived from the raw address, not the normalised one, and before any address check runs.
        this.selfAuthId = AuthIdGenerator.createAuthId((AuthProvider) serverContext.authProvider, bluetoothAddress);
        String upperCase;
        // A null address falls back to the fixed default. Otherwise only the length is checked: it
        // must be 17, as in AA:BB:CC:DD:EE:FF. Dashes become colons, so aa-bb-cc-dd-ee-ff is
        // stored as AA:BB:CC:DD:EE:FF.
        if (bluetoothAddress == null) {
            upperCase = "02:00:00:00:00:00";
        } else if (bluetoothAddress.length() != 17) {
            Log2.fail("蓝牙地址格式应为 AA:BB:CC:DD:EE:FF");
            throw null;
        } else {
            upperCase = bluetoothAddress.replace('-', ':').toUpperCase(Locale.ROOT);
        }
        this.normalizedAddress = upperCase;
        if (!DigitsKt.isIpv4Address(localIp)) {
            Log2.reject("localIp 必须是 IPv4 地址: ".concat(localIp));
            throw null;
        }
        this.localIp = localIp;
        if (!DigitsKt.isIpv4Address(controlBindHost)) {
            Log2.reject("controlBindHost 必须是 IPv4 地址: ".concat(controlBindHost));
            throw null;
        }
        this.controlBindHost = controlBindHost;
        if (authEnvelopeVersion.length() <= 0) {
            Log2.fail("authEnvelopeVersion 不能为空");
            throw null;
        }
        // Bounds are inclusive: an empty id or a 65-character id is rejected.
        int length = this.selfAuthId.length();
        if (1 > length || length >= 65) {
            Log2.reject("selfAuthId".concat(" 必须是 1～64 个可打印 ASCII 字符"));
            throw null;
        }
        for (int index = 0; index < this.selfAuthId.length(); index++) {
            char ch = this.selfAuthId.charAt(index);
            // Each character must lie from space (0x20) through '~' (0x7e), so tabs, DEL and
            // non-ASCII characters fail.
            if (' ' > ch || ch >= '\u007f') {
                Log2.reject("selfAuthId".concat(" 必须是 1～64 个可打印 ASCII 字符"));
                throw null;
            }
        }
        if (authEnvelopeVersion.length() <= 0) {
            Log2.fail("envelopeVersion 不能为空");
            throw null;
        }
        // Both results are discarded; building them here makes any exception they throw surface
        // during construction.
        createSession(localIp, null);
        buildStreamParams();
    }

    /**
     * Each call builds fresh StreamParams and, when a filter is set, a fresh AccessPolicy from its
     * four fields, so sessions never get the config's own policy object. A null filter stays null.
     */
    public final SessionConfig createSession(String deviceName, String sessionToken) {
        StreamParams streamParams = new StreamParams(
                videoConfig.scale,
                videoConfig.width,
                videoConfig.height,
                videoConfig.bitrate,
                videoConfig.frameRate
        );
        
        AccessPolicy peerFilterCopy = null;
        if (peerFilter != null) {
            peerFilterCopy = new AccessPolicy(
                    peerFilter.rule,
                    peerFilter.action,
                    peerFilter.allowed,
                    peerFilter.blocked
            );
        }
        
        return new SessionConfig(
                (AuthProvider) serverContext.authProvider,
                selfAuthId,
                normalizedAddress,
                localIp,
                deviceName,
                streamParams,
                peerFilterCopy,
                sessionToken
        );
    }

    /**
     * The video width and height are passed twice, filling both size pairs with the same values.
     */
    public final DisplayConfig buildStreamParams() {
        int width = videoConfig.width;
        int height = videoConfig.height;
        return new DisplayConfig(
                width,
                height,
                width,
                height,
                videoConfig.frameRate,
                videoConfig.bitrate,
                forceKeyframe,
                lowLatency
        );
    }

    @Override
    public final String toString() {
        int width = videoConfig.width;
        int height = videoConfig.height;
        int frameRate = videoConfig.frameRate;
        StringBuilder sb = new StringBuilder("ReceiverConfig(");
        sb.append(localIp);
        sb.append(":");
        sb.append(port);
        sb.append(", 监听=");
        sb.append(controlBindHost);
        sb.append(", 画布=");
        sb.append(width);
        sb.append("x");
        sb.append(height);
        sb.append("@");
        sb.append(frameRate);
        sb.append(")");
        return sb.toString();

    }
}
