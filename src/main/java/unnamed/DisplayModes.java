package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * VITURE display modes by device code, one table for the standard/bypass transport and one for
 * Native. The mode table did not come with this build, so both are empty and every lookup answers
 * null (not known) until it is filled in.
 */
public final class DisplayModes {
    public static final Map<Integer, GlassesDisplayProfile> standard = Collections.emptyMap();
    public static final Map<Integer, GlassesDisplayProfile> nativeModes = Collections.emptyMap();
    public static final List<Integer> standardCodes = new ArrayList<>(standard.keySet());
    public static final List<Integer> nativeCodes = new ArrayList<>(nativeModes.keySet());
    public static final List<GlassesDisplayProfile> nativeProfiles = new ArrayList<>(nativeModes.values());
    /** The first standard mono 2D mode, which sessions start in; null while not known. */
    public static final GlassesDisplayProfile DEFAULT = firstMono(standard);
    /** The Native full-panel mode; null while not known. */
    public static final GlassesDisplayProfile nativeProfile = firstMono(nativeModes);

    private DisplayModes() {
    }

    public static GlassesDisplayProfile profileForCode(int code, boolean nativeTransport) {
        return (nativeTransport ? nativeModes : standard).get(code);
    }

    public static Integer codeForProfile(GlassesDisplayProfile profile, boolean nativeTransport) {
        for (Map.Entry<Integer, GlassesDisplayProfile> e : (nativeTransport ? nativeModes : standard).entrySet()) {
            if (e.getValue().equals(profile)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static GlassesDisplayProfile firstMono(Map<Integer, GlassesDisplayProfile> table) {
        for (GlassesDisplayProfile p : table.values()) {
            if (p.layout == DisplayKind.MONO_2D) {
                return p;
            }
        }
        return null;
    }
}
