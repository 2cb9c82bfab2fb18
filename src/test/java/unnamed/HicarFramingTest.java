package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/** HiCar framing rules: audio frame headers, touch viewport, speaker replies. */
public final class HicarFramingTest {
    @Test
    public void audioFrameHeadersGiveBodyLengthOrAskForMore() {
        FrameParser twoBytes = FrameParser.parsers[0];
        FrameParser interleaved = FrameParser.parsers[2];
        byte[] data = {0x00, 0x20, 1, 2};
        assertEquals(0x20, twoBytes.findFrame(0, 4, data));
        assertEquals(-1, twoBytes.findFrame(0, 1, data));
        // A length shorter than an RTCP header cannot be a frame.
        assertEquals(-2, twoBytes.findFrame(0, 2, new byte[] {0, 3}));
        assertEquals(300, interleaved.findFrame(0, 4, new byte[] {'$', 0, 0x01, 0x2c}));
        assertEquals(-2, interleaved.findFrame(0, 4, new byte[] {'#', 0, 0x01, 0x2c}));
    }

    @Test
    public void viewportKeepsThePhonesAspectInsideTheView() {
        ViewportSpec viewport = new ViewportSpec(1920, 1080, 1280, 960);
        assertEquals(1440, viewport.width);
        assertEquals(1080, viewport.height);
        assertEquals(240, viewport.left);
        assertEquals(0, viewport.top);
        assertTrue(viewport.equals(new ViewportSpec(1920, 1080, 1280, 960)));
    }

    @Test
    public void speakerRepliesCarryStatusAndHeaders() {
        ArrayList headers = new ArrayList();
        headers.add(new FrameSpan("CSeq", "12"));
        RtspMessage2 reply = new RtspMessage2("DMSDP/1.0 200 OK", headers, new byte[0]);
        assertEquals(Integer.valueOf(200), reply.getStatusCode());
        assertEquals("12", reply.getHeader("cseq"));
        assertNull(new RtspMessage2("SET_PARAMETER * DMSDP/1.0", headers, new byte[0]).getStatusCode());
    }
}
