/*
 * Flat list of alternating keys and values. build copies the list into a String array for Headers,
 * and removeKey drops whole pairs by key.
 */
package unnamed;

import java.util.ArrayList;

public final class KeyValueList {
    public final ArrayList items;

    public KeyValueList(int kind) {
        // Kinds 1 and 2 start with room for 4 items; any other kind starts with room for 20.
        switch (kind) {
            case 1:
                this.items = new ArrayList(4);
                return;
            case 2:
                this.items = new ArrayList(4);
                return;
            default:
                this.items = new ArrayList(20);
                return;
        }
    }

    public Headers build() {
        ArrayList arrayList = this.items;
        String[] strings = new String[0];
        String[] copyOf = (String[]) arrayList.toArray(strings);
        return new Headers(copyOf);
    }

    public void addFilter(DisplayState dispatchFilter) {
        dispatchFilter.getClass();
        this.items.add(new WrappedDisplayState(dispatchFilter));
    }

    public void removeKey(String key) {
        int i = 0;
        while (true) {
            ArrayList arrayList = this.items;
            if (i < arrayList.size()) {
                // Case-insensitive match on even indices. Both key and value are removed and i
                // stays in place, so [a,1,A,2,b,3] with key a becomes [b,3].
                if (key.equalsIgnoreCase((String) arrayList.get(i))) {
                    arrayList.remove(i);
                    arrayList.remove(i);
                    i -= 2;
                }
                i += 2;
            } else {
                return;
            }
        }
    }
}
