/*
 * A String map backed directly by a HashSet of entries. entrySet hands out that set itself, so
 * AbstractMap's lookups scan it and writes to it change the map. clone and toString both work from
 * the entry values.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class StringSetMap extends AbstractMap<String, String> implements Cloneable {
    public final String name;
    public final HashSet entries;

    public StringSetMap(String name) {
        this.name = name;
        this.entries = new HashSet<>();
    }

    @Override
    public final Object clone() {
        StringSetMap copy = new StringSetMap(name);
        for (Object item : entries) {
            String value = (String) ((Map.Entry) item).getValue();
            // Rebuilds each entry from its value alone. Null values are dropped, and a value whose
            // lowercase form is already a key of the copy is skipped.
            if (value != null && !copy.containsKey(value.toLowerCase())) {
                copy.entries.add(new CaseInsensitiveEntry(value));
            }
        }
        return copy;
    }

    @Override
    public final Set<Entry<String, String>> entrySet() {
        return entries;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(200);
        if (isEmpty()) {
            sb.append("empty");
        } else {
            for (String value : values()) {
                sb.append(value).append(", ");
            }
            // Removes the trailing ", ", so values a and b give "a, b" in HashSet iteration order.
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }
}
