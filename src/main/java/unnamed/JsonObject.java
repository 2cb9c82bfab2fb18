/*
 * Holds a JSON object as a key-to-value map that keeps insertion order, and writes it back as JSON
 * text with each key quoted through JsonCodec and each value written by its own toString.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A JSON object; keys keep their order. */
public final class JsonObject extends ObjectHolder {
    public final LinkedHashMap<String, ObjectHolder> entries;

    public JsonObject(Map<String, ObjectHolder> entries) {
        this.entries = new LinkedHashMap<>(entries);
    }

    /** The value of key, or null when absent. */
    public Object get(Object key) {
        return entries.get(key);
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, ObjectHolder> entry : entries.entrySet()) {
            // The builder holds only "{" until the first entry is added, so a comma goes before
            // every entry but the first.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(JsonCodec.quote(entry.getKey())).append(':').append(entry.getValue());
        }
        return sb.append('}').toString();
    }
}
