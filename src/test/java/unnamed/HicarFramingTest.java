package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

/** HiCar audio and the framing rules it rests on; touch viewport, speaker replies. */
@RunWith(RobolectricTestRunner.class)
public final class HicarFramingTest {
    private static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    private static final String PHONE = "192.168.49.2";

    /**
     * Over the device session the phone selects the control link's encryption and asks the car's
     * speaker for a data session: the car opens its audio port and sends SETUP, the phone answers,
     * connects and sends RTP. A PCM session reaches an AudioTrack as the bytes sent; a second
     * session replaces it and its ADTS frames reach the AAC decoder's input.
     */
    @Test
    public void phonePcmAndAacReachTheirPlayers() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        List<byte[]> decoderInput = new ArrayList<>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoderInput.add(unit);
        }));
        SpeakerSink speaker = new SpeakerSink();
        ReceiverSession car = deviceSession(speaker);
        HicarPhoneAudio phone = new HicarPhoneAudio(KEY);
        int control = car.controlDataChannel.id;
        toCar(car, control, phone.selectCrypto());

        Channel5 audio = playSession(car, phone, "1");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int i = 0; i < 12; i++) {
            byte[] pcm = HicarPhoneAudio.tone(i * 480, 480);
            sent.write(pcm);
            toCar(car, audio.pair.id, phone.rtp(96, 0x1001, pcm));
        }
        shadowOf(speaker.thread.getLooper()).idle();
        assertArrayEquals(sent.toByteArray(), played.toByteArray());

        Channel5 second = playSession(car, phone, "2");
        assertTrue(audio.state == ChannelState2.CLOSED && second != audio);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            byte[] frame = HicarPhoneAudio.adts(("aac frame " + i).getBytes(StandardCharsets.US_ASCII));
            frames.add(frame);
            toCar(car, second.pair.id, phone.rtp(97, 0x2002, frame));
        }
        shadowOf(speaker.thread.getLooper()).idle();
        assertEquals(frames.size(), decoderInput.size());
        for (int i = 0; i < frames.size(); i++) {
            assertArrayEquals(frames.get(i), decoderInput.get(i));
        }
        // The replaced session's player was closed; only the new session's remains.
        assertEquals(1, speaker.pendingFrames.size());
        assertEquals("2", ((SpeakerKey) speaker.pendingFrames.keySet().iterator().next()).sessionId);
        speaker.close();
    }

    /**
     * A phone that tears its first data session down without answering the TCP SETUP is taken to
     * refuse TCP: the car closes that port and opens its next data session's port over UDP.
     */
    @Test
    public void aPhoneThatIgnoresTheTcpSetupGetsUdpAudio() throws Exception {
        SpeakerSink sink = new SpeakerSink();
        ReceiverSession car = deviceSession(sink);
        HicarPhoneAudio phone = new HicarPhoneAudio(KEY);
        int control = car.controlDataChannel.id;
        toCar(car, control, phone.selectCrypto());
        toCar(car, control, phone.startSession("1", "samplerate=48000;channelnum=2"));
        Channel5 tcp = car.audioChannel;
        assertEquals(TransportType.LISTENER, tcp.transport);
        car.onChannelOpened(0, tcp.id, car.audioPort);
        toCar(car, control, phone.endSession("1"));
        assertEquals(ChannelState2.CLOSED, tcp.state);
        List out = toCar(car, control, phone.startSession("2", "samplerate=48000;channelnum=2"));
        assertEquals(TransportType.UDP, car.audioChannel.transport);
        assertTrue(out.stream().anyMatch(BindUdpCommand.class::isInstance));
        sink.close();
    }

    /** The phone asks for data session id; the car opens its audio port, the phone answers its SETUP and connects. */
    private static Channel5 playSession(ReceiverSession car, HicarPhoneAudio phone, String id) {
        toCar(car, car.controlDataChannel.id, phone.startSession(id, "samplerate=48000;channelnum=2;format=16"));
        Channel5 audio = car.audioChannel;
        assertNotNull(audio);
        byte[] reply = null;
        for (Object command : car.onChannelOpened(0, audio.id, car.audioPort)) {
            if (command instanceof WriteCommand && ((WriteCommand) command).streamId == car.controlDataChannel.id) {
                reply = phone.answer(((WriteCommand) command).data);
            }
        }
        assertNotNull("the car's SETUP", reply);
        assertEquals(car.audioPort, phone.dataPort);
        toCar(car, car.controlDataChannel.id, reply);
        car.onConnectionAccepted(0, PHONE, audio.pair.id);
        return audio;
    }

    /**
     * A Wi-Fi session after pairing, as WirelessSession builds it, whose device session the phone
     * has connected and greeted; the car's control listener is open and the phone connected to it.
     */
    private static ReceiverSession deviceSession(SpeakerSink speaker) {
        NearbyKeyMaterial keys = new NearbyKeyMaterial(0, KEY, KEY, KEY);
        ChannelConfig config = new ChannelConfig(new SessionHolder(new HostIdentity(), keys, new AuthConfig2()),
                "12:34:56:78:9A:BC", new PixelScaler(2.0, 1920, 1080, 60, 320),
                ECFieldPoint.fromFile(new File("no-such-trust-store")), new AudioOutputConfig());
        ReceiverConfig appConfig = config.createSession(false, "192.168.49.1");
        ReceiverSession car = new ReceiverSession(appConfig, null, new CryptoContext(26, appConfig,
                new SessionFactory(appConfig, new CryptoContext(config, speaker), "123456")),
                new AuthParams("192.168.49.1", "tag", KEY.clone()), new IdAllocator());
        car.requestDeviceSession(new SocketRequest(new SocketOpenRequest(1, 20, 1, 1, new byte[] {'d'}, new byte[16])),
                new KeyValueList(1));
        car.onConnectionAccepted(0, PHONE, car.deviceSessionChannel.id);
        toCar(car, car.deviceSessionChannel.id, MathUtils.encodeSessionStatus(0));
        assertNotNull("the control listener", car.controlChannel);
        car.onChannelOpened(0, car.controlChannel.id, 41000);
        car.onConnectionAccepted(0, PHONE, car.controlDataChannel.id);
        return car;
    }

    private static List toCar(ReceiverSession car, int channel, byte[] bytes) {
        List out = car.onDataReceived(0, channel, bytes, bytes.length);
        assertTrue(out.toString(), !car.closed);
        return out;
    }

    /**
     * The splitter tries every framing on the same bytes and locks on the one whose frames read as
     * RTP (a leading non-RTP frame skipped, RTCP matched but not played); then each source is its
     * own route, a skipped sequence number is only counted, a 12-byte head with a little-endian
     * route number at the tail routes by that number, and past 16 routes packets still play unrouted.
     */
    @Test
    public void splitterLocksOnTheFramingAndRoutesPacketsBySource() throws Exception {
        SpeakerSink sink = new SpeakerSink();
        RtpAudioSplitter splitter = splitter(sink, AudioCodec.AAC);
        HicarPhoneAudio phone = new HicarPhoneAudio(KEY);
        byte[] payload = new byte[40];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(new byte[] {'$', 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        for (int i = 0; i < 8; i++) {
            stream.write(interleaved(phone.rtp(97, 0x1001, payload)));
        }
        stream.write(java.util.Arrays.copyOf(new byte[] {'$', 1, 0, 28, (byte) 0x80, (byte) 200, 0, 6}, 32));
        byte[] bytes = stream.toByteArray();
        splitter.feed(50, bytes);
        splitter.feed(bytes.length - 50, java.util.Arrays.copyOfRange(bytes, 50, bytes.length));
        assertEquals(DetectState.STREAMING, splitter.state);
        assertEquals(FrameParser.parsers.get(2), splitter.currentTrack.parser);
        assertEquals(8, splitter.packetCount);
        assertEquals(1, splitter.silentPacketCount);

        phone.sequence++;
        feed(splitter, interleaved(phone.rtp(97, 0x1001, payload)));
        assertEquals(1, splitter.seqJumpCount);
        byte[] routed = new byte[32];
        routed[1] = 1;
        routed[2] = 1;
        routed[3] = 1;
        routed[11] = 16;
        routed[28] = 3;
        feed(splitter, interleaved(phone.rtp(97, 0x1001, routed)));
        assertTrue(splitter.routes.containsKey(1003L));
        for (int source = 0; source < 20; source++) {
            feed(splitter, interleaved(phone.rtp(97, 0x3100 + source, payload)));
        }
        assertEquals(16, splitter.routes.size());
        assertEquals(6, splitter.droppedRoutes);
        assertEquals(30, splitter.packetCount);
        sink.close();
    }

    /** PCM the phone sends big-endian plays in the track's order once the splitter has judged the order (4096 samples). */
    @Test
    public void bigEndianPcmIsSwappedOnceItsOrderIsKnown() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        SpeakerSink sink = new SpeakerSink();
        RtpAudioSplitter splitter = splitter(sink, AudioCodec.PCM);
        HicarPhoneAudio phone = new HicarPhoneAudio(KEY);
        ByteArrayOutputStream judged = new ByteArrayOutputStream();
        for (int i = 0; i < 12; i++) {
            byte[] little = HicarPhoneAudio.tone(i * 480, 480);
            byte[] big = new byte[little.length];
            for (int b = 0; b < big.length; b++) {
                big[b] = little[b ^ 1];
            }
            feed(splitter, phone.rtp(96, 0x1001, big));
            if (i >= 4) {
                judged.write(little);
            }
        }
        shadowOf(sink.thread.getLooper()).idle();
        assertEquals(ByteOrder2.BIG_ENDIAN, splitter.byteOrderDetector.state);
        byte[] all = played.toByteArray();
        assertEquals(12 * 1920, all.length);
        assertArrayEquals(judged.toByteArray(), java.util.Arrays.copyOfRange(all, 4 * 1920, all.length));
        sink.close();
    }

    /** PCM whose RTP payloads the phone sealed with the session key (IV first) plays as the phone's samples. */
    @Test
    public void sealedPayloadsAreOpenedWithTheSessionKey() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        SpeakerSink sink = new SpeakerSink();
        RtpAudioSplitter splitter = splitter(sink, AudioCodec.AAC);
        HicarPhoneAudio phone = new HicarPhoneAudio(KEY);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            byte[] pcm = HicarPhoneAudio.tone(i * 480, 480);
            sent.write(pcm);
            feed(splitter, phone.rtp(96, 0x1001, Cipher2.encrypt(phone.cipher, phone.random, pcm)));
        }
        shadowOf(sink.thread.getLooper()).idle();
        assertTrue(splitter.encrypted);
        assertArrayEquals(sent.toByteArray(), played.toByteArray());
        sink.close();
    }

    /** The splitter of a data session (PCM or AAC asked for, 48 kHz stereo) playing into sink. */
    private static RtpAudioSplitter splitter(SpeakerSink sink, AudioCodec codec) {
        SpeakerSessionManager speaker = new SpeakerSessionManager(new AudioOutputConfig(), new Cipher2(KEY), sink, null,
                new CallbackAdapter());
        return new StreamUnpacker(speaker, new TrackState(new WordBasedMac("1", 48000, 2, 16, codec, PeerMatcher.TCP, ""))).unpacker;
    }

    private static void feed(RtpAudioSplitter splitter, byte[] bytes) {
        splitter.feed(bytes.length, bytes);
    }

    /** A 2-byte-length frame as an interleaved one on channel 0. */
    private static byte[] interleaved(byte[] framed) {
        byte[] out = new byte[framed.length + 2];
        out[0] = '$';
        System.arraycopy(framed, 0, out, 2, framed.length);
        return out;
    }

    @Test
    public void audioFrameHeadersGiveBodyLengthOrAskForMore() {
        FrameParser twoBytes = (FrameParser) FrameParser.parsers.get(0);
        FrameParser interleaved = (FrameParser) FrameParser.parsers.get(2);
        byte[] data = {0x00, 0x20, 1, 2};
        assertEquals(0x20, twoBytes.findFrame(0, 4, data));
        assertEquals(-1, twoBytes.findFrame(0, 1, data));
        // A length shorter than an RTCP header cannot be a frame.
        assertEquals(-2, twoBytes.findFrame(0, 2, new byte[] {0, 3}));
        assertEquals(300, interleaved.findFrame(0, 4, new byte[] {'$', 0, 0x01, 0x2c}));
        assertEquals(-2, interleaved.findFrame(0, 4, new byte[] {'#', 0, 0x01, 0x2c}));
    }
}
