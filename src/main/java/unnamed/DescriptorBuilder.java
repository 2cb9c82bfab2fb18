/*
 * Collects element names and their descriptors in two parallel lists that element() appends to
 * together, so one index gives both an element's name and its descriptor; the element count is the
 * size of the names list.
 */
package unnamed;

import java.util.ArrayList;

/** A serial descriptor built element by element: its name and its named element descriptors. */
public final class DescriptorBuilder implements EnumDescriptor {
    public final String serialName;
    public final ArrayList<String> elementNames = new ArrayList<>();
    public final ArrayList<EnumDescriptor> elementDescriptors = new ArrayList<>();

    public DescriptorBuilder(String serialName) {
        this.serialName = serialName;
    }

    public static void element(DescriptorBuilder builder, String name, EnumDescriptor descriptor) {
        builder.elementNames.add(name);
        builder.elementDescriptors.add(descriptor);
    }

    @Override
    public String getLabel() {
        return serialName;
    }

    @Override
    public EnumKind getKind() {
        return EnumKind.CLASS;
    }

    @Override
    public String nameOf(int index) {
        // The index goes straight to the list, so a value outside 0..count-1 throws
        // IndexOutOfBoundsException; duplicate names are kept as separate elements.
        return elementNames.get(index);
    }

    @Override
    public EnumDescriptor entryOf(int index) {
        return elementDescriptors.get(index);
    }

    @Override
    public int getElementsCount() {
        return elementNames.size();
    }

    /** element() adds required elements only. */
    @Override
    public boolean isDefined(int index) {
        return false;
    }
}
