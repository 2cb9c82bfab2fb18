package unnamed;

/** Static companion of MiracastScreenMirror; it holds no state. */
public final class MirrorCompanion {
}
