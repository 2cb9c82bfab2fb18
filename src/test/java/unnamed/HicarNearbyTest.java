package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the HiCar session rests on: the nearby control link's framing, handshake, deadline and
 * requests, and the receiver session's handling of what the device-session engine yields.
 */
@RunWith(RobolectricTestRunner.class)
public final class HicarNearbyTest {
    private static final NearbyKeyMaterial KEYS = new NearbyKeyMaterial(0, bytes(1), bytes(2), bytes(3));

    private static byte[] bytes(int seed) {
        byte[] b = new byte[16];
        new java.util.Random(seed).nextBytes(b);
        return b;
    }

    private static Constants2 car() {
        return new Constants2(new HostIdentity(), KEYS, "12:34:56:78:9A:BC", new SecureRandom(), ChannelType.BLUETOOTH, false);
    }

    private static Constants2 phone() {
        return new Constants2(new HostIdentity(), KEYS, "66:55:44:33:22:11", new SecureRandom(), ChannelType.BLUETOOTH, true);
    }

    /** Feeds every frame in from to the peer and returns what the peer made of them. */
    private static List<Object> deliver(List from, Constants2 to) throws Exception {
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
        Constants2 car = car();
        Constants2 phone = phone();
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
        Constants2 car = car();
        car.start(0);
        List opening = phone().start(0);
        byte[] frame = ((SendCommand) opening.get(0)).payload.clone();
        frame[frame.length - 1] ^= 0x55;
        List<Object> out = car.receive(frame.length, frame);
        assertTrue(has(out, ParseErrorEvent.class));
        assertEquals(0, car.frameReader.buffer.available());
        // The stream goes on with the next whole frame.
        assertFalse(has(deliver(opening, car), ParseErrorEvent.class));
        assertTrue(car.handshakeDone);
    }

    @Test
    public void aHandshakeNotDoneWithinFiveSecondsAbandonsTheLink() throws Exception {
        Constants2 car = car();
        car.start(1000);
        assertTrue(car.checkExpiry(5999).isEmpty());
        assertEquals(TimeoutEvent.INSTANCE, car.checkExpiry(6000).get(0));
        List opening = phone().start(0);
        assertTrue(deliver(opening, car).isEmpty());
        assertFalse(car.handshakeDone);
    }

    @Test
    public void aSubChannelRequestBeforeTheHandshakeIsRefusedToThePhone() throws Exception {
        Constants2 car = car();
        car.start(0);
        ByteWriter request = new ByteWriter();
        request.writeByte(0);
        request.writeByte(0x13);
        request.writeByte(4);
        ByteWriter.writeBytes(request, "auth".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        request.writeByte(0);
        ArrayList sent = new ArrayList();
        phone().sendFrame(2, BluetoothSupport.buildPayload(3, request.toByteArray()), sent);
        List<Object> out = deliver(sent, car);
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
        session.handleDmsdpMessages(yielded, out);
        assertEquals(3, out.items.size());
        assertTrue(out.items.stream().allMatch(Diagnostic.class::isInstance));
        assertFalse(session.closed);
    }

    private static String deviceHandshake(boolean pin, boolean usb) {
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
        assertEquals(Boolean.FALSE, pin.get(pin.size() - 1));
        // Without a PIN only a phone in the trust store may reconnect; a USB mismatch ends the link too.
        for (List<Object> refused : List.of(pair(deviceHandshake(false, false)), pair(deviceHandshake(true, true)))) {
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
        assertEquals(Integer.valueOf(ProtocolErrorCode.VERIFY_PROOF_FAILED.code & 0xffff), phone.authError);
        ConnectEvent end = (ConnectEvent) out.get(out.size() - 1);
        assertEquals(ProtocolErrorCode.VERIFY_PROOF_FAILED, ((ErrorDetail) end.reason).code);
        assertEquals(null, phone.sessionKey);
    }
}
