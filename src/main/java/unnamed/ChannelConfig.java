/*
 * Holds the settings for a wireless receiver: the session context, the head unit's Bluetooth
 * address, the canvas, the crypto context, the audio output, and a set of fixed values filled in
 * by the constructor. The constructor rejects a placeholder address, derives the device id from
 * the primary identity and the address, and only then builds a receiver configuration. scaleCanvas
 * reshapes portrait canvases, and createSession copies the fields into a ReceiverConfig using that
 * canvas. buildConnectUrl turns the address and a six-digit code into a connection link.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 无线接收端配置：会话上下文、车机蓝牙地址、画布、编解码与音频输出。
 */
public final class ChannelConfig {
    public final SessionHolder context;
    public final String bluetoothAddress;
    public final PixelScaler canvas;
    public final CryptoContext callback;
    public final String deviceId;
    public final String authEnvelopeVersion;
    public final SecureRandom random;
    public final CastController pool;
    public final TimeZone timeZone;
    public final boolean enabled;
    public final boolean secure;
    public final DepthProcessorFactory bufferPool;
    public final AudioOutputConfig options;
    public final boolean ready;

    /**
     * @param bluetoothAddress 必须是车机真实的蓝牙地址，不能是 02:00:00:00:00:00。
     */
    public ChannelConfig(
            SessionHolder auth,
            String bluetoothAddress,
            PixelScaler canvas,
            CryptoContext callback,
            AudioOutputConfig options) {
        this.context = auth;
        this.bluetoothAddress = bluetoothAddress;
        this.canvas = canvas;
        this.callback = callback;
        this.authEnvelopeVersion = "A_3@20200617200000";
        this.random = new SecureRandom();
        this.pool = new KeepAliveClock(11);
        this.timeZone = TimeZone.getDefault();
        this.enabled = true;
        this.secure = true;
        this.bufferPool = new DepthProcessorFactory(15);
        this.options = options;
        this.ready = true;

        // The address is canonicalized and reformatted before the comparison, so the check runs on
        // the formatted form rather than on the raw input string.
        if (BluetoothAddressStore.format(BluetoothAddressStore.canonicalize(bluetoothAddress))
                .equals("02:00:00:00:00:00")) {
            arkFail("无线连接必须用车机真实的蓝牙地址");
        }
        UUID serviceUuid = ControlChannelSession.primaryServiceUuid;
        // Runs only after the address check has passed; the primary object must be a HostIdentity
        // or the cast throws ClassCastException.
        this.deviceId = BluetoothSupport.deriveDeviceId((HostIdentity) auth.primary, bluetoothAddress);
        if (authEnvelopeVersion.length() <= 0) {
            arkFail("authEnvelopeVersion 不能为空");
        }
        // Must stay last because createSession reads canvas, ready and the other fields, and
        // calling it earlier would see them unassigned.
        createSession(false, "0.0.0.0");
    }

    /**
     * Logs the message and then throws null, which the JVM turns into a NullPointerException, so a
     * failed check aborts construction.
     */
    private static void arkFail(String msg) {
        Logger2.log(msg);
        throw null;
    }

    /**
     * 自动缩放开启且画布为竖屏（宽 < 高）时，把宽收窄到不超过高的 3/4，
     * 并按高宽比调整 density 与 scale；否则原样返回画布。
     */
    public final PixelScaler scaleCanvas(boolean autoScaleMonitor) {
        PixelScaler base = canvas;
        // The original canvas comes back unchanged when the config is not ready, auto-scaling is
        // off, or the canvas is landscape or square (w >= h).
        if (!ready || !autoScaleMonitor) return base;
        int w = base.width;
        int density = base.density;
        int h = base.height;
        if (w >= h) return base;
        // The product is computed in long so height times 3 cannot overflow int before the divide;
        // for example width 1200 and height 1500 give safeW = min(1200, 1125) = 1125.
        int safeW = Math.min(w, (int) (((long) h) * 3L / 4L));
        // This step uses the original width, not safeW, and double arithmetic so h / width is not
        // truncated; density 320 with 1500 / 1200 gives ceil(400.0) = 400, and scale is then
        // multiplied by 400 / 320 = 1.25.
        int scaledDensity = (int) Math.ceil(((double) density) * h / base.width);

        int frameRate = base.frameRate;
        double scale = base.scale * scaledDensity / density;
        return new PixelScaler(scale, h, safeW, frameRate, scaledDensity);
    }

    /**
     * 生成车机二维码用的 HiCar 连接地址；蓝牙地址是占位地址、连接码不是 6 位数字
     * 或车机名为空时返回 null。
     */
    public final String buildConnectUrl(String aid) {
        Object primary = context.primary;
        String mac = bluetoothAddress;
        String mac2 = BluetoothAddressStore.format(BluetoothAddressStore.canonicalize(mac));
        if (!mac2.equals("02:00:00:00:00:00")) {
            if (aid.length() == 6) {
                for (int i = 0; i < aid.length(); i++) {
                    char c = aid.charAt(i);
                    // ':' is the character right after '9', so only the ASCII digits 0 through 9
                    // pass.
                    if (!(c >= '0' && c < ':')) {
                        Logger2.log("连接码必须是 6 位数字");
                        return null;
                    }
                }
                StringBuilder stringBuilder = new StringBuilder(6);
                String name = TextUtils2.label("OpenHC").toString();
                int indexInCharSequence = 0;
                int length = name.length();
                while (indexInCharSequence < length) {
                    char it = name.charAt(indexInCharSequence);
                    // Characters that would break the query string (&, =, #, %, +, ?), characters
                    // RadixChecker flags, and control characters become '_', so a name like "A&B"
                    // is sent as "A_B".
                    stringBuilder.append((TextUtils2.containsChar("&=#%+?", it) || RadixChecker.isUnsafe(it) || Character.isISOControl(it)) ? '_' : it);
                    indexInCharSequence++;
                }
                if (stringBuilder.length() > 0) {
                    return "hicar://car/connect?devicename=" + stringBuilder.toString()
                            + "&mac=" + mac2
                            + "&moduleid=000517&submoduleid=00&pin=" + aid
                            + "&ability=" + "4";
                } else {
                    Logger2.log("车机名不能为空");
                    return null;
                }
            } else {
                Logger2.log("连接码必须是 6 位数字");
            }
        } else {
            Logger2.log("二维码里必须是车机真实的蓝牙地址");
        }
        return null;
    }

    /**
     * 按当前配置建一份 [ReceiverConfig]，画布先经 [#scaleCanvas] 处理。
     */
    public final ReceiverConfig createSession(boolean autoScaleMonitor, String receiverUrl) {
        // The canvas goes through scaleCanvas first; all other fields pass unchanged, with
        // receiverUrl filling two argument positions.
        PixelScaler cpa = this.scaleCanvas(autoScaleMonitor);
        return new ReceiverConfig(
                context,
                bluetoothAddress,
                receiverUrl,
                cpa,
                authEnvelopeVersion,
                callback,
                receiverUrl,
                random,
                pool,
                timeZone,
                enabled,
                secure,
                options,
                ready
        );
    }

    /** 诊断用：当前画布 + 帧率。 */
    @Override
    public final String toString() {
        // Reports only the canvas size and frame rate and leaves the Bluetooth address out.
        return "WirelessReceiverConfig(画布=" + canvas.width + "x" + canvas.height + "@" + canvas.frameRate + ")";
    }
}
