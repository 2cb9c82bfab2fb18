package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.idle;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaCodecList;

import shadows.ShadowNativeUsbVideo;

/**
 * USB video and touch from the launcher: video from a sending device on the USB-C cable, shown at the
 * display's refresh rate, and an attached USB touchscreen whose touches the app reads itself.
 */
@RunWith(RobolectricTestRunner.class)
public final class UsbJobTest {
    private Application app;
    private ActivityController<ReceiverPlayerActivity> controller;

    @Before
    public void hardwareAvcDecoder() {
        app = RuntimeEnvironment.getApplication();
        ShadowNativeUsbVideo.last = null;
        ShadowNativeUsbVideo.switches.clear();
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.standin.avc.decoder")
                .setIsEncoder(false).setIsHardwareAccelerated(true).setIsSoftwareOnly(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setProfileLevels(new CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    @After
    public void realSysfs() {
        UsbTouchFallback.hidDevicesRoot = "/sys/bus/hid/devices";
    }

    /** The launcher's USB video choice and Start; the player then gets its stream surface. */
    private ReceiverPlayerActivity launch() {
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        entry.getWindow().getDecorView().findViewWithTag("protocol:usb_video").performClick();
        idle();
        entry.getWindow().getDecorView().findViewWithTag("start").performClick();
        idle();
        Intent start = shadowOf(entry).getNextStartedActivity();
        assertEquals("usb_video", start.getStringExtra("protocol"));
        controller = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup();
        return controller.get();
    }

    /** Runs the main looper until the USB worker threads have brought about the condition. */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what + "; the player shows: " + controller.get().screenView.waitingView.getText());
    }

    private boolean permissionAsked(int requestCode) {
        Intent answer = new Intent(app.getPackageName() + ".USB_VIDEO_PERMISSION").setPackage(app.getPackageName());
        return PendingIntent.getBroadcast(app, requestCode, answer, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE) != null;
    }

    private void allowVideo(Object target) {
        if (target instanceof UsbAccessory) shadowOf(app.getSystemService(UsbManager.class)).grantPermission((UsbAccessory) target);
        app.sendBroadcast(new Intent(app.getPackageName() + ".USB_VIDEO_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    @Test
    public void accessoryVideoShowsAtTheDisplaysRefreshRateAndUnpluggingReturnsToWaiting() throws Exception {
        Display.Mode mode60 = new Display.Mode(1, 320, 470, 60f);
        Display.Mode mode120 = new Display.Mode(2, 320, 470, 120f);
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, mode60, mode120);
        ReceiverPlayerActivity player = launch();
        Surface surface = new Surface(new SurfaceTexture(0));
        player.onSurfaceCreated(surface);
        StandInUsbSender sender = new StandInUsbSender(app);
        UsbAccessory accessory = sender.plugInAsHost();

        // Permission is asked for the accessory; once allowed the engine receives on it.
        await("the accessory permission prompt", () -> permissionAsked(11));
        assertNull(ShadowNativeUsbVideo.last);
        allowVideo(accessory);
        await("the receiver", () -> ShadowNativeUsbVideo.last != null);
        ShadowNativeUsbVideo.Receiver receiver = ShadowNativeUsbVideo.last;
        assertEquals(-1, receiver.inEndpoint);
        assertSame(surface, receiver.surface);
        assertEquals(player.usbVideo.videoConfig.width, receiver.width);
        assertEquals(player.usbVideo.videoConfig.height, receiver.height);
        assertEquals(120, receiver.fps);
        assertEquals("c2.standin.avc.decoder", receiver.decoderArgs[0]);

        // Frames arrive at 120 fps: the video shows and the window asks for the 120 Hz mode.
        receiver.state = 120;
        await("the video", () -> player.scrollView.getVisibility() == View.GONE);
        assertEquals(mode120.getModeId(), player.getWindow().getAttributes().preferredDisplayModeId);

        // Unplugged: the engine ends, and the player waits again for the next cable.
        sender.unplugHost();
        receiver.state = -1;
        await("the waiting screen", () -> player.scrollView.getVisibility() == View.VISIBLE);
        assertTrue(receiver.closed);
        player.finish();
        controller.pause().stop().destroy();
        assertNull(player.usbVideo);
    }

    @Test
    public void aPhoneIsSwitchedToAccessoryModeOnceThenReceivedOnItsBulkEndpoints() throws Exception {
        ReceiverPlayerActivity player = launch();
        player.onSurfaceCreated(new Surface(new SurfaceTexture(0)));
        StandInUsbSender sender = new StandInUsbSender(app);
        UsbDevice phone = sender.plugInPhone();
        await("the accessory switch", () -> !ShadowNativeUsbVideo.switches.isEmpty());
        assertTrue(ShadowNativeUsbVideo.switches.get(0).endsWith(" USB-C H.264 Receiver BiggerDroid TV USB video"));
        // Still the same phone on later polls: it is not switched again.
        Thread.sleep(600);
        assertEquals(1, ShadowNativeUsbVideo.switches.size());
        sender.reenumerateInAccessoryMode(phone);
        await("the receiver", () -> ShadowNativeUsbVideo.last != null);
        assertEquals(0x81, ShadowNativeUsbVideo.last.inEndpoint);
        assertEquals(0x02, ShadowNativeUsbVideo.last.outEndpoint);
        player.finish();
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = {StandInTouchscreen.Request.class, StandInTouchscreen.Link.class})
    public void touchscreenTouchesReachTheStreamViewAndDetachingCancels() throws Exception {
        File root = Files.createTempDirectory("sysfs").toFile();
        StandInTouchscreen screen = new StandInTouchscreen(app, root);
        ReceiverPlayerActivity player = launch();
        player.showStatus(true, null);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        View view = player.streamView;
        view.setOnTouchListener((v, e) -> {
            StringBuilder line = new StringBuilder(e.getActionMasked() + "/" + e.getActionIndex());
            for (int i = 0; i < e.getPointerCount(); i++) {
                line.append(' ').append(Math.round(e.getX(i) + v.getLeft())).append(',').append(Math.round(e.getY(i) + v.getTop()));
            }
            events.add(line.toString());
            return true;
        });
        View provider = (View) view.getParent();
        int w = provider.getWidth();
        int h = provider.getHeight();

        // Attached: its descriptor is parsed and permission asked; allowed, its reports are read.
        screen.attach();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        UsbTouchFallback fallback = player.usbReceiver;
        assertNotNull(fallback.pendingDevice);
        screen.allow(fallback.permissionAction);
        idle();
        assertNotNull(fallback.activeSession);
        android.hardware.usb.UsbDeviceConnection link = fallback.activeSession.connection;

        screen.touch(link, new int[] {3, 2048, 2048});
        await("down", () -> events.size() == 1);
        screen.touch(link, new int[] {3, 2048, 2048}, new int[] {7, 1024, 1843});
        await("pointer down", () -> events.size() == 2);
        screen.touch(link, new int[] {3, 4095, 2048}, new int[] {7, 1024, 1843});
        await("move", () -> events.size() == 3);
        screen.touch(link, new int[] {7, 1024, 2252});
        await("pointer up and move", () -> events.size() == 5);
        screen.lift(link, 7);
        await("up", () -> events.size() == 6);
        String x1 = Math.round(w * 2048 / 4095f) + "," + Math.round(h * 2048 / 4095f);
        String x2 = Math.round(w * 1024 / 4095f) + "," + Math.round(h * 1843 / 4095f);
        assertEquals(MotionEvent.ACTION_DOWN + "/0 " + x1, events.get(0));
        assertEquals(MotionEvent.ACTION_POINTER_DOWN + "/1 " + x1 + " " + x2, events.get(1));
        assertEquals(MotionEvent.ACTION_MOVE + "/0 " + w + "," + Math.round(h * 2048 / 4095f) + " " + x2, events.get(2));
        String moved2 = Math.round(w * 1024 / 4095f) + "," + Math.round(h * 2252 / 4095f);
        assertEquals(MotionEvent.ACTION_POINTER_UP + "/0 " + w + "," + Math.round(h * 2048 / 4095f) + " " + moved2, events.get(3));
        assertEquals(MotionEvent.ACTION_MOVE + "/0 " + moved2, events.get(4));
        assertTrue(events.get(5), events.get(5).startsWith(MotionEvent.ACTION_UP + "/0 "));

        // The user leaves the player and comes back: the screen, still plugged in, is read again.
        controller.pause().stop().start().resume();
        await("the screen again", () -> fallback.activeSession != null);
        link = fallback.activeSession.connection;

        // A finger down when the screen is unplugged: the gesture is cancelled.
        screen.touch(link, new int[] {5, 2048, 2048});
        await("down", () -> events.size() == 7);
        screen.detach();
        idle();
        assertTrue(events.get(7), events.get(7).startsWith(MotionEvent.ACTION_CANCEL + "/0 "));
        assertNull(fallback.activeSession);
    }

    @Test
    public void kernelTouchAxesAreFoundIn32And64BitCapabilityWords() {
        // ABS_MT_POSITION_X/Y are bits 53 and 54.
        assertTrue(UsbTouchFallback.hasAbsAxes("600000 0"));
        assertTrue(UsbTouchFallback.hasAbsAxes("60000000000000"));
        assertFalse(UsbTouchFallback.hasAbsAxes("200000 3"));
        assertFalse(UsbTouchFallback.hasAbsAxes("3"));
    }
}
