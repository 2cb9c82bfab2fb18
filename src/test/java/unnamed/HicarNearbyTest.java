/*
 * Tests drive the HiCar session objects directly, with no sockets, checking the byte-level rules
 * they enforce. For the nearby link, two ControlChannelSession instances built from the same KEYS
 * play car and phone. Each one's SendCommand output is fed into the other's receive by deliver,
 * with a caller-chosen clock value standing for time. Device-session tests push raw bytes into a
 * MultiWrapper's processInput per StreamType and inspect the returned actions. Pairing tests feed
 * JSON messages into a PairingSession and read its events and finished flag. Every test builds
 * fresh objects, so only KEYS is shared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the HiCar session rests on: the nearby control link's framing, handshake, deadline and
 * requests, the device session's frames and control link, and the receiver session's handling of
 * what the device-session engine yields.
 */
@RunWith(RobolectricTestRunner.class)
public final class HicarNearbyTest {
    /**
     * Seeded java.util.Random gives the same key material on every run, and both car() and phone()
     * use it; that is what lets either side read the other's encrypted frames.
     */
    private static final NearbyKeyMaterial KEYS = new NearbyKeyMaterial(0, bytes(1), bytes(2), bytes(3));

    /**
     * Equal seeds give equal bytes, so bytes(4) as the phone's Cipher2 key matches bytes(4) as the
     * pairing key passed in deviceSession.
     */
    private static byte[] bytes(int seed) {
        byte[] b = new byte[16];
        new java.util.Random(seed).nextBytes(b);
        return b;
    }

    private static ControlChannelSession car() {
        // The last argument is false here and true in phone(); otherwise the two sessions differ
        // only in their Bluetooth address.
        return new ControlChannelSession(new HostIdentity(), KEYS, "12:34:56:78:9A:BC", new SecureRandom(), ChannelType.BLUETOOTH, false);
    }

    private static ControlChannelSession phone() {
        return new ControlChannelSession(new HostIdentity(), KEYS, "66:55:44:33:22:11", new SecureRandom(), ChannelType.BLUETOOTH, true);
    }

    /** Feeds every frame in from to the peer and returns what the peer made of them. */
    private static List<Object> deliver(List from, ControlChannelSession to) throws Exception {
        // Only SendCommand frames are passed on and other events are skipped, so one side's whole
        // output list can be handed straight to the peer.
        List<Object> out = new ArrayList<>();
        for (Object o : from) {
            if (o instanceof SendCommand) {
                byte[] frame = ((SendCommand) o).payload;
                out.addAll(to.receive(frame.length, frame));
            }
        }
        return out;
    }

    private static <T> boolean has(List<Object> out, Class<T> type) {
        return out.stream().anyMatch(type::isInstance);
    }

    @Test
    public void handshakeCompletesBothWaysThenFramesAreEncrypted() throws Exception {
        ControlChannelSession car = car();
        ControlChannelSession phone = phone();
        // The car's own opening output is discarded; the handshake still completes from the
        // phone's opening and the car's answer, which is delivered back at the next step.
        car.start(0);
        List<Object> atCar = deliver(phone.start(0), car);
        assertTrue(car.handshakeDone);
        assertTrue(has(atCar, SessionReadyEvent.class));
        deliver(atCar, phone);
        assertTrue(phone.handshakeDone);
        assertTrue(car.encrypted && phone.encrypted);
        // An encrypted frame carries kind 1 and its nonce; the peer with the same key material reads it.
        ArrayList sent = new ArrayList();
        car.sendFrame(2, BluetoothSupport.buildPayload(1, BluetoothSupport.EMPTY_BYTES), sent);
        byte[] frame = ((SendCommand) sent.get(0)).payload;
        assertEquals(1, frame[2]);
        assertFalse(has(deliver(sent, phone), ParseErrorEvent.class));
    }

    @Test
    public void aCorruptFrameIsReportedAndItsBytesDropped() throws Exception {
        ControlChannelSession car = car();
        car.start(0);
        List opening = phone().start(0);
        byte[] frame = ((SendCommand) opening.get(0)).payload.clone();
        // Flipping the last byte makes the otherwise whole opening frame fail its check.
        frame[frame.length - 1] ^= 0x55;
        List<Object> out = car.receive(frame.length, frame);
        assertTrue(has(out, ParseErrorEvent.class));
        // Nothing of the bad frame stays buffered, so the intact opening delivered next starts on
        // a frame boundary.
        assertEquals(0, car.frameReader.buffer.available());
        // The stream goes on with the next whole frame.
        assertFalse(has(deliver(opening, car), ParseErrorEvent.class));
        assertTrue(car.handshakeDone);
    }

    @Test
    public void aHandshakeNotDoneWithinFiveSecondsAbandonsTheLink() throws Exception {
        ControlChannelSession car = car();
        // Started at clock 1000, the deadline falls at 6000: checkExpiry(5999) yields nothing and
        // checkExpiry(6000) yields the timeout.
        car.start(1000);
        assertTrue(car.checkExpiry(5999).isEmpty());
        assertEquals(TimeoutEvent.INSTANCE, car.checkExpiry(6000).get(0));
        List opening = phone().start(0);
        // Once expired, the session ignores the phone's opening entirely: no events and no
        // handshake.
        assertTrue(deliver(opening, car).isEmpty());
        assertFalse(car.handshakeDone);
    }

    @Test
    public void aSubChannelRequestBeforeTheHandshakeIsRefusedToThePhone() throws Exception {
        ControlChannelSession car = car();
        car.start(0);
        // The request bytes are a leading 0, 0x13, the name's length 4, the bytes of "auth" and a
        // trailing 0.
        ByteWriter request = new ByteWriter();
        request.writeByte(0);
        request.writeByte(0x13);
        request.writeByte(4);
        ByteWriter.writeBytes(request, "auth".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        request.writeByte(0);
        ArrayList sent = new ArrayList();
        // A fresh phone() that has never handshaken sends the request as payload kind 3.
        phone().sendFrame(2, BluetoothSupport.buildPayload(3, request.toByteArray()), sent);
        List<Object> out = deliver(sent, car);
        // The refusal is both reported locally and answered with a frame to the phone, and no
        // socket is opened.
        assertTrue(has(out, SocketRequestRejected.class));
        assertTrue(has(out, SendCommand.class));
        assertFalse(has(out, SocketOpenRequest.class));
    }

    @Test
    public void engineNotesAndRecoveredErrorsAreLoggedWithoutEndingTheSession() {
        SessionHolder model = new SessionHolder(new HostIdentity(), KEYS, new AuthConfig2());
        ChannelConfig config = new ChannelConfig(model, "12:34:56:78:9A:BC", new PixelScaler(2.0, 1920, 1080, 320, 320),
                ECFieldPoint.fromFile(new java.io.File("no-such-trust-store")), new AudioOutputConfig());
        ReceiverSession session = new ReceiverSession(config.createSession(false, "127.0.0.1"), null, null,
                new AuthParams("127.0.0.1", "tag", null), new IdAllocator());
        List<Object> yielded = new ArrayList<>();
        yielded.add(new AudioControlEvent(0, "note"));
        yielded.add(new ErrorMessage(2, new RtspMessage2("SET_PARAMETER * DMSDP/1.0", new ArrayList(), new byte[0])));
        yielded.add(new InfoReport("info"));
        KeyValueList out = new KeyValueList(1);
        // Each of the three yielded items becomes one Diagnostic in out, and none of them closes
        // the session.
        session.handleDmsdpMessages(yielded, out);
        assertEquals(3, out.items.size());
        assertTrue(out.items.stream().allMatch(Diagnostic.class::isInstance));
        assertFalse(session.closed);
    }

    /**
     * Device-session frames: a bad start byte, a CRC mismatch or an oversize length is a protocol error;
     * greetings that came before the control listener's port is known are each answered with the
     * whole port once it is, later ones at once.
     */
    @Test
    public void sessionFramesAreCheckedAndGreetingsAnsweredWithTheControlPort() {
        byte[] hello = MathUtils.encodeSessionStatus(0);
        byte[] badStart = hello.clone();
        badStart[0] = 0x7E;
        byte[] badCrc = hello.clone();
        // The last two bytes hold the CRC16 low byte first (checked below), so this flips a bit of
        // its high byte.
        badCrc[hello.length - 1] ^= 1;
        // 0xD0 0x10 is the EA number 10256, over the 10240-byte limit.
        for (byte[] frame : new byte[][] {badStart, badCrc, {0x7F, 1, (byte) 0xD0, 0x10}}) {
            // Each bad frame gets a fresh session, so one case's protocolError flag cannot carry
            // over into the next.
            MultiWrapper session = deviceSession();
            assertThrows(FrameException.class, () -> session.processInput(StreamType.SESSION, frame, frame.length, 0));
            assertTrue(((ProtocolClient) session.target).protocolError);
        }
        MultiWrapper session = deviceSession();
        byte[] two = ByteArrays.concat(hello, hello);
        // Two greetings in one buffer yield a single OPEN_CONTROL, since the port to answer with
        // is not yet known.
        assertEquals(List.of(DmsdpCommand.OPEN_CONTROL), session.processInput(StreamType.SESSION, two, two.length, 0));
        List<Object> replies = new ArrayList<>(session.openListenPort(41000));
        replies.addAll(session.processInput(StreamType.SESSION, hello, hello.length, 0));
        // Two replies come from the greetings held back until openListenPort and one from the
        // greeting that follows it: three in all.
        assertEquals(3, replies.size());
        for (Object reply : replies) {
            byte[] frame = ((SendMessage) reply).payload;
            assertEquals(StreamType.SESSION, ((SendMessage) reply).target);
            // Each reply carries the full port 41000 as an int starting at offset 3.
            assertEquals(41000, DigitsKt.readInt(3, frame));
            // The checksum covers every byte but the last two and is stored little-endian in them.
            assertEquals(Crc16.checksum(0, frame.length - 2, frame), frame[frame.length - 2] & 0xFF | (frame[frame.length - 1] & 0xFF) << 8);
        }
    }

    /**
     * The control link: before the crypto selection only a plain SET_PARAMETER naming the offered
     * crypto is taken (answered in plain), after it only 0xAB frames; the phone's heartbeat makes
     * the car send its own GET_PARAMETER each round, and a stop command (105) is handed on.
     */
    @Test
    public void controlLinkEncryptsOnTheSelectionAndKeepsAlive() throws Exception {
        // The phone's cipher uses the same key as deviceSession, so the car can open what the
        // phone seals and the reverse.
        Cipher2 phone = new Cipher2(bytes(4));
        byte[] heartbeat = NetworkHelper.buildHeaderBlock("GET_PARAMETER * DMSDP/1.0", List.of(new FrameSpan("CSeq", "7")));
        byte[] sealedHeartbeat = MathUtils.frame(0xAB, Cipher2.encrypt(phone, new SecureRandom(), heartbeat));
        // Before any selection, both a sealed 0xAB frame and a selection naming aes256-gcm, which
        // is not the offered crypto, end in FrameException.
        for (byte[] early : new byte[][] {sealedHeartbeat, selection("aes256-gcm")}) {
            MultiWrapper refused = deviceSession();
            refused.openStream(StreamType.CONTROL, 0);
            assertThrows(FrameException.class, () -> control(refused, early));
        }
        MultiWrapper session = deviceSession();
        ProtocolClient client = (ProtocolClient) session.target;
        List<Object> options = session.openStream(StreamType.CONTROL, 0);
        // The OPTIONS offer goes out plain, marked by a 0 first byte.
        assertEquals(0, ((SendMessage) options.get(0)).payload[0]);
        List<Object> ok = control(session, selection("aes128-ctr"));
        assertEquals(SecurityMode.ENCRYPTED, client.state);
        // The first three bytes are the frame header, so the plain response is parsed from offset
        // 3; it echoes CSeq 5 from selection.
        RtspMessage2 reply = NetworkHelper.parseResponse(java.util.Arrays.copyOfRange(((SendMessage) ok.get(0)).payload, 3, ((SendMessage) ok.get(0)).payload.length));
        assertEquals("5", reply.getHeader("CSeq"));
        // The car sends no heartbeat of its own until the phone has sent one.
        assertTrue(session.pollOutput(1000).isEmpty());
        assertTrue(control(session, sealedHeartbeat).isEmpty());
        // After the phone's heartbeat, polling a later clock value yields the car's own
        // GET_PARAMETER, sealed as an 0xAB frame.
        List<Object> keepAlive = session.pollOutput(2000);
        byte[] sent = ((SendMessage) keepAlive.get(0)).payload;
        assertEquals(0xAB, sent[0] & 0xFF);
        assertEquals("GET_PARAMETER", NetworkHelper.parseResponse(phone.decrypt(3, sent.length - 3, sent)).getMethod());
        // A record carrying command 105 and ending in the four bytes 0 0 0 9; the engine reports
        // it as reason 9.
        byte[] stop = {'$', 0, 0, 0, 3, -1, -1, -1, -1, 0, 5, 105, 0, 0, 0, 9};
        List<Object> stopped = control(session, MathUtils.frame(0xAB, Cipher2.encrypt(phone, new SecureRandom(), stop)));
        assertEquals(9, ((RemoteStop) stopped.get(0)).reason);
        // Once encrypted, a plain kind-0 frame is refused.
        assertThrows(FrameException.class, () -> control(session, MathUtils.frame(0, heartbeat)));
    }

    private static byte[] selection(String alg) {
        // CSeq 5 is the value the reply to this selection must echo.
        return MathUtils.frame(0, NetworkHelper.buildHeaderBlock("SET_PARAMETER * DMSDP/1.0", List.of(new FrameSpan("CSeq", "5"),
                new FrameSpan("CryptoVer", "1"), new FrameSpan("CryptoSwitch", "222"), new FrameSpan("CryptoAlg", alg))));
    }

    private static List<Object> control(MultiWrapper session, byte[] frame) {
        return session.processInput(StreamType.CONTROL, frame, frame.length, 0);
    }

    /** The device-session engine as the Wi-Fi session creates it for an accepted phone, keyed with the pairing key. */
    private static MultiWrapper deviceSession() {
        ChannelConfig config = new ChannelConfig(new SessionHolder(new HostIdentity(), KEYS, new AuthConfig2()), "12:34:56:78:9A:BC",
                new PixelScaler(2.0, 1920, 1080, 320, 320), ECFieldPoint.fromFile(new java.io.File("no-such-trust-store")), new AudioOutputConfig());
        return new SessionHolder(config.createSession(false, "192.168.49.1"), null).createRequest("192.168.49.2", "tag", bytes(4));
    }

    private static String deviceHandshake(boolean pin, boolean usb) {
        // The inner JSON is escaped because it travels as a string inside the outer message's data
        // field.
        String data = "{\\\"has_pin\\\":" + pin + ",\\\"usb_connection\\\":" + usb + ",\\\"deviceId\\\":\\\"phone-1\\\"}";
        return "{\"version\":\"2\",\"discover_type\":1,\"oper_type\":1,\"data\":\"" + data + "\"}";
    }

    private static List<Object> pair(String message) throws Exception {
        SessionHolder model = new SessionHolder(new HostIdentity(), KEYS, new AuthConfig2());
        ChannelConfig config = new ChannelConfig(model, "12:34:56:78:9A:BC", new PixelScaler(2.0, 1920, 1080, 320, 320),
                ECFieldPoint.fromFile(new java.io.File("no-such-trust-store")), new AudioOutputConfig());
        PairingSession pairing = new CryptoContext(config, new SpeakerSink()).createSession("482913").delegate;
        byte[] bytes = message.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        List<Object> out = new ArrayList<>(pairing.decodeMessages(bytes.length, bytes));
        // The finished flag is appended last so callers can read it from the end of the list.
        out.add(pairing.finished);
        return out;
    }

    @Test
    public void aDeviceHandshakePairsWithTheAdvertisedCodeOrEndsTheLink() throws Exception {
        List<Object> pin = pair(deviceHandshake(true, false));
        HandshakeAnswered answered = (HandshakeAnswered) pin.stream().filter(HandshakeAnswered.class::isInstance).findFirst().get();
        assertEquals(PairingMode.PIN_PAIRING, answered.mode);
        assertEquals("482913", answered.sessionId);
        assertTrue(has(pin, SendPacket.class));
        // PIN pairing keeps the session open and waiting for the phone's PAKE, so finished is
        // still false.
        assertEquals(Boolean.FALSE, pin.get(pin.size() - 1));
        // Without a PIN only a phone in the trust store may reconnect; a USB mismatch ends the link too.
        for (List<Object> refused : List.of(pair(deviceHandshake(false, false)), pair(deviceHandshake(true, true)))) {
            // Each refusal emits a ConnectEvent, sends nothing back and leaves the session
            // finished.
            assertTrue(has(refused, ConnectEvent.class));
            assertFalse(has(refused, SendPacket.class));
            assertEquals(Boolean.TRUE, refused.get(refused.size() - 1));
        }
    }

    /** A phone that typed another code fails the car's key confirmation: an error frame goes back and the link ends. */
    @Test
    public void aWrongPairingCodeIsRefusedAndReported() throws Exception {
        SessionHolder model = new SessionHolder(new HostIdentity(), KEYS, new AuthConfig2());
        ChannelConfig config = new ChannelConfig(model, "12:34:56:78:9A:BC", new PixelScaler(2.0, 1920, 1080, 320, 320),
                ECFieldPoint.fromFile(new java.io.File("no-such-trust-store")), new AudioOutputConfig());
        PairingSession car = new CryptoContext(config, new SpeakerSink()).createSession("482913").delegate;
        HicarPhone phone = new HicarPhone(KEYS);
        List<Object> out = new ArrayList<>();
        List<String> toCar = new ArrayList<>(List.of(HicarPhone.deviceHandshake(), phone.pairWith("482914")));
        // Messages are pumped as a queue: each SendPacket the car emits goes to the phone, and its
        // answers join the queue, until the car finishes or nothing is left.
        while (!toCar.isEmpty() && !car.finished) {
            byte[] bytes = toCar.remove(0).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            for (Object o : car.decodeMessages(bytes.length, bytes)) {
                out.add(o);
                if (o instanceof SendPacket) {
                    toCar.addAll(phone.answer(((SendPacket) o).data.length, ((SendPacket) o).data));
                }
            }
        }
        assertTrue(car.finished);
        // The phone records only the low 16 bits of the error code, so the expected value is
        // masked the same way.
        assertEquals(Integer.valueOf(ProtocolErrorCode.VERIFY_PROOF_FAILED.code & 0xffff), phone.authError);
        ConnectEvent end = (ConnectEvent) out.get(out.size() - 1);
        assertEquals(ProtocolErrorCode.VERIFY_PROOF_FAILED, ((ErrorDetail) end.reason).code);
        // The car's refusal means the phone never derives a session key.
        assertEquals(null, phone.sessionKey);
    }
}
