package unnamed;

import static org.junit.Assert.assertArrayEquals;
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
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.Surface;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import com.qiyi.video.cn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;

import shadows.ShadowLegacyAdvertiser;
import shadows.ShadowRfcommStack;

/** HiCar from the launcher's intent (protocol=hicar) with a stored receiver address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyAdvertiser.class, ShadowRfcommStack.class})
public final class HicarJobTest {
    /**
     * From the launcher's intent with a stored address the player reports the missing key
     * material; given key material (as the car's maker provisions it) the hub advertises its
     * pairing code, accepts the phone's RFCOMM link, completes the nearby handshake, opens the
     * auth sub-channel the phone asks for, pairs with the advertised code (PAKE, key confirmation,
     * identity exchange: both ends hold the same key), creates its Wi-Fi Direct group, answers the
     * phone's Wi-Fi negotiation with the group's frequency, opens its Wi-Fi session on the group's
     * address (a second nearby handshake over TCP) and accepts the device session the phone asks
     * for. On it the car answers the phone's greeting with its control port and encrypts the
     * control link as the phone selects; it acts on the phone's device messages (registration and
     * services, addresses, the car data port and the app list over it, the HiSight port, the
     * speaker's data session and the PCM over it) and closes the
     * Wi-Fi session's links when the phone stops; closing stops the advertiser, every listener, the
     * group and the hub's threads.
     */
    @Test
    public void phonePairsOverBluetoothAndOpensTheWifiSession() throws Exception {
        ReceiverPlayerActivity player = startPlayer("12:34:56:78:9A:BC");
        assertEquals(player.getString(R.string.tv_hicar_key_material), player.screenView.waitingView.getText().toString());
        assertNull(player.hicar);

        NearbyKeyMaterial keys = new NearbyKeyMaterial(0, random(16), random(16), random(16));
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        HicarPlayer hicar = startHub(player, keys);
        waitFor(() -> hicar.stateMachine != null && hicar.stateMachine.state == AdvertiseState.STARTED, "advertising");
        ShadowLegacyAdvertiser advertiser = Shadow.extract(adapter().getBluetoothLeAdvertiser());
        byte[] advert = advertiser.started.get(0)[0].getServiceData().get(new ParcelUuid(ControlChannelSession.primaryServiceUuid));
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
        waitFor(() -> List.copyOf(phone.received).stream().anyMatch(o -> o instanceof RawEvent), "the channel number");
        RfcommConnection auth = hicar.session.serverConnections.values().stream()
                .filter(c -> c.uuid.equals(authUuid)).findFirst().get();
        waitFor(() -> auth.serverSocket != null, "the auth RFCOMM listener");
        ShadowBluetoothSocket authLink = Shadow.extract(
                phone.connectSubChannel(auth, adapter().getRemoteDevice("66:55:44:33:22:11")));
        waitFor(() -> hicar.session.wireless.authWifiChannel != null
                && hicar.session.wireless.authWifiChannel.state == ChannelState.OPEN, "the auth link");

        // Pairing starts: the phone's device handshake asks for PIN pairing, the car answers it.
        write(authLink, HicarPhone.deviceHandshake());
        StringBuilder reply = new StringBuilder();
        waitFor(() -> read(authLink.getOutputStreamSink(), reply).contains("\"oper_type\":1"), "the handshake reply");
        assertEquals(PairingMode.PIN_PAIRING, hicar.session.wireless.auth == null ? null
                : hicar.session.wireless.auth.delegate.pairingMode);

        // The phone's user types the advertised code: PAKE, key confirmation and identity exchange.
        phone.answer(reply.length(), reply.toString().getBytes(StandardCharsets.ISO_8859_1));
        write(authLink, phone.pairWith(new String(advert, 4, advert.length - 4, StandardCharsets.US_ASCII)));
        waitFor(() -> relay(authLink, phone) && hicar.session.wireless.authenticated, "pairing");
        assertArrayEquals(phone.sessionKey, hicar.session.wireless.sessionKey);

        // Paired, the car creates its Wi-Fi Direct group; the system reports it on one of this host's interfaces.
        waitFor(() -> hicar.session.groupCreators.values().stream()
                .anyMatch(g -> g.state == GroupState.CREATING || g.state == GroupState.WAITING_GROUP), "the group request");
        P2pGroupCreator group = hicar.session.groupCreators.values().iterator().next();
        WifiP2pGroup created = new WifiP2pGroup();
        created.setInterface(groupInterface());
        created.setFrequency(2437);
        created.setIsGroupOwner(true);
        shadowOf(group.p2pManager).setGroupInfo(group.channel, created);
        waitFor(() -> group.state == GroupState.READY && group.scanner != null, "the Wi-Fi group");
        String carIp = (String) group.scanner.ownerAddress;
        assertEquals(P2pGroupCreator.getIpv4Address(created.getInterface()), carIp);
        // The phone asks for the Wi-Fi data channel and is given the group's frequency.
        phone.requestWifi();
        waitFor(() -> hicar.session.wireless.frequency == 2437, "the Wi-Fi negotiation");
        // Joined, the phone confirms it: the car opens its Wi-Fi session's control listener on the group's address.
        phone.confirmWifi(2437);
        waitFor(() -> hicar.session.wireless.negotiation != null && hicar.session.wireless.negotiation.mainChannel != null
                && hicar.session.wireless.negotiation.mainChannel.state == ChannelState2.OPEN, "the Wi-Fi session listener");
        Channel5 listener = hicar.session.wireless.negotiation.mainChannel;
        assertTrue(listener.port > 0);
        phone.connectWifi(carIp, listener.port, keys);
        waitFor(() -> listener.pair.state == ChannelState2.OPEN, "the phone's Wi-Fi session link");
        waitFor(() -> phone.wifi.handshakeDone, "the nearby handshake over Wi-Fi");
        // Paired over Bluetooth, the phone asks for the device session at once; the car listens and accepts it.
        phone.requestDeviceSession();
        ReceiverSession wifiSession = hicar.session.wireless.negotiation;
        waitFor(() -> wifiSession.deviceSessionListener != null
                && wifiSession.deviceSessionListener.state == ChannelState2.OPEN, "the device session listener");
        // The phone greets on the device session: the car opens its control listener and answers with its port.
        int controlPort = phone.openDeviceSession(carIp, wifiSession.deviceSessionListener.port);
        assertEquals(wifiSession.controlChannel.port, controlPort);
        // The Wi-Fi session keeps the pairing key (the Bluetooth session wipes only its own copy).
        assertArrayEquals(phone.sessionKey, wifiSession.storedAuthKey);
        // The control link: the car offers its crypto in plain OPTIONS, the phone's selection switches it to encrypted.
        ProtocolClient dmsdp = (ProtocolClient) wifiSession.dmsdpSession.target;
        phone.openControl(carIp, controlPort);
        waitFor(() -> dmsdp.state == SecurityMode.ENCRYPTED, "the encrypted control link");
        assertEquals("OPTIONS", ((RtspMessage2) phone.control.get(0)).getMethod());
        // Once the phone has sent a heartbeat, the car sends its own each second.
        phone.sendText("GET_PARAMETER");
        waitFor(() -> List.copyOf(phone.control).stream().anyMatch(o -> o instanceof RtspMessage2
                && "GET_PARAMETER".equals(((RtspMessage2) o).getMethod())), "the car's heartbeat");

        // Device info and a service request: the car registers once and offers its display and speaker.
        phone.record(3, -1, HicarPhone.command(101, "{\"deviceId\":\"phone-1\",\"deviceType\":2}".getBytes(StandardCharsets.UTF_8)));
        phone.record(3, -1, HicarPhone.command(104, new byte[] {0, 0, 0, 12}));
        waitFor(() -> phone.records(3, -1).size() == 3, "the car's registration and services");
        assertTrue(phone.records(3, -1).get(0).contains("\"deviceType\":4"));
        assertTrue(phone.records(3, -1).get(1).contains("\"display1\"") && phone.records(3, -1).get(2).contains("\"speaker1\""));
        waitFor(() -> logged("ServiceEvent("), "the service notice at the player");
        // Type 17 cmdId 2: the car answers cmdId 6 and its own and the phone's addresses; the data reaches the player.
        phone.record(1, 17, "{\"cmdId\":\"2\"}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> phone.records(1, 17).size() == 2, "the car's addresses");
        assertEquals("{\"cmdId\":\"6\"}", phone.records(1, 17).get(0));
        assertEquals("{\"cmdId\":\"2\",\"info\":{\"carIp\":\"" + carIp + "\",\"phoneIp\":\""
                + phone.controlLink.getLocalAddress().getHostAddress() + "\"}}", phone.records(1, 17).get(1));
        waitFor(() -> logged("DeviceData(module=1, type=17"), "the device data at the player");
        // cmdId 5 names the phone's car data port: the car connects (showing loading), asks for the app list and fills the grid.
        HicarPhoneApps apps = new HicarPhoneApps(phone.sessionKey);
        apps.apps.put("com.example.maps", "Maps");
        phone.record(1, 17, HicarPhoneApps.portNotice(apps.listen()));
        waitFor(() -> player.hicarApps.apps.size() == 1, "the app list");
        assertEquals(player.getString(R.string.tv_hicar_loading), ShadowToast.getTextOfLatestToast());
        // The projection port notice names the phone's HiSight port: the car connects to it.
        ServerSocket hisight = listen(carIp);
        phone.record(5, -1, HicarPhone.command(101, HicarPhone.command(hisight.getLocalPort(), new byte[0])));
        Socket hisightLink = hisight.accept();
        assertEquals(hisight.getLocalPort(), wifiSession.hiSightPort);
        // The phone asks the car's speaker to play: the car opens its audio port and sends SETUP; answered, the
        // phone connects to that port and its PCM reaches an AudioTrack.
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        HicarPhoneAudio audio = new HicarPhoneAudio(phone.sessionKey);
        phone.write(audio.startSession("1", "samplerate=48000;channelnum=2;format=16"));
        byte[][] setupReply = new byte[1][];
        waitFor(() -> (setupReply[0] = List.copyOf(phone.frames).stream().map(audio::answer)
                .filter(java.util.Objects::nonNull).findFirst().orElse(null)) != null, "the car's SETUP");
        assertEquals(ChannelState2.OPEN, wifiSession.audioChannel.state);
        phone.write(setupReply[0]);
        // The version the stand-in's handshake gives (2) is older than 15: the car takes its audio over UDP.
        DatagramSocket audioLink = new DatagramSocket();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int i = 0; i < 12; i++) {
            byte[] pcm = HicarPhoneAudio.tone(i * 480, 480);
            sent.write(pcm);
            byte[] packet = audio.rtp(96, 0x1001, pcm);
            audioLink.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(carIp), audio.dataPort));
        }
        waitFor(() -> played.size() == sent.size(), "the phone's sound");
        assertArrayEquals(sent.toByteArray(), played.toByteArray());

        // The phone stops the session (105): the car closes the Wi-Fi session's links.
        phone.record(3, -1, HicarPhone.command(105, new byte[] {0, 0, 0, 1}));
        waitFor(() -> wifiSession.closed && phone.controlClosed, "the phone's stop");
        assertTrue(closedByCar(phone.deviceLink) && closedByCar(hisightLink));

        hicar.close();
        waitFor(() -> hicar.session == null && hicar.stateMachine == null && control.isServerClosed()
                && group.stopped, "teardown");
        assertFalse(advertiser.stopped.isEmpty());
        // The hub's threads end: the loop and its sockets' readers, the group's, the speaker's and the decoder's
        // (RFCOMM readers end with the stand-in phone's piped streams, which a close does not reach).
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)).map(Thread::getName)
                .noneMatch(n -> n.startsWith("OpenHC-Direct") || n.startsWith("hicar-") && !n.startsWith("hicar-phone")), "the hub's threads to end");
    }

    private static ServerSocket listen(String address) throws java.io.IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(address));
        server.setSoTimeout(20000);
        return server;
    }

    /** True once the car has closed its end of the link (what it still sent is skipped), false if it stays open. */
    private static boolean closedByCar(Socket link) throws java.io.IOException {
        link.setSoTimeout(20000);
        try {
            while (link.getInputStream().read(new byte[4096]) >= 0) {
                // skip
            }
            return true;
        } catch (java.net.SocketTimeoutException e) {
            return false;
        }
    }

    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("HicarPlayer").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    /** With no stored receiver address HiCar asks for it and starts nothing. */
    @Test
    public void withoutAStoredAddressTheAddressIsAskedFor() {
        ReceiverPlayerActivity player = startPlayer(null);
        assertEquals(player.getString(R.string.tv_hicar_address), player.screenView.waitingView.getText().toString());
        assertNull(player.hicar);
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

    /** Hands what the car wrote on the auth link to the phone and writes its answers back; true once the phone has its key. */
    private static boolean relay(ShadowBluetoothSocket link, HicarPhone phone) {
        try {
            byte[] bytes = read(link.getOutputStreamSink(), new StringBuilder()).getBytes(StandardCharsets.ISO_8859_1);
            for (String answer : phone.answer(bytes.length, bytes)) {
                write(link, answer);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return phone.sessionKey != null;
    }

    private static void write(ShadowBluetoothSocket link, String text) throws java.io.IOException {
        link.getInputStreamFeeder().write(text.getBytes(StandardCharsets.UTF_8));
        link.getInputStreamFeeder().flush();
    }

    /** Appends what the car has written on the link so far. */
    private static String read(java.io.InputStream link, StringBuilder text) {
        try {
            byte[] bytes = new byte[link.available()];
            int n = bytes.length > 0 ? link.read(bytes) : 0;
            text.append(new String(bytes, 0, Math.max(n, 0), StandardCharsets.ISO_8859_1));
        } catch (java.io.IOException e) {
            // Nothing more to read yet.
        }
        return text.toString();
    }

    /** The group's interface stands for the car's Wi-Fi Direct one: the first with an address the car accepts (not loopback). */
    private static String groupInterface() throws java.net.SocketException {
        for (java.net.NetworkInterface nic : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
            if (P2pGroupCreator.getIpv4Address(nic.getName()) != null) {
                return nic.getName();
            }
        }
        throw new AssertionError("this host has no IPv4 interface besides loopback");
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
        player.onSurfaceCreated(new Surface(new SurfaceTexture(0)));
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
