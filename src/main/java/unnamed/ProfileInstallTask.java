package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

/**
 * Posted for the first frame at startup: 5 to 6 s later it writes the app's baseline profile on a
 * background thread, so profile installation never delays the launch.
 */
public final class ProfileInstallTask implements Choreographer.FrameCallback {
    public final Context context;

    public ProfileInstallTask(ProfileInstallerInitializer initializer, Context context) {
        this.context = context;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        int delay = new Random().nextInt(1000) + 5000;
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> new Thread(() -> ProfileInstaller.writeProfile(context)).start(), delay);
    }
}
