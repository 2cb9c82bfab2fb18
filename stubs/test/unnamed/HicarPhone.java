// Stand-in HiCar phone: links over Robolectric's RFCOMM socket shadows, pairs with a typed code, joins the car's Wi-Fi session over TCP and runs its device session (DMSDP).
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The phone's end of the control link is the app's own nearby session in the responder role (the
 * phone opens the settings handshake), keyed with the key material the car was given; requests it
 * sends on top (the auth sub-channel) are framed by that session. Over the car's Wi-Fi session the
 * phone opens a second nearby session in the role the car's Wi-Fi connector leaves it (the class allows
 * that role only as a Bluetooth session).
 */
public final class HicarPhone {
    public final ControlChannelSession nearby;
    /** What the phone's session made of the car's frames (handshake result, replies, errors). */
    public final List<Object> received = Collections.synchronizedList(new ArrayList<>());
    private OutputStream toCar;
    /** The nearby session over the Wi-Fi link, once connected. */
    public ControlChannelSession wifi;
    private OutputStream wifiOut;

    public HicarPhone(NearbyKeyMaterial keys) {
        nearby = new ControlChannelSession(new HostIdentity(), keys, "66:55:44:33:22:11", new SecureRandom(),
                ChannelType.BLUETOOTH, true);
    }

    /** Connects to the car's RFCOMM listener and opens the handshake. */
    public void connect(RfcommConnection listener, BluetoothDevice device) throws IOException {
        ShadowBluetoothServerSocket server = Shadow.extract(listener.serverSocket);
        BluetoothSocket socket = server.deviceConnected(device);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        toCar = link.getInputStreamFeeder();
        run(nearby, link.getOutputStreamSink(), toCar);
    }

    /** Connects to the car's Wi-Fi session listener and runs a second nearby session on it, the phone opening. */
    public void connectWifi(String carIp, int port, NearbyKeyMaterial keys) throws IOException {
        Socket socket = new Socket(carIp, port);
        wifi = new ControlChannelSession(new HostIdentity(), keys, "66:55:44:33:22:11", new SecureRandom(), ChannelType.BLUETOOTH, false);
        wifiOut = socket.getOutputStream();
        run(wifi, socket.getInputStream(), wifiOut);
    }

    /** Asks over the Wi-Fi session for the device session: service 20, protocol DMSDP, version 3 (TCP). */
    public void requestDeviceSession() throws IOException {
        ByteWriter request = new ByteWriter();
        request.writeByte(0);
        request.writeByte(20);
        byte[] name = "DMSDP".getBytes(StandardCharsets.UTF_8);
        request.writeByte(name.length);
        ByteWriter.writeBytes(request, name);
        request.writeByte(3);
        ArrayList out = new ArrayList();
        synchronized (wifi) {
            wifi.sendFrame(2, BluetoothSupport.buildPayload(3, request.toByteArray()), out);
        }
        send(out, wifiOut);
    }

    /** Feeds what the car sends to the session on a reader thread and starts the session's handshake. */
    private void run(ControlChannelSession session, InputStream fromCar, OutputStream to) throws IOException {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = fromCar.read(buffer)) > 0; ) {
                    List out;
                    synchronized (session) {
                        out = session.receive(n, buffer);
                    }
                    send(out, to);
                }
            } catch (Exception e) {
                received.add(e);
            }
        }, "hicar-phone");
        reader.setDaemon(true);
        reader.start();
        List out;
        synchronized (session) {
            out = session.start(System.currentTimeMillis());
        }
        send(out, to);
    }

    /** Connects a second link to a sub-channel's listener (the auth link); the caller speaks on it. */
    public BluetoothSocket connectSubChannel(RfcommConnection listener, BluetoothDevice device) {
        ShadowBluetoothServerSocket server = Shadow.extract(listener.serverSocket);
        return server.deviceConnected(device);
    }

    /** Asks the car for an RFCOMM sub-channel of the given service (0x13: auth) under uuid. */
    public void requestRfcomm(int service, String label, UUID uuid) throws IOException {
        ByteWriter request = new ByteWriter();
        request.writeByte(0);
        request.writeByte(service);
        byte[] name = label.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        request.writeByte(name.length);
        ByteWriter.writeBytes(request, name);
        // Flags bit 0 clear: RFCOMM rather than TCP.
        request.writeByte(0);
        byte[] id = java.nio.ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        request.writeByte(id.length);
        ByteWriter.writeBytes(request, id);
        ArrayList out = new ArrayList();
        synchronized (nearby) {
            nearby.sendFrame(2, BluetoothSupport.buildPayload(3, request.toByteArray()), out);
        }
        send(out);
    }

    /** Asks the car for the Wi-Fi data channel; the capability (TLV 3) says the phone can use 2.4 GHz (key 3). */
    public void requestWifi() throws IOException {
        ByteWriter request = new ByteWriter();
        request.writeByte(0);
        AuthIdGenerator.writeTlv(request, 3, new byte[] {3, (byte) 0x81});
        ArrayList out = new ArrayList();
        synchronized (nearby) {
            nearby.sendFrame(4, BluetoothSupport.buildPayload(1, request.toByteArray()), out);
        }
        send(out);
    }

    /** Confirms the car's frequency once joined (tag 7: stream 0/3, TLV 3 holds result 1 and the frequency). */
    public void confirmWifi(int frequency) throws IOException {
        ByteWriter result = new ByteWriter();
        result.writeByte(1);
        result.writeValue(frequency);
        ByteWriter reply = new ByteWriter();
        reply.writeValue(0);
        reply.writeValue(3);
        AuthIdGenerator.writeTlv(reply, 3, result.toByteArray());
        ArrayList out = new ArrayList();
        synchronized (nearby) {
            nearby.sendFrame(4, BluetoothSupport.buildPayload(7, reply.toByteArray()), out);
        }
        send(out);
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonMessageParser authParser = new JsonMessageParser();
    private final byte[] authId = "phone-1".getBytes(StandardCharsets.UTF_8);
    private final LocalIdentity identity = new LocalIdentity(new AuthKey(new byte[32]), authId, RadixChecker.randomBytes(32, random));
    private final byte[] challenge = RadixChecker.randomBytes(16, random);
    private final byte[] ephemeral = RadixChecker.randomBytes(32, random);
    private byte[] pin, salt, carChallenge, encKey, macKey;
    /** The key pairing ends with (as the car derives it), or the error code the car refused with. */
    public byte[] sessionKey;
    public Integer authError;

    /** The device handshake asking for PIN pairing, as the phone's first message on the auth link. */
    public static String deviceHandshake() {
        return "{\"version\":\"2\",\"discover_type\":1,\"oper_type\":1,\"data\":"
                + "\"{\\\"has_pin\\\":true,\\\"usb_connection\\\":false,\\\"deviceId\\\":\\\"phone-1\\\"}\"}";
    }

    /** Starts PIN pairing with the code the phone's user typed: the PAKE request. */
    public String pairWith(String code) {
        pin = code.getBytes(StandardCharsets.UTF_8);
        return authMessage("{\"message\":1,\"payload\":{" + ProtocolConstants.VERSION_JSON + ",\"operationCode\":1}}");
    }

    /** The phone's answers to what the car wrote on the auth link: AuthSession's PAKE steps seen from the other end. */
    public List<String> answer(int n, byte[] fromCar) throws Exception {
        List<String> out = new ArrayList<>();
        for (Object text : authParser.extractMessages(n, fromCar)) {
            JsonObject outer = BluetoothAddressStore.parseObject((String) text, "car");
            if (!Integer.valueOf(3).equals(BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(outer, "oper_type")))) {
                continue;
            }
            JsonObject message = BluetoothAddressStore.parseObject(BluetoothAddressStore.getString(outer, "data"), "auth");
            JsonObject payload = (JsonObject) message.get("payload");
            int code = BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(message, "message"));
            if (code == 32769) {
                carChallenge = unhex(payload, "challenge");
                salt = unhex(payload, "salt");
                byte[] base = KeyDerivation.derive(32, pin, salt, HiChainLabels.SPEKE_BASE_INFO);
                byte[] epk = DhGroup.modPow(DhGroup.modPow(base, new byte[] {2}), ephemeral);
                byte[] keys = KeyDerivation.derive(32, DhGroup.modPow(unhex(payload, "epk"), ephemeral), salt,
                        HiChainLabels.SPEKE_SESSION_KEY_INFO);
                encKey = Arrays.copyOf(keys, 16);
                macKey = Arrays.copyOf(Arrays.copyOfRange(keys, 16, 32), 32);
                out.add(authMessage("{\"message\":2,\"payload\":{\"challenge\":\"" + hex(challenge) + "\",\"kcfData\":\""
                        + hex(HmacUtil.mac(macKey, challenges(challenge, carChallenge))) + "\",\"epk\":\"" + hex(epk) + "\"}}"));
            } else if (code == 32770) {
                if (!MessageDigest.isEqual(HmacUtil.mac(macKey, challenges(carChallenge, challenge)), unhex(payload, "kcfData"))) {
                    throw new SecurityException("the car's proof does not match");
                }
                byte[] info = ("{\"authId\":\"" + hex(authId) + "\", \"authPk\":\"" + hex(identity.publicKey) + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                byte[] signed = identity.sign(MessageDigest.getInstance("SHA-256").digest(ByteArrays.concat(challenges(challenge, carChallenge), info)));
                out.add(authMessage("{\"message\":3,\"payload\":{\"exAuthInfo\":\"" + hex(RadixChecker.seal(encKey,
                        ByteArrays.concat(info, signed), HiChainLabels.EXCHANGE_REQUEST_INFO, random)) + "\"}}"));
            } else if (code == 32771) {
                sessionKey = KeyDerivation.derive(16, encKey, salt, HiChainLabels.RETURN_KEY_INFO);
            } else if (code == 32896) {
                authError = BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(payload, "errorCode"));
            }
        }
        return out;
    }

    private static byte[] challenges(byte[] first, byte[] second) {
        return ByteArrays.concat(RadixChecker.lengthPrefixed(first), RadixChecker.lengthPrefixed(second));
    }

    private static String hex(byte[] bytes) {
        return MathUtils.encode(true, bytes);
    }

    private static byte[] unhex(JsonObject payload, String field) {
        return BluetoothAddressStore.decodeHex(4096, BluetoothAddressStore.getString(payload, field));
    }

    /** An auth-library message in the outer oper_type 3 envelope. */
    private static String authMessage(String data) {
        StringBuilder text = new StringBuilder("{\"version\":\"2\",\"discover_type\":1,\"oper_type\":3,\"data\":");
        StringUtils.appendJsonString(text, data);
        return text.append('}').toString();
    }

    /** Writes the session's frames to the car; everything else it yields is recorded. */
    private void send(List out) throws IOException {
        send(out, toCar);
    }

    private void send(List out, OutputStream to) throws IOException {
        if (out == null) {
            return;
        }
        for (Object o : out) {
            if (o instanceof SendCommand) {
                to.write(((SendCommand) o).payload);
                to.flush();
            } else {
                received.add(o);
            }
        }
    }

    public boolean linked() {
        synchronized (nearby) {
            return nearby.handshakeDone;
        }
    }

    // ----- The device session (DMSDP, service 20): session frames, then the control link -----
    public Socket deviceLink, controlLink;
    private Cipher2 dmsdp;
    private int cseq = 1;
    /** What the car sent on the control link, decrypted: text messages (RtspMessage2) and device records (ChannelMessage). */
    public final List<Object> control = Collections.synchronizedList(new ArrayList<>());
    /** The car's text control frames (no device records) as they came: marker, length, body. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /** Set when the car has closed the control link. */
    public volatile boolean controlClosed;

    /** Connects the device session and greets the car (module 1, 16 bytes starting 0); returns the control port of its answer. */
    public int openDeviceSession(String carIp, int port) throws IOException {
        deviceLink = new Socket(carIp, port);
        deviceLink.setSoTimeout(20000);
        deviceLink.getOutputStream().write(MathUtils.encodeSessionStatus(0));
        DataInputStream in = new DataInputStream(deviceLink.getInputStream());
        java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
        if (in.readUnsignedByte() != 0x7F) {
            throw new IOException("not a session frame");
        }
        frame.write(0x7F);
        int module = readEa(in, frame);
        byte[] payload = new byte[readEa(in, frame)];
        in.readFully(payload);
        frame.write(payload, 0, payload.length);
        int crc = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        if (module != 1 || crc != Crc16.checksum(0, frame.size(), frame.toByteArray())) {
            throw new IOException("bad session frame");
        }
        return DigitsKt.readInt(0, payload);
    }

    private static int readEa(DataInputStream in, java.io.ByteArrayOutputStream frame) throws IOException {
        int value = 0;
        for (int b = 0x80; (b & 0x80) != 0; ) {
            b = in.readUnsignedByte();
            frame.write(b);
            value = value << 7 | b & 0x7F;
        }
        return value;
    }

    /**
     * Connects the control link: answers the car's plain OPTIONS with the crypto selection it offers
     * (TCP keep-alive), then reads its 0xAB frames with the pairing key.
     */
    public void openControl(String carIp, int port) throws IOException {
        controlLink = new Socket(carIp, port);
        dmsdp = new Cipher2(sessionKey);
        DataInputStream in = new DataInputStream(controlLink.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    int marker = in.readUnsignedByte();
                    byte[] body = new byte[in.readUnsignedShort()];
                    in.readFully(body);
                    byte[] plain = marker == 0xAB ? dmsdp.decrypt(0, body.length, body) : body;
                    if (plain[0] != '$') {
                        frames.add(MathUtils.frame(marker, body));
                        RtspMessage2 message = NetworkHelper.parseResponse(plain);
                        if (marker == 0 && "OPTIONS".equals(message.getMethod())) {
                            write(MathUtils.frame(0, NetworkHelper.buildHeaderBlock("SET_PARAMETER * DMSDP/1.0", List.of(
                                    new FrameSpan("CSeq", String.valueOf(cseq++)),
                                    new FrameSpan("CryptoVer", message.getHeader("CryptoVer")),
                                    new FrameSpan("CryptoSwitch", message.getHeader("CryptoAbility")),
                                    new FrameSpan("CryptoAlg", message.getHeader("CryptoAlg"))))));
                        }
                        control.add(message);
                    }
                    for (int at = 0; plain[0] == '$' && at < plain.length; ) {
                        int length = (plain[at + 9] & 0xFF) << 8 | plain[at + 10] & 0xFF;
                        control.add(new ChannelMessage(DigitsKt.readInt(at + 1, plain) & 0xFFFFFFFFL,
                                DigitsKt.readInt(at + 5, plain), Arrays.copyOfRange(plain, at + 11, at + 11 + length)));
                        at += 11 + length;
                    }
                }
            } catch (IOException e) {
                controlClosed = true;
            }
        }, "hicar-phone-control");
        reader.setDaemon(true);
        reader.start();
    }

    /** An encrypted text message on the control link (e.g. the GET_PARAMETER heartbeat), with the next CSeq. */
    public void sendText(String method) throws IOException {
        send(NetworkHelper.buildHeaderBlock(method + " * DMSDP/1.0", List.of(new FrameSpan("CSeq", String.valueOf(cseq++)))));
    }

    /** One encrypted device record: '$', channel, code, 16-bit length, payload. */
    public void record(long channel, int code, byte[] payload) throws IOException {
        byte[] record = new byte[11 + payload.length];
        record[0] = '$';
        DigitsKt.writeInt(1, (int) channel, record);
        DigitsKt.writeInt(5, code, record);
        record[9] = (byte) (payload.length >>> 8);
        record[10] = (byte) payload.length;
        System.arraycopy(payload, 0, record, 11, payload.length);
        send(record);
    }

    /** A device command: the command number as an EA number, then its value. */
    public static byte[] command(int command, byte[] value) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        FieldCodec.writeVarint(out, command);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private void send(byte[] plain) throws IOException {
        write(MathUtils.frame(0xAB, Cipher2.encrypt(dmsdp, random, plain)));
    }

    /** Writes raw bytes (already framed) on the control link. */
    public void write(byte[] frame) throws IOException {
        synchronized (controlLink) {
            controlLink.getOutputStream().write(frame);
            controlLink.getOutputStream().flush();
        }
    }

    /** The device records the car sent on channel and code so far, as text. */
    public List<String> records(long channel, int code) {
        List<String> out = new ArrayList<>();
        synchronized (control) {
            for (Object o : control) {
                if (o instanceof ChannelMessage && ((ChannelMessage) o).channel == channel && ((ChannelMessage) o).type == code) {
                    out.add(new String(((ChannelMessage) o).payload, StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }
}
