package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.await;
import static unnamed.TestScreens.idle;
import static unnamed.TestScreens.giveSurface;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.os.Looper;

import com.nortevo.arctrl.UltrawideRenderer;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.nortevo.arglass.StandInXrealAir;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import shadows.ShadowUltrawideRenderer;

/** J2/J3: the spatial screen on stand-in XREAL Air glasses, started from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public final class SpatialOutputTest {

    /** The launcher's intent for Miracast on the given display in the spatial format. */
    private static Intent launch(int display) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        for (String tag : new String[] {"protocol:miracast", "display:" + display, "format:SPATIAL", "start"}) {
            entry.getWindow().getDecorView().findViewWithTag(tag).performClick();
            idle();
        }
        return shadowOf(entry).getNextStartedActivity();
    }

    /** Yaw of the quaternion (x, y, z, w) at pose[at + 3]. */
    private static double yawDegrees(float[] pose, int at) {
        return pose == null ? 0 : Math.toDegrees(2 * Math.atan2(pose[at + 4], pose[at + 6]));
    }

    @Test
    public void theWideScreenFollowsTheHeadOnTheGlassesAndRecenters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An HDMI TV listed first, then the glasses' display (as over USB-C DisplayPort): both external presentation displays.
        int tv = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        int glassesDisplay = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        for (int id : new int[] {tv, glassesDisplay}) {
            shadowOf(app.getSystemService(DisplayManager.class).getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        }
        UsbManager usb = app.getSystemService(UsbManager.class);
        UsbDevice device = StandInXrealAir.device("/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        StandInXrealAir glasses = new StandInXrealAir().install();

        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, launch(glassesDisplay)).setup().get();
        idle();
        assertTrue(!player.isFinishing());
        UltrawideController controller = player.videoOutput.spatialRenderer;
        assertNotNull(controller);
        giveSurface(player.streamView, 320, 470);

        // USB permission was asked for the glasses; the user allows it and the system answers.
        assertEquals(device, controller.renderCallback.deviceSelector.attachedDevice);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.example.arglass.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.getPackageName()));
        await("IMU tracking", () -> controller.renderer.tracker() != null && glasses.samples.get() > 50);

        // The chosen glasses display, not the TV, shows the presentation; the system gives its view a surface.
        assertEquals(glassesDisplay, controller.outputWindow.getDisplay().getDisplayId());
        giveSurface((SurfaceView) ((ViewGroup) controller.outputWindow.findViewById(android.R.id.content)).getChildAt(0), 1920, 1080);

        // The renderer draws on the glasses display with the tracked head pose.
        ShadowUltrawideRenderer gpu = Shadow.extract(controller.ultrawideRenderer);
        await("frames on the glasses", () -> gpu.draws > 5);
        assertEquals(2, gpu.viewports);

        // A frame of the stream reaches the renderer's texture: the scene origin is taken from the head pose.
        UltrawideRenderer wide = controller.ultrawideRenderer;
        wide.renderHandler.post(() -> new FrameAvailableListener(wide).onFrameAvailable(wide.surfaceTexture));
        await("stream frame", () -> gpu.lastFrameUpdated);

        // A head turn of 90 degrees/s to the left for about a second turns the drawn head pose (quaternion at 0,
        // scene origin at 4).
        glasses.gyro = new float[] {0f, (float) Math.toRadians(90), 0f};
        await("head turn", () -> yawDegrees(gpu.lastEyeParams, -3) > 45);
        glasses.gyro = new float[] {0f, 0f, 0f};
        assertEquals(0.0, yawDegrees(gpu.lastEyeParams, 1), 5.0);

        // A volume key recenters the screen.
        player.videoOutput.onVolumeKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        await("recenter", () -> Math.abs(yawDegrees(gpu.lastEyeParams, -3)) < 5);

        player.finish();
        idle();
    }

    /** Without glasses the player reports it and finishes; with glasses but no picture, the 45 s watchdog reports that. */
    @Test
    public void noGlassesFinishesAndNoPictureTimesOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int display = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(display)).setFlags(Display.FLAG_PRESENTATION);
        Intent start = launch(display);

        ReceiverPlayerActivity alone = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup().get();
        idle();
        assertTrue(alone.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("No tracking glasses detected"));

        // Glasses are attached but the user never answers the USB permission request.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(StandInXrealAir.device("/dev/bus/usb/001/002"), false);
        new StandInXrealAir().install();
        ReceiverPlayerActivity waiting = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertTrue(!app.getString(com.qiyi.video.cn.R.string.tv_spatial_timeout).contentEquals(waiting.screenView.waitingView.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(com.qiyi.video.cn.R.string.tv_spatial_timeout), waiting.screenView.waitingView.getText().toString());
        assertTrue(!waiting.isFinishing());
    }
}
