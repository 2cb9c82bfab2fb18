/*
 * Map helpers that pick a hash-map capacity from an expected entry count and build
 * insertion-ordered maps from pairs. Zero entries give Collections.emptyMap and one entry (in
 * toMap and copyMap) a singletonMap, both immutable; larger inputs give a new, mutable
 * LinkedHashMap. getValue throws when a key is absent but returns null when the key maps to null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapUtils extends MathUtils {
    public static Object getValue(Map<?, ?> m, Object key) {
        m.getClass();
        Object e = m.get(key);
        // containsKey runs only when get returns null, telling a missing key apart from a key
        // stored with null.
        if (e == null && !m.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return e;
    }

    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        } else {
            // Below 3 the result is one more than expected; otherwise expected/0.75 + 1 is
            // truncated, for example 12 gives 17, so a map at default load factor 0.75 does not
            // resize before holding them.
            if (expectedSize < 3) {
                return expectedSize + 1;
            }
            if (expectedSize < 1073741824) {
                float f = expectedSize / 0.75f + 1.0f;
                return (int) f;
            }
            // Counts of 2^30 and above are capped at Integer.MAX_VALUE.
            return Integer.MAX_VALUE;
        }
    }

    public static Map mapOf(FrameSpan... pairs) {
        if (pairs.length > 0) {
            Map<Object, Object> map = new LinkedHashMap<>(mapCapacity(pairs.length));
            // With duplicate keys the later pair's value wins and the key keeps its first
            // insertion position.
            for (FrameSpan fairPair : pairs) {
                map.put(fairPair.first, fairPair.second);
            }
            return map;
        }
        return Collections.emptyMap();
    }

    public static Map toMap(ArrayList<FrameSpan> pairs) {
        switch (pairs.size()) {
            case 0:
                return Collections.emptyMap();
            case 1:
                FrameSpan single = pairs.get(0);
                single.getClass();
                Map<Object, Object> map = Collections.singletonMap(single.first, single.second);
                map.getClass();
                return map;
            default:
                Map<Object, Object> map2 = new LinkedHashMap<>(mapCapacity(pairs.size()));
                for (FrameSpan pair : pairs) {
                    map2.put(pair.first, pair.second);
                }
                return map2;
        }
    }

    public static Map copyMap(Map m) {
        m.getClass();
        int size = m.size();
        switch (size) {
            case 0:
                return Collections.emptyMap();
            case 1:
                Map.Entry entry = (Map.Entry) m.entrySet().iterator().next();
                Map<Object, Object> map = Collections.singletonMap(entry.getKey(), entry.getValue());
                map.getClass();
                return map;
            default:
                return new LinkedHashMap<>(m);
        }
    }
}
