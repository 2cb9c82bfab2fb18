package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.findByText;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.qiyi.video.cn.R;

import io.nortevo.airplayreceiver.AirPlayReceiver;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import shadows.ShadowAirPlayReceiver;

/**
 * AirPlay from the launcher: the receiver starts with its stored identity, the engine stand-in's
 * state report shows the video and its size report sets the aspect ratio, back stops it and
 * releases both locks; an engine error returns to the waiting screen; the decoder rules.
 */
@RunWith(RobolectricTestRunner.class)
public final class AirPlayJobTest {
    static void waitFor(BooleanSupplier condition, String what) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The launcher as a user works it: pick AirPlay, press Start; gives the player's intent. */
    static Intent launcherIntent() throws Exception {
        // The user answers Allow to the permissions the launcher asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        entry.getWindow().getDecorView().findViewWithTag("protocol:airplay").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        findByText(entry.getWindow().getDecorView(), entry.getString(R.string.tv_entry_start)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(entry).getNextStartedActivity();
        // Screens the launcher opened before (Bluetooth settings after Pair) are passed over.
        while (start.getComponent() == null) start = shadowOf(entry).getNextStartedActivity();
        assertEquals("airplay", start.getStringExtra("protocol"));
        return start;
    }

    /** Opens the player, hands it a stream surface and waits for the engine to start. */
    static ShadowAirPlayReceiver startEngine(ReceiverPlayerActivity player) throws Exception {
        ShadowAirPlayReceiver before = ShadowAirPlayReceiver.last;
        player.onSurfaceCreated(new Surface(new SurfaceTexture(0)));
        waitFor(() -> player.airPlay != null && ShadowAirPlayReceiver.last != before, "the receiver start");
        return Shadow.extract(player.airPlay);
    }

    @Test
    public void senderMirrorsAndBackStopsTheReceiver() throws Exception {
        Intent start = launcherIntent();
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup().get();
        ShadowAirPlayReceiver engine = startEngine(player);

        // Started with the app label, the stored 02:.. identity and the pairing-key file.
        String identity = player.getSharedPreferences("airplay_identity", Context.MODE_PRIVATE).getString("id", null);
        assertTrue(identity, identity.matches("02(:[0-9a-f]{2}){5}"));
        assertEquals(identity, engine.identity);
        assertEquals(player.getString(R.string.app_label), engine.displayName);
        assertEquals(new File(player.getFilesDir(), "airplay-pairing.pem").getAbsolutePath(), engine.pairingPath);
        WifiManager.MulticastLock multicast = player.multicastLock;
        WifiManager.WifiLock wifi = player.wifiLock;
        assertTrue(multicast.isHeld());
        assertFalse(wifi.isHeld());

        // The sender starts mirroring: video shows, the Wi-Fi lock is taken, the size sets the ratio.
        engine.reportState(true);
        engine.reportSize(1920, 1080);
        waitFor(() -> player.resumed && player.streamView.desiredAspectRatio == 1920.0 / 1080, "the video");
        assertEquals(View.GONE, player.scrollView.getVisibility());
        assertTrue(wifi.isHeld());

        // Back tears down: the engine stops, both locks are released, then the player finishes.
        player.onBackPressed();
        waitFor(player::isFinishing, "the finish");
        assertTrue(engine.stopped);
        assertNull(player.airPlay);
        assertFalse(multicast.isHeld());
        assertFalse(wifi.isHeld());

        // A new session starts with the same identity.
        ReceiverPlayerActivity again = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup().get();
        ShadowAirPlayReceiver next = startEngine(again);
        assertNotSame(engine, next);
        assertEquals(identity, next.identity);
        assertFalse(next.stopped);
    }

    @Test
    public void anEngineErrorShowsOnTheWaitingScreenAndALostSurfaceStopsTheReceiver() throws Exception {
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, launcherIntent()).setup().get();
        ShadowAirPlayReceiver engine = startEngine(player);
        engine.reportState(true);
        waitFor(() -> player.resumed, "the video");
        engine.reportError("Sender disconnected");
        waitFor(() -> engine.stopped, "the receiver stop");
        assertFalse(player.resumed);
        assertEquals("Sender disconnected", player.screenView.waitingView.getText().toString());
        assertEquals(View.VISIBLE, player.scrollView.getVisibility());

        // The next surface starts a new receiver; losing that surface stops it again.
        ShadowAirPlayReceiver next = startEngine(player);
        player.onSurfaceDestroyed(player.surface);
        waitFor(() -> next.stopped, "the second stop");
        assertNull(player.airPlay);
        assertNull(player.multicastLock);
    }

    @Test
    public void decodersPreferLowLatencyAndHevcIsOfferedOnlyWhenOneFits() throws Exception {
        // A software decoder never counts; a plain hardware one is the fallback; a low-latency one wins.
        addDecoder("c2.android.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC, false);
        addDecoder("c2.vendor.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, true);
        addDecoder("c2.vendor.avc.decoder.low_latency", MediaFormat.MIMETYPE_VIDEO_AVC, true);
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, launcherIntent()).setup().get();
        ShadowAirPlayReceiver engine = startEngine(player);
        assertFalse(engine.supportsHevc);
        assertEquals("c2.vendor.avc.decoder.low_latency", decoder(player.airPlay, false));
        assertNull(decoder(player.airPlay, true));

        // A hardware HEVC decoder that fits the size: the next session offers HEVC, and the plain
        // AVC decoder is the first that fits.
        ShadowMediaCodecList.reset();
        addDecoder("c2.vendor.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, true);
        addDecoder("c2.vendor.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC, true);
        player.onSurfaceDestroyed(player.surface);
        ShadowAirPlayReceiver hevc = startEngine(player);
        assertTrue(hevc.supportsHevc);
        assertEquals("c2.vendor.avc.decoder", decoder(player.airPlay, false));
    }

    private static String decoder(AirPlayReceiver receiver, boolean hevc) {
        return ReflectionHelpers.callInstanceMethod(receiver, "videoDecoder", ClassParameter.from(boolean.class, hevc),
                ClassParameter.from(int.class, 1280), ClassParameter.from(int.class, 720));
    }

    /** A level high enough for 1080p, so the size checks pass as on a device. */
    private static MediaCodecInfo.CodecProfileLevel level(String mime) {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        boolean hevc = MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime);
        level.profile = hevc ? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain : MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = hevc ? MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51 : MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        return level;
    }

    private static void addDecoder(String name, String mime, boolean hardware) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setIsHardwareAccelerated(hardware).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level(mime)}).build()).build());
    }
}
