package unnamed;

import android.view.Display;
import android.view.Surface;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * Where USB video status goes: the activity, the session generation the receiver was started in
 * (later sessions ignore it), the output surface for its frame rate, and the 120 Hz display mode
 * (null when there is none).
 */
public final class VideoSink {
    public final ReceiverPlayerActivity activity;
    public final int token;
    public final Surface surface;
    public final Display.Mode displayMode;

    public VideoSink(ReceiverPlayerActivity activity, int token, Surface surface, Display.Mode displayMode) {
        this.activity = activity;
        this.token = token;
        this.surface = surface;
        this.displayMode = displayMode;
    }
}
