/*
 * Exposes the given array as a list by index, reading straight from the stored array, so its size
 * and elements follow that array.
 */
package unnamed;

/** The DeviceDescriptor constants as a list. */
public final class DeviceList extends ReadOnlyList {
    public final DeviceDescriptor[] values;

    public DeviceList(DeviceDescriptor[] values) {
        this.values = values;
    }

    @Override
    public int getSize() {
        return values.length;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }
}
