package unnamed;

import java.util.Map;

/** Registration helpers for shared maps. */
public final class ThreadRegistry {
    private ThreadRegistry() {
    }

    /** Puts value under key unless key already has one; the first registration wins. */
    public static Object register(Map map, Object key, Object value) {
        return map.putIfAbsent(key, value);
    }
}
