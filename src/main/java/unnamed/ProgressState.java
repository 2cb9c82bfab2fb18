package unnamed;

/** One output of an auth step: a reply to send, the session key, or the end with a reason. */
public abstract class ProgressState {
}
