/*
 * Robolectric tests that drive the receiver launcher into Moonlight mode and check what the player
 * sets up around the stream: the started private-control service, the stereo_enabled preference,
 * and one HID controller that the Game screen also picks up. Setup turns Bluetooth on with two
 * bonded devices and registers a HID_DEVICE profile proxy, so ShadowBluetoothHidDevice's static
 * lists (reports, connects, states, callback) record what the code sends. launch walks the entry
 * screen and builds the player from the intent it starts. Tests then move connection states and
 * the main looper clock, and compare the recorded entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.idle;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.limelight.Game;
import com.limelight.PcView;
import com.limelight.privatecontrol.MoonlightPrivateControlService;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.qiyi.video.cn.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import shadows.ShadowBluetoothHidDevice;

/**
 * Moonlight mode from the launcher runs the private-control service with the player, keeps
 * stereo_enabled, and hands the classic Bluetooth HID controller to the stream screen, whose keys,
 * buttons and touches reach the bonded host as composite reports.
 */
@RunWith(RobolectricTestRunner.class)
public final class MoonlightJobTest {
    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothDevice host;
    private BluetoothDevice other;

    @Before
    public void bluetoothOnWithBondedHosts() {
        // The shadow keeps its records in static fields, so they are reset before each test.
        ShadowBluetoothHidDevice.reset();
        app = RuntimeEnvironment.getApplication();
        // Both runtime Bluetooth permissions are granted before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        shadow.setEnabled(true);
        // host is the device the tests expect to be kept; other is used to check that a second
        // bonded device is refused.
        host = adapter.getRemoteDevice("00:11:22:33:44:55");
        other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(host).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setBondedDevices(new HashSet<>(Arrays.asList(host, other)));
        // The proxy is built by reflection from BluetoothHidDevice's (Context, BluetoothAdapter)
        // constructor and handed back for HID_DEVICE profile requests.
        shadow.setProfileProxy(BluetoothProfile.HID_DEVICE, ReflectionHelpers.callConstructor(BluetoothHidDevice.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(BluetoothAdapter.class, adapter)));
    }

    /** The launcher's Moonlight choice and Start, then the player it opens. */
    private ActivityController<ReceiverPlayerActivity> launch(String screenFormat) {
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        // Each click is followed by idle() so the work it posts runs before the next step.
        entry.getWindow().getDecorView().findViewWithTag("protocol:moonlight").performClick();
        idle();
        entry.getWindow().getDecorView().findViewWithTag("start").performClick();
        idle();
        Intent start = shadowOf(entry).getNextStartedActivity();
        assertEquals("moonlight", start.getStringExtra("protocol"));
        // The format is added to the started intent before the player is built, so the player
        // reads it at creation; null leaves the extra out.
        if (screenFormat != null) start.putExtra("screen_format", screenFormat);
        ActivityController<ReceiverPlayerActivity> player = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup();
        idle();
        return player;
    }

    /**
     * Matches the "address id hex" entries in ShadowBluetoothHidDevice.reports, e.g. report(host,
     * 5, "010008") gives "00:11:22:33:44:55 5 010008".
     */
    private static String report(BluetoothDevice to, int id, String hex) {
        return to.getAddress() + " " + id + " " + hex;
    }

    /**
     * Single-pointer event stamped with the current uptime.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void streamScreenTakesTheControllerAndTheHostGetsItsInput() {
        ActivityController<ReceiverPlayerActivity> controller = launch(null);
        ReceiverPlayerActivity player = controller.get();

        // The private-control service runs with the player; the waiting screen names this receiver.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MoonlightPrivateControlService.class.getName(), service.getComponent().getClassName());
        assertTrue(textOf(player.scrollView).contains(MoonlightPrivateControlService.getDisplayName()));
        // The default passed is true, so the assertion only passes if false was actually stored.
        assertFalse(app.getSharedPreferences("arctrl_moonlight_output", Context.MODE_PRIVATE).getBoolean("stereo_enabled", true));
        MoonlightHidController hid = player.moonlightHid;
        // Game.d2 is a static field, so the stream screen can reach the player's controller
        // without an intent extra.
        assertSame(hid, Game.d2);
        // Connect PC opens the game-stream client's PC list.
        button(player.scrollView, player.getString(R.string.tv_connect_pc)).performClick();
        assertEquals(PcView.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // The HID app registers as the composite device; the first bonded host to connect is kept.
        assertEquals("BiggerDroid TV Input", ShadowBluetoothHidDevice.sdp.getName());
        // Only host connects here; its address is then stored under moonlight-target in
        // receiver_hid.
        ShadowBluetoothHidDevice.setState(host, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals(host.getAddress(), app.getSharedPreferences("receiver_hid", 0).getString("moonlight-target", null));
        assertTrue(hid.compositeHid.connected);

        // The stream screen takes the controller: keys, gamepad buttons and touches become reports.
        ActivityController<Game> stream = Robolectric.buildActivity(Game.class).setup();
        Game game = stream.get();
        assertSame(hid, game.a);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        KeyEvent button = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
        game.dispatchKeyEvent(button);
        View screen = game.getWindow().getDecorView();
        // The touch lands at the horizontal middle of the bottom edge.
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight()));
        // The key, gamepad button and touch arrive as reports with ids 7, 5 and 1, in input order.
        assertEquals(Arrays.asList(report(host, 7, "0000040000000000"), report(host, 5, "010008"),
                report(host, 1, "0100ff3fff7f01")), ShadowBluetoothHidDevice.reports);

        // Pausing the player releases the key, the button and the touch.
        ShadowBluetoothHidDevice.reports.clear();
        controller.pause();
        // Each release repeats its press report with the pressed byte cleared.
        assertEquals(Arrays.asList(report(host, 7, "0000000000000000"), report(host, 5, "000008"),
                report(host, 1, "0000ff3fff7f01")), ShadowBluetoothHidDevice.reports);

        // Closing the stream ends its session; closing the player stops the service and the device.
        stream.pause().stop().destroy();
        assertFalse(hid.active);
        // finish() comes before destroy so the player tears down as finishing; afterwards Game.d2
        // and the HID callback are null and the service is stopped.
        player.finish();
        controller.stop().destroy();
        idle();
        assertNull(Game.d2);
        assertNull(ShadowBluetoothHidDevice.callback);
        assertEquals(MoonlightPrivateControlService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first TextView whose text has exactly these characters,
     * or null if none does.
     */
    private static View button(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = button(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Joins every TextView's text in depth-first order, each followed by a newline, so contains()
     * can look for a name anywhere on the screen.
     */
    private static String textOf(View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) text.append(textOf(group.getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void storedHostIsRetriedFiveTimesFourSecondsApartAndAnotherHostIsRefused() {
        // commit() writes synchronously, so the stored host is there when the player starts.
        app.getSharedPreferences("receiver_hid", 0).edit().putString("moonlight-target", host.getAddress()).commit();
        launch(null);
        // The stored host is out of range: asked for on registration, then every 4 s, five times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Six attempts: one at registration plus five retries.
        assertEquals(6, ShadowBluetoothHidDevice.connects.size());
        for (int i = 1; i < 6; i++) {
            // Each entry is "address time", so consecutive times must differ by 4000 ms.
            String[] before = ShadowBluetoothHidDevice.connects.get(i - 1).split(" ");
            String[] at = ShadowBluetoothHidDevice.connects.get(i).split(" ");
            assertEquals(host.getAddress(), at[0]);
            assertEquals(4000, Long.parseLong(at[1]) - Long.parseLong(before[1]));
        }
        // Another bonded host that connects is dropped and not stored.
        ShadowBluetoothHidDevice.setState(other, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, (int) ShadowBluetoothHidDevice.states.get(other.getAddress()));
        assertEquals(host.getAddress(), app.getSharedPreferences("receiver_hid", 0).getString("moonlight-target", null));
    }

    @Test
    @Config(qualifiers = "land")
    public void stereoEnabledFollowsAStereoPlayer() {
        // The land qualifier plus the Vulkan feature, together with the SIDE_BY_SIDE format, give
        // a stereo player.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        ActivityController<ReceiverPlayerActivity> controller = launch("SIDE_BY_SIDE");
        // The default is false, so the player must have written true.
        assertTrue(app.getSharedPreferences("arctrl_moonlight_output", Context.MODE_PRIVATE).getBoolean("stereo_enabled", false));
        controller.get().finish();
        controller.pause().stop().destroy();
        idle();
        // The default is true, so closing must have written false.
        assertFalse(app.getSharedPreferences("arctrl_moonlight_output", Context.MODE_PRIVATE).getBoolean("stereo_enabled", true));
    }
}
