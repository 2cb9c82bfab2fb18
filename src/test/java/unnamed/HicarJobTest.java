package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.Surface;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import com.qiyi.video.cn.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import shadows.ShadowLegacyAdvertiser;
import shadows.ShadowRfcommStack;

/** Job 11 from the launcher's intent (protocol=hicar) with a stored receiver address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyAdvertiser.class, ShadowRfcommStack.class})
public final class HicarJobTest {
    /**
     * From the launcher's intent with a stored address the player reports the missing key
     * material; given key material (as the car's maker provisions it) the hub advertises its
     * pairing code, accepts the phone's RFCOMM link, completes the nearby handshake, opens the
     * auth sub-channel the phone asks for (its own RFCOMM listener, whose channel number goes back to
     * the phone), accepts the auth link and answers the phone's device handshake in PIN mode; closing stops the advertiser and every listener.
     */
    @Test
    public void phoneLinksOverBluetoothAndAsksForAuth() throws Exception {
        ReceiverPlayerActivity player = startPlayer("12:34:56:78:9A:BC");
        assertEquals(player.getString(R.string.tv_hicar_key_material), player.screenView.waitingView.getText().toString());
        assertNull(player.hicar);

        NearbyKeyMaterial keys = new NearbyKeyMaterial(0, random(16), random(16), random(16));
        HicarPlayer hicar = startHub(player, keys);
        waitFor(() -> hicar.stateMachine != null && hicar.stateMachine.state == AdvertiseState.STARTED, "advertising");
        ShadowLegacyAdvertiser advertiser = Shadow.extract(adapter().getBluetoothLeAdvertiser());
        byte[] advert = advertiser.started.get(0)[0].getServiceData().get(new ParcelUuid(Constants2.primaryServiceUuid));
        assertEquals(0x05, advert[1]);
        assertEquals(0x17, advert[2]);
        assertTrue(new String(advert, 4, advert.length - 4, StandardCharsets.US_ASCII).matches("[0-9]{6}"));

        RfcommConnection control = hicar.session.serverConnections.values().iterator().next();
        assertEquals(UUID.fromString("0000fe36-0000-1000-8000-00805f9b34fb"), control.uuid);
        waitFor(() -> control.serverSocket != null, "the RFCOMM listener");
        HicarPhone phone = new HicarPhone(keys);
        phone.connect(control, adapter().getRemoteDevice("66:55:44:33:22:11"));
        waitFor(phone::linked, "the nearby handshake");
        assertTrue(phone.nearby.encrypted);

        UUID authUuid = UUID.randomUUID();
        phone.requestRfcomm(0x13, "auth", authUuid);
        waitFor(() -> hicar.session.serverConnections.values().stream().anyMatch(c -> c.uuid.equals(authUuid)),
                "the auth listener");
        waitFor(() -> phone.received.stream().anyMatch(o -> o instanceof RawEvent), "the channel number");
        RfcommConnection auth = hicar.session.serverConnections.values().stream()
                .filter(c -> c.uuid.equals(authUuid)).findFirst().get();
        waitFor(() -> auth.serverSocket != null, "the auth RFCOMM listener");
        ShadowBluetoothSocket authLink = Shadow.extract(
                phone.connectSubChannel(auth, adapter().getRemoteDevice("66:55:44:33:22:11")));
        waitFor(() -> hicar.session.wireless.authWifiChannel != null
                && hicar.session.wireless.authWifiChannel.state == ChannelState.OPEN, "the auth link");

        // Pairing starts: the phone's device handshake asks for PIN pairing, the car answers it.
        authLink.getInputStreamFeeder().write(("{\"version\":\"2\",\"discover_type\":1,\"oper_type\":1,\"data\":"
                + "\"{\\\"has_pin\\\":true,\\\"usb_connection\\\":false,\\\"deviceId\\\":\\\"phone-1\\\"}\"}")
                .getBytes(StandardCharsets.UTF_8));
        authLink.getInputStreamFeeder().flush();
        StringBuilder reply = new StringBuilder();
        waitFor(() -> read(authLink, reply).contains("\"oper_type\":1"), "the handshake reply");
        assertEquals(PairingMode.PIN_PAIRING, hicar.session.wireless.auth == null ? null
                : hicar.session.wireless.auth.delegate.pairingMode);

        hicar.close();
        waitFor(() -> hicar.session == null && hicar.stateMachine == null && control.isServerClosed(), "teardown");
        assertFalse(advertiser.stopped.isEmpty());
    }

    /** HicarPlayer.start's steps with the given key material in AuthConfig's place. */
    static HicarPlayer startHub(ReceiverPlayerActivity player, NearbyKeyMaterial keys) {
        Application app = RuntimeEnvironment.getApplication();
        HicarPlayer hicar = new HicarPlayer(player, new Surface(new SurfaceTexture(0)), 1920, 1080, 60,
                new PlayerCallback(player, player.sessionGeneration));
        SessionHolder model = new SessionHolder(new HostIdentity(), keys, new AuthConfig2());
        ChannelConfig config = new ChannelConfig(model, "12:34:56:78:9A:BC", hicar.scaler,
                ECFieldPoint.fromFile(new File(app.getNoBackupFilesDir(), "hicar-trust")), new AudioOutputConfig());
        hicar.channel = new MessageChannel("00051700", new DispatchTask2(2, hicar), new DecoderHost(hicar));
        hicar.renderer.setOutputSurface(hicar.surface);
        player.hicar = hicar;
        hicar.session = new ConnectionState(player, adapter(), config, hicar.renderer, hicar.keyStore,
                new EventDispatcher(1, hicar, HicarPlayer.class, "onSessionEvent", "onSessionEvent", 3),
                new DiscoveryCallback(hicar, adapter(), model, 1));
        return hicar;
    }

    /** Appends what the car has written on the link so far. */
    private static String read(ShadowBluetoothSocket link, StringBuilder text) {
        try {
            byte[] bytes = new byte[link.getOutputStreamSink().available()];
            int n = bytes.length > 0 ? link.getOutputStreamSink().read(bytes) : 0;
            text.append(new String(bytes, 0, Math.max(n, 0), StandardCharsets.ISO_8859_1));
        } catch (java.io.IOException e) {
            // Nothing more to read yet.
        }
        return text.toString();
    }

    static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    static byte[] random(int n) {
        byte[] bytes = new byte[n];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    static ReceiverPlayerActivity startPlayer(String address) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        if (address != null) {
            app.getSharedPreferences("hicar", 0).edit().putString("paired_receiver_address", address).commit();
        }
        Intent start = new Intent(app, ReceiverPlayerActivity.class).putExtra("protocol", "hicar");
        ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class, start).setup().get();
        player.onSurfaceChanged(new Surface(new SurfaceTexture(0)));
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** Runs the main looper (advancing its clock) until the condition holds. */
    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}
