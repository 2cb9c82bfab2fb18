/*
 * Child threads inherit a HashMap copy of the parent's map, so later edits stay per thread; null
 * stays null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class InheritableMapThreadLocal extends InheritableThreadLocal {
    @Override // java.lang.ThreadLocal
    public final Object childValue(Object obj) {
        Map map = (Map) obj;
        if (map == null) {
            return null;
        }
        return new HashMap(map);
    }
}
