// Stand-in HiCar phone, audio side: its speaker requests on the device session's control link and the RTP audio it sends the car.
package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's end of the car's speaker service. On the control link (keyed with the pairing key)
 * it selects the link's encryption, asks the car to play a data session, and answers the car's
 * SETUP, taking the data port from it. On the data port it sends RTP packets, each after a
 * big-endian 2-byte length: 16-bit little-endian PCM or ADTS AAC frames.
 */
public final class HicarPhoneAudio {
    public final Cipher2 cipher;
    public final SecureRandom random = new SecureRandom();
    /** The data port the car's last SETUP named (its Transport client_port), 0 before one. */
    public int dataPort;
    public int cseq = 1;
    public int sequence;

    public HicarPhoneAudio(byte[] key) {
        cipher = new Cipher2(key);
    }

    /** The plain crypto selection that answers the car's OPTIONS on a new control link (TCP keep-alive). */
    public byte[] selectCrypto() {
        return MathUtils.frame(0, NetworkHelper.buildHeaderBlock("SET_PARAMETER * DMSDP/1.0", List.of(
                new FrameSpan("CSeq", String.valueOf(cseq++)), new FrameSpan("CryptoVer", "1"),
                new FrameSpan("CryptoSwitch", "222"), new FrameSpan("CryptoAlg", "aes128-ctr"))));
    }

    /** Asks the car's speaker to play data session id; audio is the ParaAudio text ("samplerate=48000;channelnum=2"). */
    public byte[] startSession(String id, String audio) {
        return seal("SET_PARAMETER * DMSDP/1.0", List.of(new FrameSpan("ServiceID", "speaker1"),
                new FrameSpan("DataSessionID", id), new FrameSpan("msdp_trigger_method", "OPTIONS"),
                new FrameSpan("Simple", "1"), new FrameSpan("ParaAudio", audio),
                new FrameSpan("CSeq", String.valueOf(cseq++))));
    }

    /** Ends data session id (the phone's TEARDOWN trigger). */
    public byte[] endSession(String id) {
        return seal("SET_PARAMETER * DMSDP/1.0", List.of(new FrameSpan("ServiceID", "speaker1"),
                new FrameSpan("DataSessionID", id), new FrameSpan("msdp_trigger_method", "TEARDOWN"),
                new FrameSpan("CSeq", String.valueOf(cseq++))));
    }

    /** The phone's 200 for a SETUP among the car's encrypted control frames (dataPort is taken from it), else null. */
    public byte[] answer(byte[] frame) {
        if (frame.length < 20 || (frame[0] & 0xff) != 0xab) {
            return null;
        }
        return reply(NetworkHelper.parseResponse(cipher.decrypt(3, frame.length - 3, frame)));
    }

    /** The phone's 200 for the car's message when it is a SETUP (dataPort is taken from it), else null. */
    public byte[] reply(RtspMessage2 setup) {
        if (setup == null || !"SETUP".equals(setup.getMethod())) {
            return null;
        }
        String transport = setup.getHeader("Transport");
        int at = transport.indexOf("client_port=") + 12;
        dataPort = Integer.parseInt(transport.substring(at, transport.indexOf('-', at)));
        return seal("DMSDP/1.0 200 OK", List.of(new FrameSpan("ServiceID", "speaker1"),
                new FrameSpan("DataSessionID", setup.getHeader("DataSessionID")), new FrameSpan("CSeq", setup.getHeader("CSeq"))));
    }

    /** One RTP packet (version 2, the next sequence number, source ssrc in bytes 8..11) after its 2-byte length. */
    public byte[] rtp(int payloadType, long ssrc, byte[] payload) {
        int length = 12 + payload.length;
        byte[] out = new byte[2 + length];
        out[0] = (byte) (length >>> 8);
        out[1] = (byte) length;
        out[2] = (byte) 0x80;
        out[3] = (byte) payloadType;
        out[4] = (byte) (sequence >>> 8);
        out[5] = (byte) sequence;
        int time = sequence++ * 960;
        for (int i = 0; i < 4; i++) {
            out[6 + i] = (byte) (time >>> 24 - 8 * i);
            out[10 + i] = (byte) (ssrc >>> 24 - 8 * i);
        }
        System.arraycopy(payload, 0, out, 14, payload.length);
        return out;
    }

    /** frames stereo frames of a 16-bit little-endian 440 Hz tone at 48 kHz, from frame start on. */
    public static byte[] tone(int start, int frames) {
        byte[] out = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (start + i) / 48000.0));
            for (int c = 0; c < 2; c++) {
                out[4 * i + 2 * c] = (byte) sample;
                out[4 * i + 2 * c + 1] = (byte) (sample >>> 8);
            }
        }
        return out;
    }

    /** raw as one ADTS frame: AAC LC, 48 kHz, two channels. */
    public static byte[] adts(byte[] raw) {
        int length = raw.length + 7;
        byte[] out = Arrays.copyOf(new byte[] {(byte) 0xff, (byte) 0xf1, (byte) (1 << 6 | 3 << 2),
                (byte) (2 << 6 | length >>> 11 & 3), (byte) (length >>> 3), (byte) ((length & 7) << 5 | 0x1f), (byte) 0xfc}, length);
        System.arraycopy(raw, 0, out, 7, raw.length);
        return out;
    }

    private byte[] seal(String startLine, List<FrameSpan> headers) {
        byte[] text = NetworkHelper.buildHeaderBlock(startLine, new ArrayList<>(headers));
        return MathUtils.frame(0xab, Cipher2.encrypt(cipher, random, text));
    }
}
