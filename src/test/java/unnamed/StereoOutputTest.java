package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.idle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.HardwareBuffer;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import shadows.ShadowMiracastReceiver;
import shadows.ShadowP2pChannel;
import shadows.ShadowWfdP2pManager;
import shadows.ShadowVulkanStereoDepthRenderer;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.qiyi.video.cn.R;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stereo output on a landscape display with Vulkan, started from the launcher: the
 * protocol decodes into the stereo session, its frames reach the renderer with the disparity and
 * content format, and MENU's format dialog switches the content format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land", shadows = {ShadowVulkanStereoDepthRenderer.class, ShadowMiracastReceiver.class, ShadowWfdP2pManager.class, ShadowP2pChannel.class})
public final class StereoOutputTest {
    /** Waits until the render thread has run everything posted so far. */
    static void drain(VulkanStereoDepthHost host) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        host.handler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static ReceiverEntryActivity launcher() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        tap(entry, "protocol:miracast");
        tap(entry, "format:SIDE_BY_SIDE");
        return entry;
    }

    static void tap(ReceiverEntryActivity entry, String tag) {
        View view = entry.getWindow().getDecorView().findViewWithTag(tag);
        assertTrue(tag, view.isEnabled());
        view.performClick();
        idle();
    }

    /** Start on the launcher, then the player it opens, given its stream surface. */
    static ReceiverPlayerActivity start(ReceiverEntryActivity entry) {
        tap(entry, "start");
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals("SIDE_BY_SIDE", intent.getStringExtra("screen_format"));
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, intent).setup().get();
        player.onSurfaceCreated(new Surface(new SurfaceTexture(0)));
        idle();
        return player;
    }

    /** The source connects and streams: the video shows. */
    static void streaming(ReceiverPlayerActivity player) {
        ShadowMiracastReceiver engine = Shadow.extract(player.miracast);
        engine.reportState(2, null, 480, 540);
        idle();
        assertTrue(player.resumed);
    }

    static void menu(ReceiverPlayerActivity player) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
    }

    /** Picks the labelled choice in the open format dialog. */
    static void choose(ReceiverPlayerActivity player, int label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        int index = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (player.getString(label).equals(list.getItemAtPosition(i))) index = i;
        }
        assertTrue(player.getString(label), index >= 0);
        shadowOf(list).performItemClick(index);
        idle();
        assertFalse(dialog.isShowing());
    }

    static HardwareBuffer frame() {
        return HardwareBuffer.create(64, 36, HardwareBuffer.RGBA_8888, 1, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    @Test
    public void sideBySideFromTheLauncherRendersTheProtocolsFrames() throws Exception {
        ReceiverEntryActivity entry = launcher();
        entry.getSharedPreferences("main_home", Context.MODE_PRIVATE).edit().putInt("stereo_3d_disparity_tenths_percent", 18).commit();
        ReceiverPlayerActivity player = start(entry);
        StereoOutputSession session = player.videoOutput.decoder;
        VulkanStereoDepthHost host = session.disparityControl;
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(host.renderer);
        drain(host);
        // The Miracast receiver decodes one eye's half of the display into the session's input.
        ShadowMiracastReceiver engine = Shadow.extract(player.miracast);
        assertSame(session.sink.imageReader.getSurface(), engine.surface);
        assertEquals(480, engine.width);
        assertEquals(540, engine.height);
        // 18 tenths of a percent is a 1.8 % eye shift; the renderer draws to the view's surface.
        assertEquals(0.018f, renderer.depthStrength, 1e-6f);
        assertSame(player.surface, renderer.surface);
        assertEquals(StereoFormat.TWO_D.nativeValue, renderer.contentFormat);
        assertEquals(StereoDepthEffect.FLAT.nativeValue, renderer.depthEffect);
        assertEquals(ScreenFormat.SIDE_BY_SIDE.disparity, renderer.cropAspect, 0f);

        // Decoded images reach the renderer as numbered frames, metadata first.
        HardwareBuffer buffer = frame();
        assertNull(session.sink.importHardwareBuffer(buffer, new Rect(0, 0, 64, 36), 1, 2, 0));
        assertNull(session.sink.importHardwareBuffer(buffer, new Rect(0, 0, 64, 36), 1, 2, 0));
        assertEquals(Arrays.asList(1L, 2L), renderer.decoderFrames);
        assertEquals(Arrays.asList(1L, 2L), renderer.flatFrames);

        // Closing the player's decoder ends the session; the renderer is released after its uses.
        player.spatialSession.close();
        assertEquals("Stereo output is closed", session.submitFrame(buffer, new Rect(0, 0, 64, 36), 0, 0, 0));
        host.thread.join(5000);
        assertTrue(renderer.released);
    }

    @Test
    public void menuFormatDialogSwitchesTheContentFormat() throws Exception {
        ReceiverPlayerActivity player = start(launcher());
        StereoOutputSession session = player.videoOutput.decoder;
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(session.disparityControl.renderer);
        streaming(player);

        menu(player);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(dialog, player.videoOutput.errorDialog);
        // Without 2D-to-3D conversion there is no depth choice.
        assertEquals(3, dialog.getListView().getCount());
        choose(player, R.string.tv_format_half);
        drain(session.disparityControl);
        assertSame(StereoFormat.STEREO_HALF, session.frameProcessor.format);
        assertEquals(StereoFormat.STEREO_HALF.nativeValue, renderer.contentFormat);

        menu(player);
        choose(player, R.string.tv_format_full);
        drain(session.disparityControl);
        assertEquals(StereoFormat.STEREO_FULL.nativeValue, renderer.contentFormat);
        assertEquals(StereoDepthEffect.FLAT.nativeValue, renderer.depthEffect);
    }

    /**
     * Side by side needs Vulkan: a player asked for it on a landscape display without Vulkan refuses
     * and finishes. (The launcher's landscape rule: ShellJobTest.)
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void sideBySideNeedsVulkan() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, false);
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiverPlayerActivity.class).putExtra("protocol", "miracast")
                        .putExtra("screen_format", "SIDE_BY_SIDE")).setup().get();
        assertTrue(player.isFinishing());
        assertNull(player.videoOutput);
    }

    /** A 2D-to-3D choice without a depth source keeps the current format; a second decoder is refused. */
    @Test
    public void depthChoiceNeedsADepthSource() throws Exception {
        ReceiverPlayerActivity player = start(launcher());
        StereoOutputSession session = player.videoOutput.decoder;
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(session.disparityControl.renderer);
        ExtraParams choices = BluetoothSupport.createList();
        choices.addAll(Arrays.asList(StereoFormat.STEREO_HALF, StereoFormat.TWO_D_TO_3D));
        AlertDialog dialog = new AlertDialog.Builder(player).create();
        new DialogChoiceListener(session, choices, 0).onClick(dialog, 0);
        new DialogChoiceListener(session, choices, 0).onClick(dialog, 1);
        drain(session.disparityControl);
        assertSame(StereoFormat.STEREO_HALF, session.frameProcessor.format);
        assertEquals(StereoDepthEffect.FLAT.nativeValue, renderer.depthEffect);
        assertThrows(IllegalStateException.class, player.videoOutput::createDecoder);
    }

    /** Surface lost and given back: the closed session frees its place and the video decodes into a new one. */
    @Test
    public void aSurfaceGivenBackDecodesIntoANewStereoSession() throws Exception {
        ReceiverPlayerActivity player = start(launcher());
        StereoOutputSession old = player.videoOutput.decoder;
        player.onSurfaceDestroyed(player.surface);
        idle();
        assertTrue(old.closed);
        Surface back = new Surface(new SurfaceTexture(1));
        player.onSurfaceCreated(back);
        idle();
        StereoOutputSession session = player.videoOutput.decoder;
        assertNotSame(old, session);
        ShadowMiracastReceiver engine = Shadow.extract(player.miracast);
        assertSame(session.sink.imageReader.getSurface(), engine.surface);
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(session.disparityControl.renderer);
        drain(session.disparityControl);
        assertSame(back, renderer.surface);
        assertNull(session.sink.importHardwareBuffer(frame(), new Rect(0, 0, 64, 36), 0, 0, 0));
        assertEquals(Arrays.asList(1L), renderer.flatFrames);
    }

    /** 2D-to-3D asked for before any backend was probed: the depth pipeline fails and frames stay flat. */
    @Test
    public void depthWithoutAProbedBackendStaysFlat() throws Exception {
        ArDeviceHelper.selectedBackend = null;
        ArDeviceHelper.activeProcessor = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiverPlayerActivity.class).putExtra("protocol", "miracast")
                        .putExtra("screen_format", "SIDE_BY_SIDE").putExtra("convert_depth", true)).setup().get();
        player.onSurfaceCreated(new Surface(new SurfaceTexture(0)));
        idle();
        StereoOutputSession session = player.videoOutput.decoder;
        CountDownLatch started = new CountDownLatch(1);
        session.stereoRenderer.handler.post(started::countDown);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        drain(session.disparityControl);
        assertNull(session.frameProcessor.depthSource);
        assertSame(StereoFormat.TWO_D, session.frameProcessor.format);
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(session.disparityControl.renderer);
        assertNull(session.sink.importHardwareBuffer(frame(), new Rect(0, 0, 64, 36), 0, 0, 0));
        assertEquals(Arrays.asList(1L), renderer.flatFrames);
    }
}
