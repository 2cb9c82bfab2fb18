package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import com.qiyi.video.cn.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * HiCar's app list and launch through the player that the launcher's HiCar intent starts (the list
 * over the hub and the car data socket: HicarJobTest). These tests join a HicarPlayer to the player as
 * HicarPlayer.start does, without a hub, so that its delays follow the test's clock alone: the
 * phone's car data reaches the player through the event dispatcher that start gives the hub (where the session
 * hands its DeviceData), and the car's messages reach the phone as it reads them off the car data socket
 * (DeviceData(1, type, json), what the framing's own decoder gives).
 */
@RunWith(RobolectricTestRunner.class)
public final class HicarAppsTest {
    private ReceiverPlayerActivity player;
    private HicarPlayer hicar;
    private EventDispatcher events;
    private final KeyValueList toPhone = new KeyValueList(1);
    private static final byte[] KEY = HicarJobTest.random(16);
    private final HicarPhoneApps phone = new HicarPhoneApps(KEY);

    @Before
    public void startHicar() {
        player = HicarJobTest.startPlayer("12:34:56:78:9A:BC");
        hicar = new HicarPlayer(player, new Surface(new SurfaceTexture(0)), 1920, 1080, 60,
                new PlayerCallback(player, player.sessionGeneration));
        hicar.channel = new MessageChannel("00051700", new DispatchTask2(10, toPhone), new DecoderHost(hicar));
        player.hicar = hicar;
        // No video here: the idle decoder's refresh measurement (vsync on its own thread) would move the test's clock.
        hicar.renderer.close();
        events = new EventDispatcher(1, hicar, HicarPlayer.class, "onSessionEvent", "onSessionEvent", 3);
        phone.apps.put("com.example.maps", "Maps");
        phone.apps.put("com.example.music", "Music");
    }

    @After
    public void closeHicar() {
        hicar.close();
    }

    /**
     * The car asks for the whole list; the grid shows it when the phone's projection goes to the background
     * (answering that switch); a picked app that the phone opens brings the stream back.
     */
    @Test
    public void theGridShowsAndAPickedAppIsShown() throws Exception {
        showGrid();
        JSONObject request = json(requests(528).get(0), 528);
        assertEquals("00051700", request.getString("RequestCaller"));
        assertEquals(-57, request.getInt("RequestCode"));
        assertEquals(View.GONE, player.scrollView.getVisibility());
        assertEquals(100000, json(last(532), 532).getJSONObject("ProjectActionResp").getInt("RespCode"));

        player.hicarApps.findViewWithTag("com.example.maps").performClick();
        relay();
        assertTrue(hicar.ready);
        assertEquals("com.example.maps", json(last(529), 529).getString("AppPackage"));
        assertTrue(player.resumed);
        assertEquals(View.GONE, player.hicarApps.getVisibility());
        assertEquals(View.GONE, player.scrollView.getVisibility());
    }

    /** With no list yet the grid says it is loading and asks three times, 6 s apart; an empty list says so. */
    @Test
    public void loadingAndEmptyLists() throws Exception {
        fromPhone(HicarPhoneApps.background(true));
        assertEquals(player.getString(R.string.tv_hicar_loading), player.screenView.waitingView.getText().toString());
        idle(18000);
        assertEquals(3, requests(528).size());
        assertEquals(player.getString(R.string.tv_hicar_apps_unavailable), ShadowToast.getTextOfLatestToast());

        phone.apps.clear();
        for (DeviceData reply : phone.answer(requests(528).get(2))) fromPhone(reply);
        assertEquals(player.getString(R.string.tv_hicar_apps_empty), player.screenView.waitingView.getText().toString());
        assertEquals(View.GONE, player.hicarApps.getVisibility());
    }

    /** A refused launch says so and keeps the grid; an unanswered one times out after 10 s, and a late answer is ignored. */
    @Test
    public void launchFailureAndTimeout() throws Exception {
        showGrid();
        phone.launchCode = 100001;
        player.hicarApps.findViewWithTag("com.example.maps").performClick();
        relay();
        assertEquals(player.getString(R.string.tv_hicar_launch_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(hicar.ready);
        assertEquals(View.VISIBLE, player.hicarApps.getVisibility());

        phone.launchCode = null;
        player.hicarApps.findViewWithTag("com.example.music").performClick();
        relay();
        idle(9900);
        assertEquals(player.getString(R.string.tv_hicar_launch_failed), ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals(player.getString(R.string.tv_hicar_launch_timeout), ShadowToast.getTextOfLatestToast());
        phone.launchCode = 100000;
        for (DeviceData reply : phone.answer(last(529))) fromPhone(reply);
        assertFalse(hicar.ready);
        assertEquals(View.VISIBLE, player.hicarApps.getVisibility());
    }

    /** On the stream one back goes to the phone; a second within 600 ms returns to the grid, where back leaves. */
    @Test
    public void secondBackWithin600msReturnsToTheGrid() throws Exception {
        showGrid();
        player.hicarApps.findViewWithTag("com.example.maps").performClick();
        relay();
        player.onBackPressed();
        idle(700);
        player.onBackPressed();
        assertTrue(hicar.ready);
        assertEquals(View.GONE, player.hicarApps.getVisibility());
        idle(500);
        player.onBackPressed();
        assertFalse(hicar.ready);
        assertEquals(Boolean.FALSE, player.hicarReadyFlag);
        assertEquals(View.VISIBLE, player.hicarApps.getVisibility());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /**
     * Updates follow their action (default replaces, add, update, del) and are receipted; an update keeps
     * the stored name and icon where it brings a blank name or an icon with a non-byte entry; a new app
     * without a name and an unknown action are ignored.
     */
    @Test
    public void appListUpdatesFollowTheirAction() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
        phone.icons.put("com.example.maps", png.toByteArray());
        fromPhone(HicarPhoneApps.appData("AppDataUpdate", "default", phone.list()));
        Bitmap mapsIcon = app("com.example.maps").icon;
        assertNotNull(mapsIcon);
        fromPhone(HicarPhoneApps.appData("AppDataUpdate", "add", new JSONArray()
                .put(new JSONObject().put("AppPackage", "com.example.radio").put("AppName", "Radio"))
                .put(new JSONObject().put("AppPackage", "com.example.nameless"))));
        fromPhone(HicarPhoneApps.appData("AppDataUpdate", "update", new JSONArray()
                .put(new JSONObject().put("AppPackage", "com.example.maps").put("AppName", " ").put("AppIcon", new JSONArray().put(1).put("x")))
                .put(new JSONObject().put("AppPackage", "com.example.music").put("AppName", "Tunes").put("AppIcon", new JSONArray().put(256)))));
        fromPhone(HicarPhoneApps.appData("AppDataUpdate", "del", new JSONArray()
                .put(new JSONObject().put("AppPackage", "com.example.radio"))));
        fromPhone(HicarPhoneApps.appData("AppDataUpdate", "replace", new JSONArray()));
        assertEquals("Maps", app("com.example.maps").label);
        assertSame(mapsIcon, app("com.example.maps").icon);
        assertEquals("Tunes", app("com.example.music").label);
        assertEquals(2, player.hicarApps.apps.size());
        List<String> receipts = new ArrayList<>();
        for (DeviceData receipt : requests(528)) receipts.add(json(receipt, 528).getString("ReceiptAction"));
        assertEquals(List.of("all", "add", "update", "del"), receipts);
    }

    /** The grid with the phone's list, as the phone's projection goes to the background. */
    private void showGrid() throws Exception {
        fromPhone(HicarPhoneApps.background(true));
        relay();
        assertEquals(View.VISIBLE, player.hicarApps.getVisibility());
    }

    /** Hands the car's messages to the phone and the phone's answers to the player, until both are quiet. */
    private void relay() throws Exception {
        idle(0);
        while (!toPhone.items.isEmpty()) {
            for (DeviceData reply : phone.answer((DeviceData) toPhone.items.remove(0))) fromPhone(reply);
        }
    }

    private void fromPhone(HicarEvent event) {
        events.handle(event);
        idle(0);
    }

    private AppInfo app(String packageName) {
        for (Object item : player.hicarApps.apps) {
            if (((AppInfo) item).packageName.equals(packageName)) return (AppInfo) item;
        }
        throw new AssertionError(packageName + " is not in the grid");
    }

    /** What the car sent the phone of one type, in order (relayed or still waiting). */
    private List<DeviceData> requests(int type) {
        List<DeviceData> all = new ArrayList<>(phone.received);
        for (Object item : toPhone.items) all.add((DeviceData) item);
        all.removeIf(d -> d.type != type);
        return all;
    }

    private DeviceData last(int type) {
        List<DeviceData> sent = requests(type);
        return sent.get(sent.size() - 1);
    }

    private static JSONObject json(Object message, int type) throws Exception {
        assertEquals(type, ((DeviceData) message).type);
        return new JSONObject(new String(((DeviceData) message).data, StandardCharsets.UTF_8));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
