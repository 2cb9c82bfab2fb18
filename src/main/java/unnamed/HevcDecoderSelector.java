/*
 * Picks, at construction, the first hardware decoder that can decode HEVC at the given size and
 * frame rate, and stores its name. The name is null when no decoder qualifies or
 * useHardwareDecoder is false. The requested dimensions and the filter are kept alongside.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class HevcDecoderSelector {
    public final MiracastDecoderMode codecFilter;
    public final int width;
    public final int height;
    public final int frameRate;
    public final String hevcDecoderName;

    public HevcDecoderSelector(MiracastDecoderMode codecFilter, int width, int height, int frameRate, boolean useHardwareDecoder) {
        String hevcDecoderName = null;
        this.codecFilter = codecFilter;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        if (useHardwareDecoder) {
            // MediaCodecList(0) lists the regular codecs; getCapabilitiesForType throws
            // IllegalArgumentException for a codec that lacks the type, which is caught below.
            for (MediaCodecInfo codecInfo : new MediaCodecList(0).getCodecInfos()) {
                if (MiracastDecoderMode.isHardwareDecoder(codecInfo)) {
                    try {
                        if (codecInfo.getCapabilitiesForType("video/hevc").getVideoCapabilities().areSizeAndRateSupported(width, height, frameRate)) {
                            hevcDecoderName = codecInfo.getName();
                            break;
                        }
                    } catch (IllegalArgumentException e) {
                        // Codec does not handle HEVC; try the next one
                    }
                }
            }
        }
        this.hevcDecoderName = hevcDecoderName;
    }
}
