package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Locale;

/** Static helpers shared across the app; the MediaCodec queries of the receivers live here. */
public final class CodecSupport {
    /** Set once per process by ReceiverApplication, under this class's lock. */
    public static boolean crashLoggerInstalled;

    private CodecSupport() {
    }

    /** The regular decoder of that name which handles mime, or null (also for a null name). */
    public static MediaCodecInfo findCodecInfo(String name, String mime) {
        if (name == null) {
            return null;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() || !info.getName().equals(name)) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Whether the codec decodes mime at width x height, and at fps too when fps is above 0. A null
     * codec or a failed capability query counts as no.
     */
    public static boolean supportsVideoSize(MediaCodecInfo info, String mime, int width, int height, int fps) {
        if (info == null) {
            return false;
        }
        try {
            MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(mime).getVideoCapabilities();
            return video != null && (fps > 0 ? video.areSizeAndRateSupported(width, height, fps)
                : video.isSizeSupported(width, height));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Decoders that vendors publish as a separate low-latency variant, named as such. */
    public static boolean isPreferredDecoder(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("low_latency") || lower.contains("lowlatency");
    }

    /** The state code of a call or voice assistant status message (a 4-byte big-endian int), or null. */
    public static Integer parseStatusCode(int module, byte[] payload) {
        if (payload.length != 4) {
            return null;
        }
        return Integer.valueOf((payload[0] & 0xff) << 24 | (payload[1] & 0xff) << 16 | (payload[2] & 0xff) << 8 | (payload[3] & 0xff));
    }

    /** Rejects an even or too small modulus, which no DSA-type group uses. */
    public static void checkModulus(java.math.BigInteger modulus) {
        if (!modulus.testBit(0) || modulus.bitLength() < 2) {
            throw new IllegalArgumentException("invalid modulus");
        }
    }

    /** The comb height basis of a curve: its order's bit length, or field size + 1 with no order. */
    public static int bitLength(Curve curve) {
        return org.bouncycastle.math.ec.FixedPointUtil.getCombSize(curve.curve);
    }

    /** Closes after use without hiding a failure: a close error is added to it as suppressed. */
    public static void closeResource(AutoCloseable resource, Throwable cause) {
        if (resource == null) return;
        try {
            resource.close();
        } catch (Throwable closeError) {
            if (cause == null) throw CodecSupport.<RuntimeException>sneaky(closeError);
            cause.addSuppressed(closeError);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
