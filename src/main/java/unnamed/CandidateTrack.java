package unnamed;

import java.util.ArrayList;

/**
 * One framing guess of the audio splitter (a parser, with or without decrypting each frame). It
 * walks the buffered bytes from its own offset; failure says why the guess is wrong, and enough
 * matched frames lock it.
 */
public final class CandidateTrack {
    /** Frames that must parse before a guess is taken. */
    public static final int FRAMES_TO_LOCK = 8;

    public final RtpAudioSplitter owner;
    public final FrameParser parser;
    public final boolean decrypting;
    /** RTP packets by source: one TimedBuffer per route seen. */
    public final ArrayList routes = new ArrayList();
    /** Every RTP frame matched, as (body start from head, body length). */
    public final ArrayList frames = new ArrayList();
    public String failure;
    public int offset;
    public int skipCount;
    public int matchedCount;

    public CandidateTrack(RtpAudioSplitter owner, FrameParser parser, boolean decrypting) {
        this.owner = owner;
        this.parser = parser;
        this.decrypting = decrypting;
    }

    public final boolean isExhausted() {
        return failure == null && frames.size() >= FRAMES_TO_LOCK;
    }

    /** The route with the most packets, the one the payload is judged by. */
    public final TimedBuffer route() {
        TimedBuffer best = null;
        for (Object item : routes) {
            TimedBuffer buffer = (TimedBuffer) item;
            if (best == null || buffer.items.size() > best.items.size()) {
                best = buffer;
            }
        }
        return best != null ? best : new TimedBuffer(0L, 0, 0);
    }

    public final String describe() {
        return decrypting ? parser.name + "，帧再解一层" : parser.name;
    }

}
