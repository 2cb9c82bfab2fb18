package unnamed;

import java.util.List;

/**
 * PCM checks of the audio splitter: kind 0 asks whether one payload reads as smooth 16-bit audio
 * in either byte order, kind 1 whether the payloads hold enough samples to judge at all.
 */
public final class FrameCheck implements Transform {
    /** Bytes of audio needed before the PCM judgement counts. */
    public static final int MIN_BYTES = 256;
    /** Roughness below this is audio; noise gives about 1. */
    public static final double SMOOTH = 0.5d;

    public final RtpAudioSplitter splitter;
    public final int kind;

    public FrameCheck(RtpAudioSplitter splitter, int kind) {
        this.splitter = splitter;
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        int channels = Math.max(1, splitter.config.position);
        if (kind == 0) {
            byte[] payload = (byte[]) value;
            double little = BluetoothAddressStore.correlate(payload, 0, payload.length, channels, false);
            double big = BluetoothAddressStore.correlate(payload, 0, payload.length, channels, true);
            // Digital silence gives NaN and counts as no audio.
            return Boolean.valueOf(little < SMOOTH || big < SMOOTH);
        }
        int total = 0;
        for (Object payload : (List) value) {
            total += ((byte[]) payload).length;
        }
        return Boolean.valueOf(total >= MIN_BYTES);
    }
}
