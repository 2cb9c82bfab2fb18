/*
 * List descriptor over a given element descriptor that reports the Kotlin ArrayList serial name.
 */
package unnamed;

public final class ArrayListType extends ListDescriptor {
    public ArrayListType(EnumDescriptor enumDescriptor) {
        super(enumDescriptor);
    }

    @Override
    public final String getSerialName() {
        return "kotlin.collections.ArrayList";
    }

}
