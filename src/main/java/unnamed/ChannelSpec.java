package unnamed;

/** A socket action that opens a channel; its bound port is reported back to the session. */
public abstract class ChannelSpec extends Event {
}
