package unnamed;

/** Describes a serializable type: its name (label) and its elements by index. */
public interface EnumDescriptor {
    String getLabel();

    String nameOf(int index);

    EnumDescriptor entryOf(int index);

    int getElementsCount();
}
