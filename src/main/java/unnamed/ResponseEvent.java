/*
 * Carries the phone's reply to a SETUP as a session event: the session it came on, the reply text,
 * its headers and the time it took, which toString prints in milliseconds.
 */
package unnamed;

/** The phone's reply to a SETUP. */
public final class ResponseEvent extends ECFieldPoint {
    public final WordBasedMac session;
    public final String text;
    public final java.util.ArrayList headers;
    public final long elapsed;

    public ResponseEvent(WordBasedMac session, String text, java.util.ArrayList headers, long elapsed) {
        super(12);
        this.session = session;
        this.text = text;
        this.headers = headers;
        this.elapsed = elapsed;
    }

    @Override
    public String toString() {
        return "SETUP 应答（" + elapsed + "ms）：" + text;
    }
}
