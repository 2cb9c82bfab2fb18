package unnamed;

import java.util.ArrayList;

/** Collects what one call into a sans-IO session produces (replies, events, markers) for the caller. */
public final class ResponseSink {
    public final ArrayList events = new ArrayList();
}
