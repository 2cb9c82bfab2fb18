package unnamed;

import shadows.ShadowLegacyAdvertiser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.findByText;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import shadows.ShadowMiracastReceiver;
import com.qiyi.video.cn.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Carlink from the launcher: the receiver advertises and shows its PIN, the stand-in phone's BLE
 * request gets a Wi-Fi Direct group, PIN auth opens the channels, the app list fills the grid and
 * a tile sends the launch request, video starts through the Miracast engine stand-in, touch
 * reaches the touch channel, and back sends the event, then exits on a second press.
 */
@RunWith(RobolectricTestRunner.class)
public final class CarlinkJobTest {
    private CarlinkPhone phone;
    private ActivityController<ReceiverPlayerActivity> screen;

    @Test
    public void aWrongPinFailsAndIsReported() throws Exception {
        ReceiverPlayerActivity player = startToGroup();
        String pin = player.carlink.pairingCode;
        assertFalse(phone.authenticate("127.0.0.1", pin.equals("123456") ? "654321" : "123456"));
        waitFor(true, () -> "CarLink authentication failed".contentEquals(player.screenView.waitingView.getText()),
                "the failure report");
        assertEquals(null, player.carlink.advertiseSession);
    }

    @After
    public void tearDown() {
        if (phone != null) phone.close();
    }

    /** Runs the main looper (advancing its clock when asked) until the condition holds. */
    private static void waitFor(boolean advance, BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (advance) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            else shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    private static JSONObject groupDetails(ReceiverPlayerActivity player) {
        try {
            return CarlinkPhone.groupDetails(player.carlink.gattServer);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * From the launcher to a Wi-Fi Direct group whose details the phone has received: the player
     * advertises with its PIN on screen, the phone writes its request, the group comes up on "lo".
     */
    private ReceiverPlayerActivity startToGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);

        // The launcher, as a user would use it: pick Carlink, press Start.
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        entry.getWindow().getDecorView().findViewWithTag("protocol:carlink").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        findByText(entry.getWindow().getDecorView(), entry.getString(R.string.tv_entry_start)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(entry).getNextStartedActivity();
        assertEquals("carlink", start.getStringExtra("protocol"));
        screen = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup();
        ReceiverPlayerActivity player = screen.get();
        // The system hands the stream view its surface.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        for (SurfaceHolder.Callback callback : shadowOf(player.streamView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // Advertising with the six-digit PIN on screen.
        CarlinkBleService carlink = player.carlink;
        assertNotNull(carlink);
        assertEquals(6, carlink.pairingCode.length());
        String pin = player.getString(R.string.tv_carlink_pin, carlink.pairingCode);
        waitFor(false, () -> pin.contentEquals(player.screenView.waitingView.getText()), "the PIN");
        ShadowLegacyAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        AdvertiseData advertised = advertiser.started.get(0)[0];
        assertTrue(advertised.getServiceUuids().contains(CarlinkBleService.ADVERTISE_SERVICE_UUID));
        assertEquals(16, advertised.getServiceData().get(CarlinkBleService.SERVICE_UUID_ONE).length);

        // The phone's BLE request creates a group; its details come back over GATT.
        phone = new CarlinkPhone();
        phone.listen();
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        assertTrue(CarlinkPhone.requestNetwork(carlink.gattServer, device));
        waitFor(true, () -> carlink.advertiseSession != null && carlink.advertiseSession.groupCreated, "the group");
        WifiDirectController session = carlink.advertiseSession;
        CarlinkPhone.finishGroup(session.manager, session.channel, "DIRECT-vs-TESTAB", "0123456789abcdef");
        waitFor(true, () -> groupDetails(player) != null, "the group details");
        JSONObject group = groupDetails(player);
        assertEquals("DIRECT-vs-TESTAB", group.getString("ssid"));
        assertEquals("0123456789abcdef", group.getString("psk"));
        assertEquals(2437, group.getInt("freq"));
        assertEquals(1001, group.getInt("type"));
        return player;
    }

    @Test
    public void phoneMirrorsItsAppsWithTouchAndBack() throws Exception {
        ReceiverPlayerActivity player = startToGroup();
        CarlinkBleService carlink = player.carlink;
        phone.apps.add(new Object[]{7L, "Maps"});
        // PIN auth on 57209, then the control channel and the video receiver.
        assertTrue(phone.authenticate("127.0.0.1", carlink.pairingCode));
        waitFor(true, () -> phone.acknowledged && player.miracast != null, "the session channels");

        // The app list fills the grid; a tile asks the phone to open the app.
        waitFor(true, () -> !player.carlinkApps.apps.isEmpty(), "the app grid");
        assertEquals(View.VISIBLE, player.carlinkApps.getVisibility());
        player.carlinkApps.findViewWithTag("7").performClick();
        waitFor(true, () -> phone.launches.contains(7L), "the launch request");

        // Video through the Miracast engine stand-in.
        ShadowMiracastReceiver engine = Shadow.extract(player.miracast);
        engine.reportState(1, "connected", 1280, 720);
        engine.reportState(2, "streaming", 1280, 720);
        waitFor(true, () -> player.resumed, "the first frame");

        // Touch reaches the phone's touch channel, scaled to the remote size.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        player.streamView.onTouchEvent(down);
        waitFor(true, () -> phone.touches.indexOf("\"width\":1280") >= 0, "the touch");

        // Back: the first press sends the event, a second one within 600 ms exits and all closes.
        WifiDirectController session = carlink.advertiseSession;
        player.onBackPressed();
        waitFor(false, () -> phone.controlMethods.contains(0x1e), "the back event");
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(carlink.closed && session.closed);
        assertEquals(null, player.miracast);
    }
}
