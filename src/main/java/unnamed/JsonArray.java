package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A JSON array. */
public final class JsonArray extends ObjectHolder {
    public final ArrayList<ObjectHolder> items;

    public JsonArray(List<ObjectHolder> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items.get(i));
        }
        return sb.append(']').toString();
    }
}
