package unnamed;

/** The holder SessionHolder kind 3 (and the default kinds) keep as primary; nothing reads into it yet. */
public final class StateStore {
}
