/*
 * Thin static wrappers over MediaFormat.getInteger with a default, ImageReader.newInstance with a
 * usage flag, and Context.bindService with an executor. Each call passes straight through. The
 * getters return the caller's or a fixed default when the key is missing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.ImageReader;
import android.media.MediaFormat;

import java.util.concurrent.Executor;

public abstract class MediaFormatHelper {
    public static int colorRange(MediaFormat f) {
        return f.getInteger("color-range", 0);
    }

    public static int width(MediaFormat f, int i) {
        return f.getInteger("width", i);
    }
    public static ImageReader newImageReader(int w, int h) {
        // Format, usage and a limit of three images acquired at once are fixed; only the size
        // comes from the caller.
        return ImageReader.newInstance(w, h, 34, 3, 256L);
    }

    public static boolean bindService(Context activity, Intent serviceIntent, Executor exec, ServiceConnection conn) {
        // Returns the platform's result of the bind request. Connection callbacks run on exec.
        return activity.bindService(serviceIntent, 0x00000001, exec, conn);
    }
    public static int cropTop(MediaFormat f) {
        return f.getInteger("crop-top", 0);
    }

    public static int cropRight(MediaFormat f, int i) {
        return f.getInteger("crop-right", i);
    }

    public static int height(MediaFormat f, int i) {
        return f.getInteger("height", i);
    }

    public static int cropBottom(MediaFormat f, int i) {
        return f.getInteger("crop-bottom", i);
    }
}
