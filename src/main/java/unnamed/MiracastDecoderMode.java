package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.view.Display;

/**
 * The H.264 decoder a Wi-Fi Display sink offers and what it announces for it in
 * wfd_video_formats: the CEA, VESA and HH resolution bitmaps, the level and profile bitmaps, and
 * a custom mode (width, height, fps) for the output itself.
 */
public final class MiracastDecoderMode {
    /** Width, height and frame rate of each bit of the CEA, VESA and HH tables, in bit order. */
    private static final int[][] TABLES = {
            {640, 480, 60, 720, 480, 60, 0, 0, 0, 720, 576, 50, 0, 0, 0, 1280, 720, 30, 1280, 720, 60,
                    1920, 1080, 30, 1920, 1080, 60, 0, 0, 0, 1280, 720, 25, 1280, 720, 50, 1920, 1080, 25,
                    1920, 1080, 50, 0, 0, 0, 1280, 720, 24, 1920, 1080, 24},
            {800, 600, 30, 800, 600, 60, 1024, 768, 30, 1024, 768, 60, 1152, 864, 30, 1152, 864, 60,
                    1280, 768, 30, 1280, 768, 60, 1280, 800, 30, 1280, 800, 60, 1360, 768, 30, 1360, 768, 60,
                    1366, 768, 30, 1366, 768, 60, 1280, 1024, 30, 1280, 1024, 60, 1400, 1050, 30,
                    1400, 1050, 60, 1440, 900, 30, 1440, 900, 60, 1600, 900, 30, 1600, 900, 60,
                    1600, 1200, 30, 1600, 1200, 60, 1680, 1024, 30, 1680, 1024, 60, 1680, 1050, 30,
                    1680, 1050, 60, 1920, 1200, 30, 1920, 1200, 60},
            {800, 480, 30, 800, 480, 60, 854, 480, 30, 854, 480, 60, 864, 480, 30, 864, 480, 60,
                    640, 360, 30, 640, 360, 60, 960, 540, 30, 960, 540, 60, 848, 480, 30, 848, 480, 60}};

    /** Android AVC levels 3.1, 3.2, 4, 4.1 and 4.2; their index is the WFD level bit. */
    private static final int[] LEVELS = {
            MediaCodecInfo.CodecProfileLevel.AVCLevel31, MediaCodecInfo.CodecProfileLevel.AVCLevel32,
            MediaCodecInfo.CodecProfileLevel.AVCLevel4, MediaCodecInfo.CodecProfileLevel.AVCLevel41,
            MediaCodecInfo.CodecProfileLevel.AVCLevel42};

    public final String codecName;
    public final MediaCodecInfo codecInfo;
    public final int[] wfdMasks;
    public final int level;
    public final int profiles;
    public final int[] customMode;

    public MiracastDecoderMode(String codecName, MediaCodecInfo codecInfo, int[] wfdMasks, int level, int profiles, int[] customMode) {
        this.codecName = codecName;
        this.codecInfo = codecInfo;
        this.wfdMasks = wfdMasks;
        this.level = level;
        this.profiles = profiles;
        this.customMode = customMode;
    }

    /**
     * Hardware decoders only: on API 29+ the codec's own flags say so; before that the platform's
     * software codecs are told apart by their name prefixes.
     */
    public static boolean isHardwareDecoder(MediaCodecInfo info) {
        if (info.isEncoder()) return false;
        if (Build.VERSION.SDK_INT >= 29) return info.isHardwareAccelerated() && !info.isSoftwareOnly();
        String name = info.getName().toLowerCase(java.util.Locale.ROOT);
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }

    /**
     * Picks the first hardware AVC decoder (any AVC decoder if none is hardware) and describes
     * the modes it decodes at no more than the display's rate (capped at 60). 640x480p60 is
     * always announced, as Wi-Fi Display requires. The custom mode is the output size; without
     * keepOrientation it is turned long edge first, the way sources send.
     */
    public static MiracastDecoderMode selectHardwareMode(Display display, int w, int h, boolean keepOrientation) {
        String mime = "video/avc";
        MediaCodecInfo chosen = null;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() || videoCaps(info, mime) == null) continue;
            if (isHardwareDecoder(info)) {
                chosen = info;
                break;
            }
            if (chosen == null) chosen = info;
        }
        int maxFps = Math.max(1, Math.min(60, Math.round(display.getRefreshRate())));
        int[] masks = {1, 0, 0};
        int level = 0;
        int profiles = 1;
        int[] custom = {0, 0, 0};
        MediaCodecInfo.CodecCapabilities caps = chosen == null ? null : chosen.getCapabilitiesForType(mime);
        MediaCodecInfo.VideoCapabilities video = caps == null ? null : caps.getVideoCapabilities();
        if (video != null) {
            for (int t = 0; t < TABLES.length; t++) {
                int[] table = TABLES[t];
                for (int bit = 0; bit * 3 < table.length; bit++) {
                    int mw = table[bit * 3], mh = table[bit * 3 + 1], mf = table[bit * 3 + 2];
                    if (mw > 0 && mf <= maxFps && video.areSizeAndRateSupported(mw, mh, mf)) masks[t] |= 1 << bit;
                }
            }
            for (MediaCodecInfo.CodecProfileLevel pl : caps.profileLevels) {
                for (int i = LEVELS.length - 1; i >= 0; i--) {
                    if (pl.level >= LEVELS[i]) {
                        level = Math.max(level, 1 << i);
                        break;
                    }
                }
                if (pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                        || pl.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh) profiles |= 2;
            }
            int cw = keepOrientation ? w : Math.max(w, h);
            int ch = keepOrientation ? h : Math.min(w, h);
            if (video.areSizeAndRateSupported(cw, ch, maxFps)) custom = new int[] {cw, ch, maxFps};
            else if (maxFps > 30 && video.areSizeAndRateSupported(cw, ch, 30)) custom = new int[] {cw, ch, 30};
        }
        if (level == 0) level = 1;
        return new MiracastDecoderMode(chosen == null ? null : chosen.getName(), chosen, masks, level, profiles, custom);
    }

    private static MediaCodecInfo.VideoCapabilities videoCaps(MediaCodecInfo info, String mime) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) return info.getCapabilitiesForType(mime).getVideoCapabilities();
        }
        return null;
    }
}
