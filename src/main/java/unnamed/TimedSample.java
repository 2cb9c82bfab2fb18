/*
 * A ContentBody whose reported length is the stored timestamp, whose type is always null and whose
 * source is the stored Buffer2.
 */
package unnamed;

public final class TimedSample extends ContentBody {

    public final long timestamp;
    public final Buffer2 payload;

    public TimedSample(long timestamp, Buffer2 payload) {
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public final long contentLength() {
        return this.timestamp;
    }

    @Override
    public final ContentType contentType() {
        return null;
    }

    @Override
    public final BodySource source() {
        return this.payload;
    }
}
