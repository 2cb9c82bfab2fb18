/*
 * Drives the receiver app under Robolectric from the launcher through Bluetooth LE HID pairing to
 * a playing AirPlay session, then checks the bytes of each HID report notification the GATT server
 * sends. openLauncher must run first, because it sets the adapter and the entry activity that
 * pairHost and pickMode use. pairHost connects a bonded host and enables notifications on every
 * report, and showVideo then opens the player through the AirPlayJobTest helpers. Each test takes
 * the server's notification count as a mark before an input and reads only the later notifications
 * with reports, so earlier traffic never counts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nortevo.arctrl.receiver.ReceiverApplication;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import shadows.ShadowAirPlayReceiver;
import shadows.ShadowHidGattServer;
import shadows.ShadowLegacyAdvertiser;

/**
 * AirPlay input from the launcher: Pair opens the BLE HID role, a bonded Apple host connects and
 * subscribes, and once the player shows video, keys, mouse, touchpad and gamepad input reach the
 * host as HID report notifications; back, menu and volume stay local; focus loss releases all.
 */
@RunWith(RobolectricTestRunner.class)
public final class AirPlayHidJobTest {
    /**
     * Launcher activity set by openLauncher; tap and pickMode look up views and dialogs through
     * its window.
     */
    private ReceiverEntryActivity entry;
    /**
     * Default adapter, switched on by openLauncher; pairHost and the tests take host devices from
     * it and read its LE advertiser.
     */
    private BluetoothAdapter adapter;

    /** Bluetooth on and allowed, then the launcher with AirPlay picked. */
    private void openLauncher() {
        // The LE feature flag, the three Bluetooth runtime permissions and an enabled adapter are
        // set before the activity starts, so the Pair and mode controls work without a permission
        // or enable prompt.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
        // Later taps on "pair" and "mode" act on the AirPlay choice picked here.
        tap("protocol:airplay");
    }

    private void tap(String tag) {
        // Views are found by tag, not by id or text, so a tag changed in the layout or code would
        // make this throw a NullPointerException.
        entry.getWindow().getDecorView().findViewWithTag(tag).performClick();
        // Idling the main looper runs the work the click posts before the caller checks any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pair: the HID server publishes and advertises; the bonded host connects and subscribes to every report. */
    private ShadowHidGattServer pairHost(BluetoothDevice host) {
        tap("pair");
        // The HID session lives on the application's output controller, so it outlives the
        // activities and the tests reach it directly.
        BleHidDevice session = ((ReceiverApplication) RuntimeEnvironment.getApplication()).outputController.airPlayHid.session;
        assertNotNull(session);
        assertTrue(session.enabled);
        ShadowLegacyAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        // The latest advertising start is taken, and element 0 of that entry is read as the
        // advertise data, which must list the HID service UUID.
        AdvertiseData advertised = advertiser.started.get(advertiser.started.size() - 1)[0];
        assertTrue(advertised.getServiceUuids().contains(new ParcelUuid(BleHidDevice.hidServiceUuid)));
        // Bonded and LE type are set before the connection, since the server accepts subscriptions
        // only from bonded hosts, as the unbonded-host test shows.
        shadowOf(host).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(host).setType(BluetoothDevice.DEVICE_TYPE_LE);
        ShadowHidGattServer server = Shadow.extract(session.gattServer);
        server.notifyConnection(host);
        // The host reads the report map: the descriptor of the chosen mode.
        BluetoothGattService hidService = (BluetoothGattService) session.scheduler.getValue();
        server.getGattServerCallback().onCharacteristicReadRequest(host, 0, 0, hidService.getCharacteristic(BleHidDevice.reportMapUuid));
        assertArrayEquals(session.hidDescriptor, server.getResponses().get(server.getResponses().size() - 1));
        // Request ids start at 1 and go up by one per write, so each CCCD write has its own id.
        int request = 1;
        for (Object report : session.reports) {
            BluetoothGattDescriptor cccd = ((HidReport) report).characteristic.getDescriptor(BleHidDevice.cccdUuid);
            server.getGattServerCallback().onDescriptorWriteRequest(host, request++, cccd, false, true, 0,
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        // The main looper is idled so that connectedDevice and the stored target address are set
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host, session.connectedDevice);
        // The host address is saved as the AirPlay BLE target under the "receiver_hid"
        // preferences.
        assertEquals(host.getAddress(), entry.getSharedPreferences("receiver_hid", 0).getString("airplay-ble-target", null));
        return server;
    }

    /** Start, the surface, and the engine stand-in's state report: the player shows video. */
    private ReceiverPlayerActivity showVideo() throws Exception {
        Intent start = AirPlayJobTest.launcherIntent();
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup().get();
        ShadowAirPlayReceiver engine = AirPlayJobTest.startEngine(player);
        engine.reportState(true);
        AirPlayJobTest.waitFor(() -> player.resumed, "the video");
        return player;
    }

    /** The notifications the host received since index from, as (report id, bytes). */
    private static List<Object[]> reports(ShadowHidGattServer server, int from) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> out = new ArrayList<>();
        // Only the entries from index from onward are read; each entry holds the characteristic at
        // 0 and the sent bytes at 1.
        for (Object[] sent : server.notifications.subList(from, server.notifications.size())) {
            android.bluetooth.BluetoothGattCharacteristic characteristic = (android.bluetooth.BluetoothGattCharacteristic) sent[0];
            // The report id is found by matching the characteristic by reference against the
            // session's reports.
            out.add(new Object[]{((HidReport) findReport(characteristic)).id, sent[1]});
        }
        return out;
    }

    private static Object findReport(android.bluetooth.BluetoothGattCharacteristic characteristic) {
        BleHidDevice session = ((ReceiverApplication) RuntimeEnvironment.getApplication()).outputController.airPlayHid.session;
        for (Object report : session.reports) {
            // Reference comparison works because notifications carry the same characteristic
            // objects the session holds; no match gives null.
            if (((HidReport) report).characteristic == characteristic) return report;
        }
        return null;
    }

    private static MotionEvent touch(long down, long at, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the second finger has id 1, matching the pointer
            // index packed into ACTION_POINTER_DOWN below.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Meta and button state are 0, precision 1, device id 0 and source touchscreen; every
        // pointer shares the down time so the events form one gesture.
        return MotionEvent.obtain(down, at, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static MotionEvent mouse(int action, int buttons, float dx, float dy) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Motion goes on the relative axes only, so the expected mouse bytes follow dx and dy and
        // not the absolute x and y.
        coords.setAxisValue(MotionEvent.AXIS_RELATIVE_X, dx);
        coords.setAxisValue(MotionEvent.AXIS_RELATIVE_Y, dy);
        long now = SystemClock.uptimeMillis();
        // The button state is passed through, so BUTTON_PRIMARY on a down event appears as bit 0
        // of the mouse report's first byte.
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    @Test
    public void keysMouseAndTouchpadReachTheBondedHost() throws Exception {
        openLauncher();
        BluetoothDevice host = adapter.getRemoteDevice("4C:57:CA:11:22:33");
        ShadowHidGattServer server = pairHost(host);
        ReceiverPlayerActivity player = showVideo();
        // Notifications sent before this mark come from pairing and showing the video and are
        // skipped.
        int mark = server.notifications.size();

        // Keys: A down and up as keyboard report 7; back, menu and volume stay local.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A false result from handleAirPlayKey means the key was not taken for the host, so it
        // stays with the player.
        assertFalse(player.handleAirPlayKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(player.handleAirPlayKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(player.handleAirPlayKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Just two notifications arrive: A down and A up. The volume, menu and back events add
        // none.
        List<Object[]> sent = reports(server, mark);
        assertEquals(2, sent.size());
        assertEquals(7, sent.get(0)[0]);
        // Keyboard report layout: byte 0 holds modifier bits, byte 1 is reserved and bytes 2 to 7
        // hold pressed key usages, where HID usage 4 is A.
        assertArrayEquals(new byte[]{0, 0, 4, 0, 0, 0, 0, 0}, (byte[]) sent.get(0)[1]);
        assertArrayEquals(new byte[8], (byte[]) sent.get(1)[1]);

        // Mouse: a relative move, then a primary click, as mouse report 6.
        mark = server.notifications.size();
        player.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 5, -3));
        player.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, 0, 0));
        player.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_UP, 0, 0, 0));
        sent = reports(server, mark);
        assertEquals(3, sent.size());
        assertEquals(6, sent.get(0)[0]);
        // The bytes read as buttons, x, y and wheel; here 5 and -3 go straight to bytes 1 and 2.
        assertArrayEquals(new byte[]{0, 5, -3, 0}, (byte[]) sent.get(0)[1]);
        assertArrayEquals(new byte[]{1, 0, 0, 0}, (byte[]) sent.get(1)[1]);
        assertArrayEquals(new byte[]{0, 0, 0, 0}, (byte[]) sent.get(2)[1]);

        // Touchpad: a tap clicks; a one-finger drag moves; a two-finger drag upward scrolls.
        MotionFilter pad = player.outputController.airPlayHid.motionFilter;
        float density = pad.density;
        // The drag must go past the touch slop to count as a move; for example, at density 1 with
        // a slop of 8 px, far is 58 px.
        float far = pad.touchSlop + 50 * density;
        mark = server.notifications.size();
        long t = SystemClock.uptimeMillis();
        player.streamView.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100}));
        // Up at the same point 50 ms later is a tap, which sends a primary press and then a
        // release.
        player.streamView.onTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, new float[]{100, 100}));
        sent = reports(server, mark);
        assertEquals(2, sent.size());
        assertArrayEquals(new byte[]{1, 0, 0, 0}, (byte[]) sent.get(0)[1]);
        assertArrayEquals(new byte[]{0, 0, 0, 0}, (byte[]) sent.get(1)[1]);

        mark = server.notifications.size();
        player.streamView.onTouchEvent(touch(t, t + 100, MotionEvent.ACTION_DOWN, new float[]{100, 100}));
        player.streamView.onTouchEvent(touch(t, t + 150, MotionEvent.ACTION_MOVE, new float[]{100 + far, 100}));
        player.streamView.onTouchEvent(touch(t, t + 200, MotionEvent.ACTION_UP, new float[]{100 + far, 100}));
        sent = reports(server, mark);
        // A drag sends one move report and no click on release. The x byte is far times 1.8 over
        // density, so with far 58 px at density 1 it is (int) 104.4, or 104.
        assertEquals(1, sent.size());
        assertEquals((int) (far * 1.8f / density), ((byte[]) sent.get(0)[1])[1]);

        mark = server.notifications.size();
        float[] a = {100, 400};
        float[] b = {200, 400};
        player.streamView.onTouchEvent(touch(t, t + 300, MotionEvent.ACTION_DOWN, a));
        // The second finger goes down as pointer index 1, shifted into the action's pointer-index
        // bits.
        player.streamView.onTouchEvent(touch(t, t + 310, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a, b));
        player.streamView.onTouchEvent(touch(t, t + 350, MotionEvent.ACTION_MOVE,
                new float[]{100, 400 - 48 * density}, new float[]{200, 400 - 48 * density}));
        sent = reports(server, mark);
        assertEquals(1, sent.size());
        // Both fingers move up 48 dp, and the only report is a wheel value of 2 in byte 3 with no
        // x or y motion.
        assertArrayEquals(new byte[]{0, 0, 0, 2}, (byte[]) sent.get(0)[1]);

        // A held key is released when the player loses focus.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        // The mark is taken after the Shift press, so the one report counted is the release that
        // focus loss sends.
        mark = server.notifications.size();
        player.onWindowFocusChanged(false);
        sent = reports(server, mark);
        assertEquals(1, sent.size());
        assertArrayEquals(new byte[8], (byte[]) sent.get(0)[1]);
    }

    /** The mode dialog: picks the mode listed at position. */
    private void pickMode(int position, BluetoothMode expected) {
        tap("mode");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The dialog's list may have no laid-out child at that position, so a fresh view stands in
        // for the clicked row; the handler gets the position as both position and id.
        list.performItemClick(list.getChildAt(position) != null ? list.getChildAt(position) : new View(entry), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, ((ReceiverApplication) RuntimeEnvironment.getApplication()).outputController.airPlayHid.profile);
    }

    @Test
    public void keyboardModeSendsKeysWithModifiersInOrder() throws Exception {
        openLauncher();
        // Position 3 in the mode list is keyboard mode, checked against the profile after the
        // click.
        pickMode(3, BluetoothMode.KEYBOARD);
        ShadowHidGattServer server = pairHost(adapter.getRemoteDevice("4C:57:CA:12:34:56"));
        ReceiverPlayerActivity player = showVideo();
        int mark = server.notifications.size();
        // Shift+A (with a repeat of A, which sends nothing), then B: every change is one keyboard
        // report 7, sent in order.
        KeyEvent[] keys = {new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT),
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1),
            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT),
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B)};
        // Each event must be consumed by the player, including the repeat, which sends no report.
        for (KeyEvent key : keys) {
            assertTrue(player.dispatchKeyEvent(key));
        }
        // Back and gamepad keys are not the keyboard's.
        assertFalse(player.handleAirPlayKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(player.handleAirPlayKey(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_GAMEPAD)));
        // Shift down, then A added beside it, A up leaving Shift, all up, B alone (usage 5), all
        // up: seven events give six reports because the repeat sends nothing.
        byte[][] expected = {{2, 0, 0, 0, 0, 0, 0, 0}, {2, 0, 4, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0, 0, 0},
            new byte[8], {0, 0, 5, 0, 0, 0, 0, 0}, new byte[8]};
        List<Object[]> sent = reports(server, mark);
        assertEquals(expected.length, sent.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(7, sent.get(i)[0]);
            assertArrayEquals(expected[i], (byte[]) sent.get(i)[1]);
        }
    }

    @Test
    public void gamepadModeSendsButtonsAndAxes() throws Exception {
        openLauncher();
        // Position 0 in the mode list is gamepad mode.
        pickMode(0, BluetoothMode.GAMEPAD);

        ShadowHidGattServer server = pairHost(adapter.getRemoteDevice("4C:57:CA:44:55:66"));
        ReceiverPlayerActivity player = showVideo();
        int mark = server.notifications.size();
        // The gamepad source marks the A button as gamepad input, so gamepad mode sends it and
        // keyboard mode does not take it.
        KeyEvent a = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
        assertTrue(player.dispatchKeyEvent(a));
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1f);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, -1f);
        // X at 1.0 is full right on the left stick and hat Y at -1 is up; the joystick source
        // sends the event down the gamepad path.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(player.dispatchGenericMotionEvent(stick));
        List<Object[]> sent = reports(server, mark);
        assertEquals(2, sent.size());
        assertEquals(1, sent.get(0)[0]);
        // Sticks centred at 0x8000 (little-endian), triggers 0, hat, then button A in byte 13.
        assertArrayEquals(new byte[]{0, -128, 0, -128, 0, -128, 0, -128, 0, 0, 0, 0, 0, 1, 0, 0}, (byte[]) sent.get(0)[1]);
        // X full right (0xFFFF) and the hat pressed up, A still held.
        assertArrayEquals(new byte[]{-1, -1, 0, -128, 0, -128, 0, -128, 0, 0, 0, 0, 1, 1, 0, 0}, (byte[]) sent.get(1)[1]);
    }

    @Test
    public void onlyBondedSubscribedHostsGetReportsAndAFailedNotificationDropsTheLink() throws Exception {
        openLauncher();
        // Pair is tapped without pairHost, so no host is bonded or subscribed yet.
        tap("pair");
        BleHidDevice session = ((ReceiverApplication) RuntimeEnvironment.getApplication()).outputController.airPlayHid.session;
        ShadowHidGattServer server = Shadow.extract(session.gattServer);
        HidReport keyboard = null;
        // The keyboard report is found by its id, 7, among the session's reports.
        for (Object report : session.reports) {
            if (((HidReport) report).id == 7) keyboard = (HidReport) report;
        }
        // A host that is not bonded cannot subscribe.
        BluetoothDevice stranger = adapter.getRemoteDevice("4C:57:CA:00:00:01");
        server.notifyConnection(stranger);
        server.getGattServerCallback().onDescriptorWriteRequest(stranger, 1, keyboard.characteristic.getDescriptor(BleHidDevice.cccdUuid),
                false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The unbonded host's CCCD write leaves no connected device.
        assertEquals(null, session.connectedDevice);

        // A bonded host that enabled only the keyboard gets no mouse reports.
        BluetoothDevice host = adapter.getRemoteDevice("4C:57:CA:00:00:02");
        shadowOf(host).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(host).setType(BluetoothDevice.DEVICE_TYPE_LE);
        server.notifyConnection(host);
        server.getGattServerCallback().onDescriptorWriteRequest(host, 2, keyboard.characteristic.getDescriptor(BleHidDevice.cccdUuid),
                false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host, session.connectedDevice);
        // The mouse report's CCCD was never enabled by this host, so sendReport refuses it even
        // though the host is connected.
        assertFalse(session.sendReport(6, new byte[]{0, 1, 0, 0}, false));
        // Wrong length or unknown id: refused.
        assertFalse(session.sendReport(7, new byte[4], false));
        assertFalse(session.sendReport(2, new byte[8], false));

        // One notification in flight; the next waits for its confirmation. A failed one drops the host.
        int mark = server.notifications.size();
        // The first report goes out at once and the second is accepted but held, so just one new
        // notification appears.
        assertTrue(session.sendReport(7, new byte[]{0, 0, 4, 0, 0, 0, 0, 0}, false));
        assertTrue(session.sendReport(7, new byte[8], false));
        assertEquals(mark + 1, server.notifications.size());
        // A non-zero status in the sent callback counts as a failure: the device is cleared and
        // its connection is cancelled.
        server.getGattServerCallback().onNotificationSent(host, 133);
        assertEquals(null, session.connectedDevice);
        assertTrue(server.isConnectionCancelled(host));
        shadowOf(Looper.getMainLooper()).idle();
        // The held second report is not sent after the failure, even once the looper runs.
        assertEquals(mark + 1, server.notifications.size());
        // The keyboard value goes back to its default, so no key stays pressed for the next host.
        assertArrayEquals(keyboard.defaultValue, keyboard.currentValue);
    }

    @Test
    public void touchpadTapsNeedAShortStillTouchAndSmallMovesAddUp() throws Exception {
        openLauncher();
        BluetoothDevice host = adapter.getRemoteDevice("4C:57:CA:77:88:99");
        ShadowHidGattServer server = pairHost(host);
        ReceiverPlayerActivity player = showVideo();
        MotionFilter pad = player.outputController.airPlayHid.motionFilter;
        float density = pad.density;
        float slop = pad.touchSlop;
        long t = SystemClock.uptimeMillis();
        int mark = server.notifications.size();
        // Held past the long-press timeout: no click. A wobble inside the slop: still a click.
        long hold = android.view.ViewConfiguration.getLongPressTimeout() + 1;
        player.streamView.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, new float[]{100, 100}));
        player.streamView.onTouchEvent(touch(t, t + hold, MotionEvent.ACTION_UP, new float[]{100, 100}));
        assertEquals(0, reports(server, mark).size());
        long t2 = t + 1000;
        player.streamView.onTouchEvent(touch(t2, t2, MotionEvent.ACTION_DOWN, new float[]{100, 100}));
        // A move of exactly the slop still counts as a tap, so the touch is not treated as a drag.
        player.streamView.onTouchEvent(touch(t2, t2 + 20, MotionEvent.ACTION_MOVE, new float[]{100 + slop, 100}));
        player.streamView.onTouchEvent(touch(t2, t2 + 40, MotionEvent.ACTION_UP, new float[]{100 + slop, 100}));
        List<Object[]> sent = reports(server, mark);
        assertEquals(2, sent.size());
        assertArrayEquals(new byte[]{1, 0, 0, 0}, (byte[]) sent.get(0)[1]);

        // After a drag, the fraction of a step left over is carried: moves that bring it to 0.5 and
        // then 1.2 steps send nothing, then one step.
        long t3 = t2 + 1000;
        // Going 10 dp past the slop makes this a drag; the move sets pad.remainderX, the part of a
        // step left unsent.
        float x = 100 + slop + 10 * density;
        player.streamView.onTouchEvent(touch(t3, t3, MotionEvent.ACTION_DOWN, new float[]{100, 100}));
        player.streamView.onTouchEvent(touch(t3, t3 + 20, MotionEvent.ACTION_MOVE, new float[]{x, 100}));
        // One step is density / 1.8 px, so this adds the distance that brings the remainder to
        // exactly 0.5 steps; for example, at density 2 and a remainder of 0.3, it adds 0.2 ×
        // 1.111, or about 0.222 px.
        x += (0.5f - pad.remainderX) * density / 1.8f;
        mark = server.notifications.size();
        player.streamView.onTouchEvent(touch(t3, t3 + 40, MotionEvent.ACTION_MOVE, new float[]{x, 100}));
        assertEquals(0, reports(server, mark).size());
        // Adding 0.7 more steps brings the total to 1.2, so one whole step of +1 on x is sent and
        // 0.2 is carried.
        player.streamView.onTouchEvent(touch(t3, t3 + 60, MotionEvent.ACTION_MOVE, new float[]{x + 0.7f * density / 1.8f, 100}));
        sent = reports(server, mark);
        assertEquals(1, sent.size());
        assertArrayEquals(new byte[]{0, 1, 0, 0}, (byte[]) sent.get(0)[1]);
    }
}
