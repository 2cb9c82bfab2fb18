package unnamed;

/** Describes a serializable type: its name (label) and its elements by index. */
public interface EnumDescriptor {
    String getLabel();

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
