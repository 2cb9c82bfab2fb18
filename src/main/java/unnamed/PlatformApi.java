/*
 * Static wrappers around Android platform calls for audio, picture-in-picture, vibration,
 * notification channels, broadcast receivers and file moves. Each one passes its arguments
 * straight to a single framework or java.nio method.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.os.VibrationEffect;

import com.limelight.Game;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class PlatformApi {

    /**
     * Unlike withPerformanceMode, this discards the builder returned by the setter and relies on
     * the change being applied in place.
     */
    public static void applyPerformanceMode(AudioTrack.Builder builder) {
        builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    public static void registerPlayerReceiver(ReceiverPlayerActivity activity, DeviceEventReceiver receiver, IntentFilter filter) {
        // RECEIVER_EXPORTED lets broadcasts sent from other apps reach this receiver.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void enterPictureInPicture(Game activity, PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }

    public static PictureInPictureParams.Builder createPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static AudioTrack.Builder withPerformanceMode(AudioTrack.Builder builder) {
        return builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    public static VibrationEffect createOneShotVibration(int amplitude) {
        // Vibrates for 60,000 ms (one minute) at the given amplitude.
        return VibrationEffect.createOneShot(60 * 1000, amplitude);
    }

    public static VibrationEffect createWaveformVibration(long[] timings) {
        // Repeat index 0 makes the waveform loop from its start until vibration is cancelled.
        return VibrationEffect.createWaveform(timings, 0);
    }

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("Keeps the wireless display receiver discoverable");
    }

    /**
     * The copy options array is passed unchanged to Files.move.
     */
    public static void moveFile(Path source, Path target, CopyOption[] in) throws IOException {
        Files.move(source, target, in);
    }

    public static void registerReceiverWithFlags(Context context, DeviceEventReceiver receiver, IntentFilter filter, int flags) {
        context.registerReceiver(receiver, filter, flags);
    }
}
