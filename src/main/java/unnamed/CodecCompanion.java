package unnamed;

import android.media.MediaCodecInfo;
import android.os.Build;

import java.util.Locale;

/** Decoder checks used while the AirPlay receiver scans the codec list. */
public final class CodecCompanion {
    /**
     * A hardware decoder that renders to an ordinary surface: no encoder, no secure-only variant,
     * no alias; before API 29 the platform software codecs are told apart by name.
     */
    public static boolean isUsableDecoder(CodecCompanion companion, MediaCodecInfo info) {
        String name = info.getName().toLowerCase(Locale.ROOT);
        if (info.isEncoder() || name.endsWith(".secure")) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isHardwareAccelerated() && !info.isAlias();
        }
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }
}
