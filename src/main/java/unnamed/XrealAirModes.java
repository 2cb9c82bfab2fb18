/*
 * Builds a fixed table of eight display-mode entries when the class loads, together with a list of
 * each entry's profile in the same order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class XrealAirModes {
    public static final List modes;
    public static final ArrayList modeNames;

    static {
        // Arrays.asList returns a fixed-size list, so modes cannot grow or shrink. The third
        // argument is 3840 for every FULL_SBS_3D entry and 1920 for the rest.
        modes = java.util.Arrays.asList(new XrealMcuDisplayProfileEntry[]{
                AirModeFactory.create("xreal_air_mode_", 1, 1920, 60, DisplayKind.MONO_2D),
                AirModeFactory.create("xreal_air_mode_", 3, 3840, 60, DisplayKind.FULL_SBS_3D),
                AirModeFactory.create("xreal_air_mode_", 4, 3840, 72, DisplayKind.FULL_SBS_3D),
                AirModeFactory.create("xreal_air_mode_", 5, 1920, 72, DisplayKind.MONO_2D),
                AirModeFactory.create("xreal_air_mode_", 8, 1920, 60, DisplayKind.HALF_SBS_3D),
                AirModeFactory.create("xreal_air_mode_", 9, 3840, 90, DisplayKind.FULL_SBS_3D),
                AirModeFactory.create("xreal_air_mode_", 10, 1920, 90, DisplayKind.MONO_2D),
                AirModeFactory.create("xreal_air_mode_", 11, 1920, 120, DisplayKind.MONO_2D)
        });

        ArrayList profiles = new ArrayList<>(modes.size());
        Iterator iterator = modes.iterator();

        while (iterator.hasNext()) {
            XrealMcuDisplayProfileEntry it = (XrealMcuDisplayProfileEntry) iterator.next();
            profiles.add(it.profile);
        }
        // modeNames holds each entry's profile field at the same index as that entry in modes.
        modeNames = profiles;
    }
}
