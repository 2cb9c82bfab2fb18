package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.findByText;
import static unnamed.TestScreens.idle;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pWfdInfo;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.qiyi.video.cn.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiP2pGroup;
import org.robolectric.shadows.ShadowWifiP2pManager;

import shadows.ShadowMiracastReceiver;
import shadows.ShadowP2pChannel;
import shadows.ShadowWfdP2pManager;

/**
 * Miracast from the launcher: the player registers _display._tcp. on 7250, asks for the Wi-Fi
 * permission and then advertises WFD, a source joining the group reaches the engine stand-in, its
 * reports show the video, mouse and keys go back over UIBC, and closing releases everything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMiracastReceiver.class, ShadowWfdP2pManager.class, ShadowP2pChannel.class})
public final class MiracastJobTest {
    private ActivityController<ReceiverPlayerActivity> controller;

    @Before
    public void clearStandIns() {
        ShadowWfdP2pManager.wfdInfos.clear();
        ShadowMiracastReceiver.events.clear();
    }

    /** The launcher's Miracast choice and Start, then the player with its stream surface. */
    private ReceiverPlayerActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        entry.getWindow().getDecorView().findViewWithTag("protocol:miracast").performClick();
        idle();
        findByText(entry.getWindow().getDecorView(), entry.getString(R.string.tv_entry_start)).performClick();
        idle();
        Intent start = shadowOf(entry).getNextStartedActivity();
        assertEquals("miracast", start.getStringExtra("protocol"));
        controller = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup();
        ReceiverPlayerActivity player = controller.get();
        player.onSurfaceCreated(new Surface(new SurfaceTexture(0)));
        idle();
        return player;
    }

    /** Launched with the Wi-Fi permission already granted, advertising running. */
    private ReceiverPlayerActivity launchAdvertising() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        ReceiverPlayerActivity player = launch();
        assertNotNull(player.wifiAdvertiser);
        // The group is up before any source joined: the engine heard of no peer.
        assertEquals(Arrays.asList("peer   0 false"), ShadowMiracastReceiver.events);
        ShadowMiracastReceiver.events.clear();
        return player;
    }

    private static WifiP2pDevice source(String mac, int controlPort) {
        WifiP2pDevice device = new WifiP2pDevice(mac);
        if (controlPort > 0) {
            WifiP2pWfdInfo wfd = new WifiP2pWfdInfo();
            wfd.setEnabled(true);
            wfd.setDeviceType(WifiP2pWfdInfo.DEVICE_TYPE_WFD_SOURCE);
            wfd.setControlPort(controlPort);
            device.wfdInfo = wfd;
        }
        return device;
    }

    /** The framework's group changes: the group as it now is, then the connection-changed broadcast. */
    private static void groupChanged(ReceiverPlayerActivity player, boolean owner, WifiP2pDevice... clients) {
        WifiP2pGroup group = new WifiP2pGroup();
        ShadowWifiP2pGroup shadow = Shadow.extract(group);
        shadow.setIsGroupOwner(owner);
        shadow.setInterface("p2p-wlan0-0");
        for (WifiP2pDevice client : clients) group.addClient(client);
        ShadowWifiP2pManager manager = Shadow.extract(player.wifiAdvertiser.manager);
        manager.setGroupInfo(player.wifiAdvertiser.channel, group);
        player.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        idle();
    }

    private static MotionEvent mouse(int action, float x, float y, int buttons) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, action == MotionEvent.ACTION_SCROLL ? -1f : 0f);
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, buttons, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    @Test
    public void sourceMirrorsWithInputAndTheSessionCloses() throws Exception {
        ReceiverPlayerActivity player = launch();
        ShadowMiracastReceiver engine = Shadow.extract(player.miracast);

        // Found on the LAN: _display._tcp. on 7250 under the app's name, with a kept container id.
        NsdManager nsd = (NsdManager) player.getSystemService(Context.NSD_SERVICE);
        ShadowNsdManager nsdShadow = Shadow.extract(nsd);
        NsdServiceInfo service = nsdShadow.getRegisteredServiceInfo(player.nsdRegistration);
        assertEquals("_display._tcp.", service.getServiceType());
        assertEquals(7250, service.getPort());
        assertEquals(player.getString(R.string.app_label), service.getServiceName());
        String id = player.getPreferences(Context.MODE_PRIVATE).getString("container_id", null);
        assertEquals("{" + id + "}", new String(service.getAttributes().get("container_id"), StandardCharsets.UTF_8));

        // No nearby-devices permission yet: asked with request code 10, advertised once granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(player).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        assertEquals(Manifest.permission.NEARBY_WIFI_DEVICES, asked.requestedPermissions[0]);
        assertNull(player.wifiAdvertiser);
        shadowOf(player.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        player.onRequestPermissionsResult(10, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        WifiP2pWfdInfo advertised = ShadowWfdP2pManager.wfdInfos.get(0);
        assertTrue(advertised.isEnabled());
        assertEquals(WifiP2pWfdInfo.DEVICE_TYPE_PRIMARY_SINK, advertised.getDeviceType());
        assertTrue(advertised.isSessionAvailable());
        assertTrue(player.wifiAdvertiser.groupActive);
        ShadowMiracastReceiver.events.clear();

        // A source joins the group: the engine gets its address, the interface and its RTSP port.
        groupChanged(player, true, source("02:11:22:33:44:55", 7239));
        assertEquals("peer 02:11:22:33:44:55 p2p-wlan0-0 7239 true", ShadowMiracastReceiver.events.get(0));

        // The engine reports the RTSP session up and the first frames: the video shows at 16:9.
        engine.reportState(1, "connected", 1920, 1080);
        idle();
        assertFalse(player.resumed);
        engine.reportVideoMode(true, 1920, 1080);
        engine.reportState(2, "streaming", 1920, 1080);
        idle();
        assertTrue(player.resumed);
        assertEquals(View.GONE, player.scrollView.getVisibility());
        assertEquals(16.0 / 9, player.streamView.desiredAspectRatio, 1e-9);
        // While a session runs the advertisement says no session is available.
        assertFalse(ShadowWfdP2pManager.wfdInfos.get(ShadowWfdP2pManager.wfdInfos.size() - 1).isSessionAvailable());

        // UIBC: a click at the last pixel, a key, no volume key, and back.
        ShadowMiracastReceiver.events.clear();
        int right = player.streamView.getWidth() - 1;
        player.streamView.onTouchEvent(mouse(MotionEvent.ACTION_DOWN, right, 0, 0));
        player.streamView.onTouchEvent(mouse(MotionEvent.ACTION_UP, right, 0, 0));
        player.streamView.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        player.streamView.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        player.onBackPressed();
        assertEquals(Arrays.asList("mouse 65535 0 1 0 0", "mouse 65535 0 0 0 0", "key 29 true", "key 4 true", "key 4 false"),
                ShadowMiracastReceiver.events);

        // The source leaves: back to waiting, available again.
        engine.reportState(0, "disconnected", 0, 0);
        idle();
        assertFalse(player.resumed);
        assertEquals(player.getString(R.string.tv_waiting), player.screenView.waitingView.getText().toString());
        assertTrue(ShadowWfdP2pManager.wfdInfos.get(ShadowWfdP2pManager.wfdInfos.size() - 1).isSessionAvailable());

        // Closing: NSD unregistered, WFD cleared and the channel closed, the engine closed.
        WifiDirectController2 advertiser = player.wifiAdvertiser;
        ShadowP2pChannel channel = Shadow.extract(advertiser.channel);
        NsdManager.RegistrationListener registration = player.nsdRegistration;
        controller.pause().stop().destroy();
        idle();
        assertNull(nsdShadow.getRegisteredServiceInfo(registration));
        assertFalse(ShadowWfdP2pManager.wfdInfos.get(ShadowWfdP2pManager.wfdInfos.size() - 1).isEnabled());
        assertTrue(channel.closed);
        assertTrue(engine.cancelled);
        // The blocking close runs on the receivers' cleanup thread.
        for (int i = 0; i < 1000 && !engine.closed; i++) Thread.sleep(10);
        assertTrue(engine.closed);
    }

    /** Which group members reach the engine, once each, and with which control port. */
    @Test
    public void groupPeersReachTheEngineOnce() {
        ReceiverPlayerActivity player = launchAdvertising();
        WifiP2pDevice first = source("02:00:00:00:00:01", 0);
        WifiP2pDevice second = source("02:00:00:00:00:02", 7240);
        // Not the group owner: the engine hears of no peer.
        groupChanged(player, false, first);
        // Without WFD info the default port 7236; a second client is not the only one.
        groupChanged(player, true, first);
        groupChanged(player, true, first, second);
        // Already known: not reported again. Leaving and rejoining reports again.
        groupChanged(player, true, second);
        groupChanged(player, true, first, second);
        // The group empties.
        groupChanged(player, true);
        assertEquals(Arrays.asList("peer   0 false", "peer 02:00:00:00:00:01 p2p-wlan0-0 7236 true",
                "peer 02:00:00:00:00:02 p2p-wlan0-0 7240 false", "peer 02:00:00:00:00:01 p2p-wlan0-0 7236 false",
                "peer   0 false"), ShadowMiracastReceiver.events);
    }

    /** Connected alone does not show video; an engine error shows its message; keys need video. */
    @Test
    public void engineReportsAndInputFollowTheSessionState() {
        ReceiverPlayerActivity player = launchAdvertising();
        ShadowMiracastReceiver engine = Shadow.extract(player.miracast);
        player.streamView.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        engine.reportState(1, "connected", 1280, 720);
        idle();
        assertFalse(player.resumed);
        assertEquals(16.0 / 9, player.streamView.desiredAspectRatio, 1e-9);
        // Zero sizes keep the last ratio.
        engine.reportState(2, "streaming", 0, 0);
        idle();
        assertTrue(player.resumed);
        assertEquals(16.0 / 9, player.streamView.desiredAspectRatio, 1e-9);
        engine.reportState(-1, "RTSP M3 timed out", 0, 0);
        idle();
        assertFalse(player.resumed);
        assertEquals("RTSP M3 timed out", player.screenView.waitingView.getText().toString());
        // Leaving the video takes the focus, which releases held input on the source; keys stop.
        player.streamView.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(Arrays.asList("release"), ShadowMiracastReceiver.events);
    }

    /** The UIBC coordinate and mouse-button rules. */
    @Test
    public void mouseCoordinatesAndButtons() {
        assertEquals(0, ReceiverPlayerActivity.scaleTo16Bit(-5f, 1920));
        assertEquals(32750, ReceiverPlayerActivity.scaleTo16Bit(959f, 1920));
        assertEquals(65535, ReceiverPlayerActivity.scaleTo16Bit(1919f, 1920));
        assertEquals(65535, ReceiverPlayerActivity.scaleTo16Bit(4000f, 1920));
        // A one-pixel or empty view divides by one.
        assertEquals(0, ReceiverPlayerActivity.scaleTo16Bit(0f, 0));
        assertEquals(65535, ReceiverPlayerActivity.scaleTo16Bit(1f, 1));

        ReceiverPlayerActivity player = launchAdvertising();
        ShadowMiracastReceiver engine = Shadow.extract(player.miracast);
        engine.reportState(2, "streaming", 1280, 720);
        idle();
        // A right-button press keeps its buttons, a move sends the event's own, a wheel step goes
        // in the fourth slot, an up clears them, and a touch-screen event is not a mouse event.
        assertTrue(player.handleMiracastMouse(mouse(MotionEvent.ACTION_DOWN, 0, 0, MotionEvent.BUTTON_SECONDARY)));
        assertTrue(player.handleMiracastMouse(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 0, 0)));
        assertTrue(player.handleMiracastMouse(mouse(MotionEvent.ACTION_SCROLL, 0, 0, 0)));
        assertTrue(player.handleMiracastMouse(mouse(MotionEvent.ACTION_UP, 0, 0, MotionEvent.BUTTON_SECONDARY)));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        assertFalse(player.handleMiracastMouse(touch));
        assertEquals(Arrays.asList("mouse 0 0 2 0 0", "mouse 0 0 0 0 0", "mouse 0 0 0 -1 0", "mouse 0 0 0 0 0"),
                ShadowMiracastReceiver.events);
    }
}
