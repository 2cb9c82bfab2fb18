/*
 * Holds a string name and a byte array as a BlobProvider that returns itself from asBlob. Its
 * entries are always an unmodifiable empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImmutableBlob implements BlobProvider {
    public static final List EMPTY = Collections.unmodifiableList(new ArrayList<>());
    public final String name;
    public final List entries;
    public final byte[] data;

    public ImmutableBlob(String name, byte[] data) {
        this.name = name;
        this.entries = Collections.unmodifiableList(EMPTY);
        this.data = data;
    }

    @Override
    public final ImmutableBlob asBlob() {
        return this;
    }
}
