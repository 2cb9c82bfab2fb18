// Stand-in CarLink phone on loopback: BLE request, group details, PIN or trusted auth on 57209, control, touch and drain servers.
package unnamed;

import shadows.ShadowHidGattServer;
import shadows.ShadowLegacyAdvertiser;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.KeyAgreement;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiP2pGroup;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Plays the phone's side of CarLink with the receiver's own frame and TLV codec. Its long-term
 * key and the receiver key learnt on PIN pairing survive between auth runs, so a second run can
 * take the trusted path. Every reply is computed from what the receiver sent.
 */
public final class CarlinkPhone implements AutoCloseable {
    public final SecureRandom random = new SecureRandom();
    public final KeyPair authKey;
    public final byte[] peerId = "stand-in-phone".getBytes(StandardCharsets.UTF_8);
    /** Apps offered on request 26: id and name pairs. */
    public final List<Object[]> apps = Collections.synchronizedList(new ArrayList<>());
    public final List<Long> launches = Collections.synchronizedList(new ArrayList<>());
    public final List<Integer> controlMethods = Collections.synchronizedList(new ArrayList<>());
    public final StringBuffer touches = new StringBuffer();
    public final List<ServerSocket> servers = new ArrayList<>();
    public final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    public volatile byte[] receiverAuthPk;
    public volatile byte[] sessionKey;
    public volatile int lastError = -1;
    public volatile String display;
    public volatile boolean acknowledged;
    private OutputStream control;
    private int seq;

    public CarlinkPhone() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        authKey = generator.generateKeyPair();
    }

    /** The phone's write of its network request to characteristic A. */
    public static boolean requestNetwork(BluetoothGattServer server, BluetoothDevice device) throws Exception {
        BluetoothGattCharacteristic write = server.getService(CarlinkBleService.CARLINK_SERVICE_UUID)
                .getCharacteristic(CarlinkBleService.CHARACTERISTIC_UUID_A);
        byte[] json = new JSONObject().put("type", 1001).toString().getBytes(StandardCharsets.UTF_8);
        ShadowHidGattServer shadow = Shadow.extract(server);
        return shadow.notifyOnCharacteristicWriteRequest(device, 1, write, false, true, 0, json);
    }

    /** The last group details the receiver notified on characteristic B, or null. */
    public static JSONObject groupDetails(BluetoothGattServer server) throws Exception {
        ShadowHidGattServer shadow = Shadow.extract(server);
        List<Object[]> sent = shadow.notifications;
        if (sent.isEmpty()) return null;
        return new JSONObject(new String((byte[]) sent.get(sent.size() - 1)[1], StandardCharsets.UTF_8));
    }

    /** Stands in for the platform finishing the requested group: owned, on "lo", channel 6. */
    public static void finishGroup(WifiP2pManager manager, WifiP2pManager.Channel channel, String networkName,
            String passphrase) {
        // No Wi-Fi Direct negotiation takes place: the group is built by hand and set on
        // Robolectric's shadow manager, so a requestGroupInfo on that channel gets this object,
        // with interface lo, a fixed owner address and 2437 MHz, in place of a group the platform
        // formed.
        WifiP2pGroup group = new WifiP2pGroup();
        ShadowWifiP2pGroup shadowGroup = Shadow.extract(group);
        shadowGroup.setInterface("lo");
        shadowGroup.setIsGroupOwner(true);
        shadowGroup.setNetworkName(networkName);
        shadowGroup.setPassphrase(passphrase);
        WifiP2pDevice owner = new WifiP2pDevice();
        owner.deviceAddress = "02:11:22:33:44:55";
        group.setOwner(owner);
        group.setFrequency(2437);
        ShadowWifiP2pManager shadowManager = Shadow.extract(manager);
        shadowManager.setGroupInfo(channel, group);
    }

    /** Opens the phone's control (4320), touch (4321) and drain (4322, 4323) servers on loopback. */
    public void listen() throws IOException {
        serve(ControlSession.PORT, 0);
        serve(4321, 1);
        for (DeviceDescriptor device : DeviceDescriptor.values()) serve(device.port, 2);
    }

    private void serve(int port, int role) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(server);
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                sockets.add(socket);
                if (role == 0) runControl(socket);
                else if (role == 1) readTouches(socket.getInputStream());
                else while (socket.getInputStream().read() >= 0) { }
            } catch (Exception ignored) {
                // The receiver or the test closed the connection.
            }
        }, "carlink-phone-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One auth run against host:57209: the PIN path when pin is not null, else the trusted path.
     * Returns true once AuthConfirm is sent and the receiver closes; false on an error reply, a
     * reply that fails the phone's checks, or no reply within 3 s.
     */
    public boolean authenticate(String host, String pin) throws Exception {
        lastError = -1;
        try (Socket socket = new Socket(host, 57209)) {
            socket.setSoTimeout(3000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair ephemeral = generator.generateKeyPair();
            byte[] ephemeralRaw = CarLinkSession.encodeRawPublicKey(ephemeral.getPublic());
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            byte[] authPk = CarLinkSession.encodeRawPublicKey(authKey.getPublic());
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            request.writeBytes(MathUtils.encode(1, 1));
            if (pin != null) {
                request.writeBytes(MathUtils.encodeAttribute(2, authPk));
                byte[] confirmKey = sha256(concat(nonce, pin.getBytes(StandardCharsets.UTF_8)));
                request.writeBytes(MathUtils.encodeAttribute(3, CarLinkSession.hmacSha256(confirmKey, authPk)));
            }
            request.writeBytes(MathUtils.encodeAttribute(4, ephemeralRaw));
            request.writeBytes(MathUtils.encodeAttribute(5, sign(concat(ephemeralRaw, nonce))));
            request.writeBytes(MathUtils.encodeAttribute(6, nonce));
            request.writeBytes(MathUtils.encodeAttribute(7, peerId));
            request.writeBytes(MathUtils.encode(5, 10));
            out.write(frame(3, 1, 1, request.toByteArray()));
            PacketMessage reply;
            try {
                reply = BluetoothAddressStore.parsePacket(BluetoothSupport.readFrame(in));
            } catch (IOException e) {
                return false;
            }
            ArrayList<Attribute> fields = MathUtils.parseTlvs(reply.body);
            Long error = ArDeviceHelper.findLongValue(8, fields);
            lastError = error == null ? -1 : error.intValue();
            if (reply.method != 2 || lastError != 0) return false;
            byte[] receiverPk = ArDeviceHelper.findBytesValue(2, fields);
            byte[] receiverEphemeral = ArDeviceHelper.findBytesValue(4, fields);
            byte[] receiverNonce = ArDeviceHelper.findBytesValue(6, fields);
            if (pin != null) {
                byte[] hmacKey = sha256(concat(concat(receiverNonce, nonce), pin.getBytes(StandardCharsets.UTF_8)));
                byte[] expected = CarLinkSession.hmacSha256(hmacKey, concat(receiverPk, authPk));
                if (!MessageDigest.isEqual(expected, ArDeviceHelper.findBytesValue(3, fields))) return false;
                receiverAuthPk = receiverPk;
            }
            ECPublicKey params = (ECPublicKey) authKey.getPublic();
            Signature verify = Signature.getInstance("SHA256withECDSA");
            verify.initVerify(CarLinkSession.decodePublicKey(receiverAuthPk, params.getParams()));
            verify.update(concat(concat(concat(receiverEphemeral, ephemeralRaw), receiverNonce), nonce));
            if (!verify.verify(ArDeviceHelper.findBytesValue(5, fields))) return false;
            Long mode = ArDeviceHelper.findLongValue(10, fields);
            display = new String(ArDeviceHelper.findBytesValue(11, fields), StandardCharsets.UTF_8) + "/" + mode;
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(ephemeral.getPrivate());
            agreement.doPhase(CarLinkSession.decodePublicKey(receiverEphemeral, params.getParams()), true);
            byte[] prk = CarLinkSession.hmacSha256(sha256(concat(nonce, receiverNonce)), agreement.generateSecret());
            byte[] block = CarLinkSession.hmacSha256(prk, concat("session_key".getBytes(StandardCharsets.UTF_8), new byte[]{1}));
            sessionKey = Arrays.copyOf(block, 16);
            byte[] address = (socket.getLocalAddress().getHostAddress() + ":0").getBytes(StandardCharsets.UTF_8);
            out.write(frame(3, 3, 1, MathUtils.encodeAttribute(1, BluetoothSupport.encryptPayload(sessionKey, address))));
            try {
                return in.read() < 0;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private void runControl(Socket socket) throws Exception {
        synchronized (this) {
            control = socket.getOutputStream();
            control.write(frame(1, 24, 1, new byte[0]));
        }
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            PacketMessage message = BluetoothAddressStore.parsePacket(BluetoothSupport.readFrame(in));
            controlMethods.add(message.method);
            if (message.method == 24 && message.type == 2) {
                acknowledged = true;
            } else if (message.method == 1 && message.category == 1) {
                // Each heartbeat is answered with a type-3 keepalive, which the receiver confirms.
                synchronized (this) {
                    control.write(frame(1, 1, 3, BluetoothSupport.encryptPayload(sessionKey, new byte[0])));
                }
            } else if (message.method == 26) {
                sendApps();
            } else if (message.method == ControlSession.METHOD_LAUNCH) {
                byte[] body = BluetoothSupport.decryptPayload(sessionKey, message.body);
                launches.add(ArDeviceHelper.findLongValue(1, MathUtils.parseTlvs(body)));
            }
        }
    }

    /** Sends the app list (method 27, type 2): one field-2 entry per app with id and name. */
    public synchronized void sendApps() throws Exception {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        synchronized (apps) {
            for (Object[] app : apps) {
                byte[] entry = concat(MathUtils.encode((Long) app[0], 1),
                        MathUtils.encodeAttribute(2, ((String) app[1]).getBytes(StandardCharsets.UTF_8)));
                list.writeBytes(MathUtils.encodeAttribute(2, entry));
            }
        }
        control.write(frame(1, 27, 2, BluetoothSupport.encryptPayload(sessionKey, list.toByteArray())));
    }

    private void readTouches(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) >= 0; ) touches.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
    }

    private byte[] frame(int category, int method, int type, byte[] body) {
        return BluetoothAddressStore.buildPacket(new PacketMessage(++seq, 1, 1, type, category, method, body));
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(authKey.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Override
    public void close() {
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
        synchronized (sockets) {
            for (Socket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // Already closed.
                }
            }
        }
    }
}
