package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapOps {
    private MapOps() {
    }

    /** The value under key, which must be there. */
    public static <K, V> V getValue(Map<K, ? extends V> map, K key) {
        V value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    /** A copy that later changes to map do not reach. */
    public static <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> map) {
        return new LinkedHashMap<>(map);
    }
}
