/*
 * Gates a lookup on two conditions: the input is passed to the fallback transform only while the
 * host connection is open and the map holds the configured key. Otherwise it returns a shared
 * empty list.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class ConditionalMapLookup implements Transform {
    public final ConnectionState host;
    public final Map map;
    public final int key;
    public final Transform fallback;

    public ConditionalMapLookup(ConnectionState asyncService, Map map, int sourceInfo, Transform fallback) {
        this.host = asyncService;
        this.map = map;
        this.key = sourceInfo;
        this.fallback = fallback;
    }

    @Override
    public final Object apply(Object obj) {
        // The input must be a Long; getClass() makes a null input fail right away.
        Long l = (Long)obj;
        l.getClass();
        // The int key is boxed to Integer for containsKey, so it only matches Integer map keys.
        if (!host.closed.get() && map.containsKey(key)) {
            return (List)fallback.apply(l);
        }
        return EmptyCollections.EMPTY;
    }
}
