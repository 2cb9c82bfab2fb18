/*
 * Carries an audio route's session, source number, route key, high half and codec entry. toString
 * writes a log line from the source and entry only.
 */
package unnamed;

/** An audio route was first seen or changed what it carries. */
public final class CodecChangedEvent extends ECFieldPoint {
    public final WordBasedMac session;
    public final long source;
    public final String routeKey;
    public final int high;
    public final CodecEntry entry;

    public CodecChangedEvent(WordBasedMac session, long source, String routeKey, int high, CodecEntry entry) {
        // Passes 5 to the ECFieldPoint constructor; CodecSelectedEvent passes 6.
        super(5);
        this.session = session;
        this.source = source;
        this.routeKey = routeKey;
        this.high = high;
        this.entry = entry;
    }

    @Override
    public String toString() {
        return "音频分路：源 " + source + " → " + entry;
    }
}
