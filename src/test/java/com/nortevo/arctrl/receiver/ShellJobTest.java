/*
 * Robolectric tests that drive ReceiverEntryActivity by clicking views found by tag. They then
 * read the intent it starts for ReceiverPlayerActivity and check its extras, the stored
 * preferences, dialogs and toasts. Player tests build ReceiverPlayerActivity from such an intent
 * and feed it surfaces, network callbacks and main-looper time to check its waiting screen,
 * teardown and back handling. The shared helpers idle the main looper after each tap and skip
 * Android's permission prompt when looking for started activities. bluetoothOn prepares BLE
 * support, the adapter state and, optionally, the runtime permissions before an activity is built.
 */
package com.nortevo.arctrl.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.findByText;
import static unnamed.TestScreens.idle;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.qiyi.video.cn.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowMiracastReceiver;
import shadows.ShadowP2pChannel;
import shadows.ShadowWfdP2pManager;

import unnamed.AirPlayHidController;
import unnamed.BluetoothMode;
import unnamed.BluetoothSupport;
import unnamed.CodecSupport;

/**
 * The application and its launcher, the launcher's choices as the player's extras,
 * Bluetooth input, the HiCar receiver address, and the player's waiting screen, back and teardown.
 */
@RunWith(RobolectricTestRunner.class)
public final class ShellJobTest {
    /**
     * Tags such as "protocol:miracast" or "start" name the launcher's views; idling after the
     * click runs the work the click posted before anything is asserted.
     */
    private static void tap(ReceiverEntryActivity entry, String tag) {
        entry.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle();
    }

    /**
     * Declares BLE support and sets the default adapter on and enabled; granted adds the Bluetooth
     * and nearby Wi-Fi permissions. The tests call it before building the activity, so the
     * activity sees this state from the start.
     */
    private static Application bluetoothOn(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        return app;
    }

    /** The launcher with protocol picked (then the other tags tapped) and Start pressed: the intent it opens the player with. */
    private static Intent launch(String protocol, String... moreTaps) {
        // setupActivity runs create, start and resume, so the launcher's tagged views exist before
        // the first tap.
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        tap(entry, "protocol:" + protocol);
        for (String tag : moreTaps) tap(entry, tag);
        tap(entry, "start");
        Intent start = player(entry);
        // Fails right here if Start opened no player, so callers can use the returned intent
        // directly.
        assertNotNull(start);
        return start;
    }

    /** The next activity the launcher opened that is the player (the permission prompt is Android's), or null. */
    private static Intent player(ReceiverEntryActivity entry) {
        // Drains the started-activity queue in order and drops anything that is not the player, so
        // a later call only sees activities started after the one returned.
        for (Intent next; (next = shadowOf(entry).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && ReceiverPlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The next activity the launcher opened for a result that is not Android's permission prompt, or null. */
    private static ShadowActivity.IntentForResult forResult(ReceiverEntryActivity entry) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(entry).getNextStartedActivityForResult()) != null; ) {
            // Permission requests arrive as for-result starts with the REQUEST_PERMISSIONS action;
            // skipping them leaves only the app's own requests, such as the discoverable prompt.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) return next;
        }
        return null;
    }

    @Test
    public void theApplicationInstallsItsCrashLoggerOnceAndTheLauncherOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application and runs its onCreate before the test, so
        // the crash logger is already installed.
        assertTrue(app instanceof ReceiverApplication);
        assertTrue(CodecSupport.crashLoggerInstalled);
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals("unnamed.UncaughtHandler", installed.getClass().getName());
        // A second onCreate must leave the very same handler in place, which shows the install
        // happens only once.
        app.onCreate();
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ReceiverEntryActivity.class.getName(), launcher.getComponent().getClassName());
        // Built with the package's launch intent, as a home-screen tap would start it.
        ReceiverEntryActivity entry = Robolectric.buildActivity(ReceiverEntryActivity.class, launcher).setup().get();
        View root = entry.getWindow().getDecorView();
        for (String protocol : new String[] {"moonlight", "miracast", "carlink", "airplay", "hicar", "usb_video"}) {
            assertNotNull(protocol, root.findViewWithTag("protocol:" + protocol));
        }
        assertTrue(root.findViewWithTag("start").isEnabled());
        // The launcher uses the application's output controller instead of making its own.
        assertSame(((ReceiverApplication) app).outputController, entry.outputController);
    }

    @Test
    public void theLaunchersChoicesBecomeThePlayersExtras() {
        Application app = RuntimeEnvironment.getApplication();
        // Features are declared before the launcher exists, so whatever it checks when it is
        // created already sees them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // addDisplay returns the new display's id, which appears in the "display:<id>" tag and
        // comes back as the display_id extra.
        int glasses = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");

        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        tap(entry, "protocol:miracast");
        tap(entry, "display:" + glasses);
        tap(entry, "format:SPATIAL");
        // One tap each turns the buffer and persistence choices away from their defaults, giving
        // INTERLEAVED and low persistence on below.
        tap(entry, "buffer");
        tap(entry, "persistence");
        tap(entry, "start");
        Intent start = player(entry);
        assertEquals("miracast", start.getStringExtra("protocol"));
        assertEquals(glasses, start.getIntExtra("display_id", -1));
        assertEquals("SPATIAL", start.getStringExtra("screen_format"));
        // The read defaults to true, so false shows the launcher put convert_depth in explicitly
        // for this choice.
        assertFalse(start.getBooleanExtra("convert_depth", true));
        assertEquals("INTERLEAVED", start.getStringExtra("spatial_buffer_mode"));
        assertTrue(start.getBooleanExtra("spatial_low_persistence", false));

        // The chosen display is remembered: a new launcher starts on it.
        ReceiverEntryActivity again = Robolectric.setupActivity(ReceiverEntryActivity.class);
        // The new launcher starts with the display saved by the first one already checked.
        assertTrue(((CompoundButton) again.getWindow().getDecorView().findViewWithTag("display:" + glasses)).isChecked());
        tap(again, "protocol:miracast");
        tap(again, "start");
        assertEquals(glasses, player(again).getIntExtra("display_id", -1));
    }

    /** A format the display cannot show is disabled and falls back to 2D; a display that is gone falls back to the built-in one. */
    @Test
    public void unavailableFormatsAndGoneDisplaysFallBack() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        int wide = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        View root = entry.getWindow().getDecorView();
        // The built-in display is selected at first, and side by side is not offered there.
        assertFalse(root.findViewWithTag("format:SIDE_BY_SIDE").isEnabled());
        tap(entry, "display:" + wide);
        tap(entry, "format:SIDE_BY_SIDE");
        assertTrue(((CompoundButton) root.findViewWithTag("format:SIDE_BY_SIDE")).isChecked());
        // Back to the portrait built-in screen: side by side is off and disabled again.
        tap(entry, "display:0");
        assertFalse(root.findViewWithTag("format:SIDE_BY_SIDE").isEnabled());
        // Leaving a display that cannot show the checked format moves the choice back to TWO_D.
        assertTrue(((CompoundButton) root.findViewWithTag("format:TWO_D")).isChecked());

        ShadowDisplayManager.removeDisplay(wide);
        // The removed display is written back as the saved choice, so Start has to notice that it
        // is gone.
        entry.getSharedPreferences("arctrl_moonlight_output", 0).edit().putInt("selected_display_id", wide).commit();
        tap(entry, "protocol:usb_video");
        tap(entry, "start");
        Intent start = player(entry);
        // Display 0 is the built-in one; the format falls back to TWO_D along with it.
        assertEquals(0, start.getIntExtra("display_id", -1));
        assertEquals("TWO_D", start.getStringExtra("screen_format"));
    }

    /** Start asks for a protocol's missing permissions; denied, Moonlight still starts, HiCar does not. */
    @Test
    public void startAsksForMissingPermissionsFirst() {
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        // Moonlight is selected with nothing tapped; Start asks for permissions including
        // BLUETOOTH_CONNECT and opens no player until they are answered.
        tap(entry, "start");
        ShadowActivity.PermissionsRequest request = shadowOf(entry).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));
        assertNull(player(entry));
        // Every permission comes back denied, yet Moonlight still starts.
        entry.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                denied(request.requestedPermissions.length));
        assertEquals("moonlight", player(entry).getStringExtra("protocol"));

        tap(entry, "protocol:hicar");
        tap(entry, "start");
        request = shadowOf(entry).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.NEARBY_WIFI_DEVICES));
        entry.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                denied(request.requestedPermissions.length));
        idle();
        // For HiCar, after NEARBY_WIFI_DEVICES and the rest are denied, the launcher shows the
        // denied toast and opens no player.
        assertNull(player(entry));
        assertEquals(entry.getString(R.string.tv_entry_permissions_denied), ShadowToast.getTextOfLatestToast());
    }

    /**
     * One PERMISSION_DENIED for each requested permission, so the results array matches the
     * permissions array in length.
     */
    private static int[] denied(int count) {
        int[] results = new int[count];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        return results;
    }

    @Test
    public void bluetoothInputModeIsStoredAndPairAndDiscoverableReachAndroid() {
        bluetoothOn(true);
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        tap(entry, "protocol:airplay");
        tap(entry, "mode");
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // The mode dialog's list positions follow BluetoothMode's ordinal order, so the ordinal
        // picks MOUSE.
        list.performItemClick(new View(entry), BluetoothMode.MOUSE.ordinal(), 0);
        idle();
        // The choice is stored as airplay_mode in receiver_hid, and BluetoothSupport.loadProfile
        // reads it back.
        assertEquals("MOUSE", entry.getSharedPreferences("receiver_hid", 0).getString("airplay_mode", null));
        assertEquals(BluetoothMode.MOUSE, BluetoothSupport.loadProfile(entry));

        // AirPlay pairs as a BLE HID for two minutes, in Android's Bluetooth settings.
        tap(entry, "pair");
        AirPlayHidController hid = entry.outputController.airPlayHid;
        assertTrue(hid.active);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(entry).getNextStartedActivity().getAction());
        // 121 s of looper time runs past the two-minute window, after which the HID is no longer
        // active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertFalse(hid.active);

        // Moonlight pairs as a classic HID: the receiver asks to be discoverable (35); the button asks too (37).
        tap(entry, "protocol:moonlight");
        tap(entry, "pair");
        // After skipping the permission prompt, the pair button's own request is the discoverable
        // intent with request code 35.
        ShadowActivity.IntentForResult pair = forResult(entry);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, pair.intent.getAction());
        assertEquals(35, pair.requestCode);
        tap(entry, "discoverable");
        assertEquals(37, forResult(entry).requestCode);
    }

    /** With Bluetooth off, pair only says so; with a permission missing, it asks for it. */
    @Test
    public void pairNeedsBluetoothOnAndItsPermissions() {
        // Nothing is granted and the adapter is disabled, so the first pair tap meets Bluetooth
        // off.
        Application app = bluetoothOn(false);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        tap(entry, "pair");
        assertEquals(entry.getString(R.string.tv_bluetooth_off_hint), ShadowToast.getTextOfLatestToast());
        // With Bluetooth off, neither a permission request nor a discoverable request is made; the
        // toast is the only effect.
        assertNull(shadowOf(entry).getLastRequestedPermission());
        assertNull(forResult(entry));

        shadowOf(adapter).setEnabled(true);
        tap(entry, "pair");
        // Once the adapter is enabled, pair asks for the missing BLUETOOTH_ADVERTISE and starts no
        // discoverable request yet.
        assertTrue(java.util.Arrays.asList(shadowOf(entry).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_ADVERTISE));
        assertNull(forResult(entry));
    }

    @Test
    public void hicarAsksForTheReceiverAddressRefusesAWrongOneAndStartsWithAGoodOne() {
        bluetoothOn(true);
        ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        tap(entry, "protocol:hicar");
        tap(entry, "start");
        AlertDialog dialog = entry.pairingDialog;
        assertTrue(dialog.isShowing());
        assertNull(player(entry));
        // The dialog's custom view is the address field, and it is reached through the
        // ShadowAlertDialog extracted for the dialog.
        EditText field = (EditText) ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getView();

        // Five octets are rejected: the error goes on the field, the dialog stays open and nothing
        // is saved.
        field.setText("12:34:56:78:9A");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(entry.getString(R.string.tv_hicar_address_invalid), String.valueOf(field.getError()));
        assertTrue(dialog.isShowing());
        assertNull(entry.getSharedPreferences("hicar", 0).getString("paired_receiver_address", null));

        // Dashes and lower case are accepted, and the address is stored in upper case with colons.
        field.setText("aa-bb-cc-dd-ee-0f");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("AA:BB:CC:DD:EE:0F", entry.getSharedPreferences("hicar", 0).getString("paired_receiver_address", null));
        assertFalse(dialog.isShowing());
        // pairingDialog is cleared once the dialog closes, and the player then starts with
        // protocol hicar.
        assertNull(entry.pairingDialog);
        assertEquals("hicar", player(entry).getStringExtra("protocol"));
        assertNotNull(findByText(entry.getWindow().getDecorView(),
                entry.getString(R.string.tv_hicar_address_button, "AA:BB:CC:DD:EE:0F")));
    }

    @Test
    public void theWaitingScreenShowsTheReceiverAndFollowsTheNetworkAndChangeSettingsReturns() {
        Intent start = launch("miracast");
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup().get();
        View root = player.getWindow().getDecorView();
        assertEquals(player.getString(R.string.tv_waiting), player.screenView.waitingView.getText().toString());
        assertNotNull(findByText(root, player.getString(R.string.tv_receiver_name)));
        // The status line joins the protocol name with the output display's name.
        assertNotNull(findByText(root, "Miracast · " + player.getString(R.string.tv_output, player.display.getName())));
        assertTrue(player.screenView.networkView.getText().length() > 0);
        // The connect-PC hint is absent for Miracast.
        assertNull(findByText(root, player.getString(R.string.tv_connect_pc)));

        // A network change refreshes the addresses.
        player.screenView.networkView.setText("");
        ConnectivityManager connectivity = player.getSystemService(ConnectivityManager.class);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(player.networkCallback));
        // Network has no public constructor, so reflection builds one with net id 100 to pass to
        // onLost.
        player.networkCallback.onLost(ReflectionHelpers.callConstructor(Network.class,
                ReflectionHelpers.ClassParameter.from(int.class, 100)));
        idle();
        // Because the text was cleared first, a non-empty value shows onLost rewrote it.
        assertTrue(player.screenView.networkView.getText().length() > 0);

        player.screenView.settingsButton.performClick();
        // The settings button finishes the player.
        assertTrue(player.isFinishing());
    }

    /** Losing the surface tears the session down (engine, NSD, Wi-Fi Direct); a new surface starts a fresh one. */
    @Test
    @Config(shadows = {ShadowMiracastReceiver.class, ShadowWfdP2pManager.class, ShadowP2pChannel.class})
    public void aLostSurfaceTearsDownAndTheNextSurfaceStartsCleanly() {
        bluetoothOn(true);
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, launch("miracast")).setup().get();
        // The config's shadows take the place of the Miracast receiver and the Wi-Fi P2P manager
        // and channel while the session starts on this surface.
        Surface first = new Surface(new SurfaceTexture(0));
        player.onSurfaceCreated(first);
        idle();
        Object engine = player.miracast;
        assertNotNull(engine);
        assertNotNull(player.nsdRegistration);
        int generation = player.sessionGeneration;

        player.onSurfaceDestroyed(first);
        idle();
        assertNull(player.miracast);
        assertNull(player.nsdRegistration);
        assertNull(player.wifiAdvertiser);
        // One teardown raises sessionGeneration by exactly one, and the player stays open.
        assertEquals(generation + 1, player.sessionGeneration);
        assertFalse(player.isFinishing());

        player.onSurfaceCreated(new Surface(new SurfaceTexture(1)));
        idle();
        assertNotNull(player.miracast);
        // The new surface gets a fresh engine object instead of the old one.
        assertNotSame(engine, player.miracast);
        assertNotNull(player.nsdRegistration);
    }

    /** On a second display the video goes to a Presentation there, the status stays here; losing that display ends the player. */
    @Test
    public void aSecondDisplayGetsThePresentationAndLosingItFinishes() {
        int tv = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class,
                launch("usb_video", "display:" + tv)).setup().get();
        // With display_id on another display, the player shows a Presentation there and puts
        // streamView in its context, while the waiting text sits in presentationScreen.
        assertTrue(player.presentation.isShowing());
        assertEquals(tv, player.presentation.getDisplay().getDisplayId());
        assertSame(player.presentation.getContext(), player.streamView.getContext());
        assertEquals(player.getString(R.string.tv_waiting), player.presentationScreen.waitingView.getText().toString());
        // Dismissing the Presentation is how the loss of that display reaches the player, which
        // then finishes.
        player.presentation.dismiss();
        idle();
        assertTrue(player.isFinishing());
    }

    /** Carlink: while it streams, back exits only on a second press within 600 ms. */
    @Test
    public void carlinkBackExitsOnlyOnASecondPressWithinTheWindow() {
        Application app = bluetoothOn(true);
        // Wi-Fi Direct is declared as present before the player creates its carlink session.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, launch("carlink")).setup().get();
        player.onSurfaceCreated(new Surface(new SurfaceTexture(0)));
        idle();
        assertNotNull(player.carlink);
        // Puts the player in the streaming state, where back needs a second press.
        player.showStatus(true, null);
        player.onBackPressed();
        // 700 ms runs past the 600 ms window, so the next press counts as a first press again and
        // the player stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        player.onBackPressed();
        assertFalse(player.isFinishing());
        // Only 500 ms after the last press, inside the window, so this third press finishes the
        // player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
