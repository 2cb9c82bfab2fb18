package unnamed;

import java.util.Collections;
import java.util.List;

/** Describes a serializable type: its name (label) and its elements by index. */
public interface EnumDescriptor {
    String getLabel();

    EnumKind getKind();

    /** The annotations on the element at index; none unless a descriptor records them. */
    default List<Object> getElementAnnotations(int index) {
        return Collections.emptyList();
    }

    String nameOf(int index);

    EnumDescriptor entryOf(int index);

    int getElementsCount();

    /** Whether the element at index may be left out of the input. */
    boolean isDefined(int index);

    /** Whether this type takes null; most do not. */
    default boolean finish() {
        return false;
    }
}
