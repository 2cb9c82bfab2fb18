/*
 * Pairs a media codec's info with one capabilities object for it, so the two travel together as
 * one value.
 */
package unnamed;

import android.media.MediaCodecInfo;

public final class CodecInfoPair {
    public final MediaCodecInfo codecInfo;
    public final MediaCodecInfo.CodecCapabilities capabilities;

    public CodecInfoPair(MediaCodecInfo info, MediaCodecInfo.CodecCapabilities caps) {
        this.codecInfo = info;
        this.capabilities = caps;
    }
}
