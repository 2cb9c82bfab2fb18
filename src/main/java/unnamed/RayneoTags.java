package unnamed;

import java.util.List;

/**
 * The RayNeo Air display profiles, named as the native layout query reports them: full
 * side-by-side is 3840 wide, the others 1920, all 1080 high at 60 Hz.
 */
public final class RayneoTags {
    public static final List tags = List.of(
            new GlassesDisplayProfile("rayneo_air_mono_2d_60", 1920, 1080, 60, DisplayKind.MONO_2D, null, 224),
            new GlassesDisplayProfile("rayneo_air_full_sbs_3d_60", 3840, 1080, 60, DisplayKind.FULL_SBS_3D, null, 224),
            new GlassesDisplayProfile("rayneo_air_half_sbs_3d_60", 1920, 1080, 60, DisplayKind.HALF_SBS_3D, null, 224));

    private RayneoTags() {
    }
}
