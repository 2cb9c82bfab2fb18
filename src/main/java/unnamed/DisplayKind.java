package unnamed;

/** How a glasses display mode lays out the picture. */
public enum DisplayKind {
    MONO_2D,
    FULL_SBS_3D,
    HALF_SBS_3D
}
