package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import shadows.ShadowLegacyAdvertiser;
import shadows.ShadowRfcommStack;

/** HiCar's HiSight part: the phone's screen into the decoder and the view, the user's touches and back key to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyAdvertiser.class, ShadowRfcommStack.class})
public final class HisightVideoTest {
    private static final byte[] KEY = new byte[16];
    /** An IDR access unit (SPS, PPS, IDR slice) and the P frame after it. */
    private static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0, 0, 0, 1, 0x65, 1, 2, 3};
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, 4, 5};

    @After
    public void forgetDecoders() {
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * With the hub running, the Wi-Fi session that pairing creates gets the HiSight session a
     * projection port notice creates; the phone's sealed RTP stream goes through it into the
     * player's decoder (MediaCodec input, in order), its first frames show the video, the
     * decoder's picture size reaches the view's aspect ratio and the touch gate, and touches on
     * the view (down, second finger, move, its lift, up) land in the phone's pixels.
     */
    @Test
    public void phoneScreenReachesTheDecoderAndTheViewTakesItsAspect() throws Exception {
        List<byte[]> decoded = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
        ReceiverPlayerActivity player = HicarJobTest.startPlayer("12:34:56:78:9A:BC");
        byte[] key = HicarJobTest.random(16);
        HicarPlayer hicar = HicarJobTest.startHub(player, new NearbyKeyMaterial(0, HicarJobTest.random(16),
                HicarJobTest.random(16), HicarJobTest.random(16)));
        ConnectionState hub = hicar.session;
        ReceiverConfig wifiConfig = hub.config.createSession(true, "127.0.0.1");
        ReceiverSession wifi = new ReceiverSession(wifiConfig, hub.wireless.context, new CryptoContext(26, wifiConfig,
                new SessionFactory(wifiConfig, hub.wireless.factory, hub.wireless.pairingCode)),
                new AuthParams("127.0.0.1", null, key.clone()), new IdAllocator());
        wifi.hiSightSession = new MultiWrapper(21, new HiSightConnection(key, wifiConfig.videoOptions(), wifiConfig.random,
                wifi.frameListener, wifiConfig.timeZone));

        HisightPhoneScreen phone = new HisightPhoneScreen(key, 8, 500);
        byte[] first = phone.accessUnit(KEY_FRAME, 9000);
        KeyValueList out = new KeyValueList(1);
        wifi.handleHiSightFrame(first, first.length, out);
        // The first frames' event goes to the player as the hub's loop hands it on: the video is shown.
        assertTrue(out.items.stream().anyMatch(e -> e instanceof DisconnectEvent));
        for (Object event : out.items) {
            if (event instanceof HicarEvent) {
                hub.session.dispatcher.handle((HicarEvent) event);
            }
        }
        HicarJobTest.waitFor(() -> player.resumed, "the video shown");
        byte[] second = phone.accessUnit(P_FRAME, 12000);
        wifi.handleHiSightFrame(second, second.length, new KeyValueList(1));
        HicarJobTest.waitFor(() -> decoded.size() == 2, "the decoder's input");
        assertArrayEquals(KEY_FRAME, decoded.get(0));
        assertArrayEquals(P_FRAME, decoded.get(1));

        // The decoder reports the picture size the phone's SPS gives (crop rectangle).
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1600, 736);
        format.setInteger(MediaFormat.KEY_CROP_LEFT, 0);
        format.setInteger(MediaFormat.KEY_CROP_TOP, 0);
        format.setInteger(MediaFormat.KEY_CROP_RIGHT, 1599);
        format.setInteger(MediaFormat.KEY_CROP_BOTTOM, 719);
        hicar.renderer.callback.onOutputFormatChanged(hicar.renderer.codec, format);
        HicarJobTest.waitFor(() -> hicar.frameCount == 1600 && hicar.flags == 720, "the phone's picture size");
        assertEquals(1600.0 / 720, player.streamView.desiredAspectRatio, 1e-9);

        // Two fingers, as the phone sees them: a quarter across and halfway down is its pixel (400, 360),
        // the picture's far corner its last pixel; the first finger moves to the centre, then both lift.
        ViewportSpec fit = new ViewportSpec(player.streamView.getWidth(), player.streamView.getHeight(), 1600, 720);
        float x = fit.left + fit.width / 4f;
        float y = fit.top + fit.height / 2f;
        float cornerX = fit.left + fit.width;
        float cornerY = fit.top + fit.height;
        int finger2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        assertTrue(player.streamView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
        assertEquals(fit, hicar.viewport);
        assertEquals("0:400,360", cells(hicar));
        player.streamView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | finger2, x, y, cornerX, cornerY));
        assertEquals("0:400,360 1:1599,719", cells(hicar));
        player.streamView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x * 2 - fit.left, y, cornerX, cornerY));
        assertEquals("0:800,360 1:1599,719", cells(hicar));
        player.streamView.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | finger2, x * 2 - fit.left, y, cornerX, cornerY));
        assertEquals("0:800,360", cells(hicar));
        player.streamView.onTouchEvent(touch(MotionEvent.ACTION_UP, x * 2 - fit.left, y));
        assertNull(hicar.eventQueue.extra);
        hicar.close();
    }

    @Test
    public void videoPesPacketsAreReassembledAndGapsReported() throws Exception {
        List<ChunkHolder> received = new ArrayList<>();
        CipherSession session = new CipherSession(KEY, received::add);
        HisightPhoneScreen phone = new HisightPhoneScreen(KEY, 1000, 10);
        byte[] first = {0, 0, 0, 1, 0x65, 1, 2, 3};
        byte[] second = {0, 0, 0, 1, 0x41, 4};
        byte[] pes = HisightPhoneScreen.pes(first, 9000);
        // The first PES packet in two RTP packets, the second after a lost sequence number.
        byte[] stream = concat(concat(phone.rtp(10, false, Arrays.copyOf(pes, 10)),
                phone.rtp(11, true, Arrays.copyOfRange(pes, 10, pes.length))), phone.rtp(13, true, HisightPhoneScreen.pes(second, 12000)));
        // Split mid-packet: nothing is delivered before a PES packet is whole.
        session.write(20, stream);
        assertEquals(0, received.size());
        byte[] rest = Arrays.copyOfRange(stream, 20, stream.length);
        session.write(rest.length, rest);
        assertEquals(2, received.size());
        assertArrayEquals(first, received.get(0).data);
        assertEquals(9000L, received.get(0).timestamp);
        assertNull(received.get(0).owner);
        assertArrayEquals(second, received.get(1).data);
        assertEquals(12L, received.get(1).owner.expected);
        assertEquals(0, session.pendingPackets);
        assertEquals(0, session.pesBytes);
        // A packet lost inside a PES packet: its rest is dropped, the next PES packet still comes.
        byte[] broken = HisightPhoneScreen.pes(first, 15000);
        byte[] after = concat(concat(phone.rtp(14, false, Arrays.copyOf(broken, 10)), phone.rtp(16, true,
                Arrays.copyOfRange(broken, 12, broken.length))), phone.rtp(17, true, HisightPhoneScreen.pes(second, 18000)));
        session.write(after.length, after);
        assertEquals(3, received.size());
        assertArrayEquals(second, received.get(2).data);
        assertEquals(15L, received.get(2).owner.expected);
    }

    /**
     * The gesture tracker maps view pixels into the phone's (the picture letterboxed in the view,
     * edges clamped, touches outside the picture ignored); the encoder frames them with their
     * action (0 down, 2 move, 1 up) as the phone reads them; back is key 4 down, then up.
     */
    @Test
    public void touchesReachThePhoneInItsPixelsAndBackIsDownThenUp() {
        SessionHolder tracker = new SessionHolder(11);
        tracker.primary = new ViewportSpec(1000, 600, 1600, 720);
        HashSet<String> events = new HashSet<>(CameraCapabilityParser.POINTER_EVENTS);
        events.addAll(CameraCapabilityParser.KEY_EVENTS);
        RemoteCipher encoder = new RemoteCipher(KEY, new SecureRandom(), events, Collections.emptySet(), null);
        int[] ids = {0, 1, 2};
        float[] xs = {500, 1000, 500};
        float[] ys = {300, 525, 20};
        ArrayList<TouchGestureUpdate> updates = new ArrayList<>();
        tracker.trackPoint(0, 1, ids, xs, ys, updates);
        tracker.trackPoint(1, 2, ids, xs, ys, updates);
        tracker.trackPoint(2, 3, ids, xs, ys, updates);
        tracker.removePoint(1, updates);
        tracker.removePoint(0, updates);
        java.io.ByteArrayOutputStream wire = new java.io.ByteArrayOutputStream();
        for (TouchGestureUpdate update : updates) {
            wire.writeBytes(encoder.touchEvent(update.action, update.points, update.width, update.height));
        }
        wire.writeBytes(encoder.keyEvent(Direction.DOWN, 4, 0L));
        wire.writeBytes(encoder.keyEvent(Direction.UP, 4, 0L));

        List<int[]> phone = new HisightPhoneScreen(KEY, 1000, 0).readRemoteControl(wire.toByteArray());
        assertEquals(6, phone.size());
        assertArrayEquals(new int[] {0, 0, 800, 360}, phone.get(0));
        assertArrayEquals(new int[] {2, 0, 800, 360, 1, 1599, 719}, phone.get(1));
        assertArrayEquals(new int[] {2, 0, 800, 360}, phone.get(2));
        assertArrayEquals(new int[] {1, 0, 800, 360}, phone.get(3));
        assertArrayEquals(new int[] {3, 4, 0}, phone.get(4));
        assertArrayEquals(new int[] {4, 4, 0}, phone.get(5));
    }

    /**
     * The phone's input selection: events the car did not declare are dropped with a warning; a
     * selection that is not GENERIC or lacks a declared event is refused with the exception the
     * negotiation turns into "no touch this time".
     */
    @Test
    public void inputSelectionKeepsTheDeclaredEventsAndRefusesAnIncompleteOne() throws Exception {
        CameraCapabilityParser caps = new CameraCapabilityParser(new VideoConfig(1920, 1080, 1920, 1080, 60, 320, true, true));
        ArrayList<String> warnings = new ArrayList<>();
        FrameSpan chosen = caps.parseInputSelection("input_category_list=GENERIC;generic_cap_list=left_point_down, "
                + "left_point_up, left_move, left_key_down, left_key_up, mouse_wheel;", warnings);
        assertEquals(caps.supportedEvents, chosen.first);
        assertEquals(1, warnings.size());
        assertThrows(ProtocolException2.class, () -> caps.parseInputSelection(
                "input_category_list=HIDC;generic_cap_list=left_point_down, left_point_up, left_move;", new ArrayList()));
        assertThrows(ProtocolException2.class, () -> caps.parseInputSelection(
                "input_category_list=GENERIC;generic_cap_list=left_point_down, left_point_up, left_move;", new ArrayList()));
    }

    /** A touchscreen event with one finger (id 0, 1...) per x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, fingers, at, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The cells of the player's gesture last sent to the phone: "id:x,y" in the phone's pixels. */
    private static String cells(HicarPlayer hicar) {
        StringBuilder text = new StringBuilder();
        for (TouchPoint point : (List<TouchPoint>) hicar.eventQueue.extra) {
            text.append(text.length() > 0 ? " " : "").append(point.id).append(':').append(point.x).append(',').append(point.y);
        }
        return text.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
