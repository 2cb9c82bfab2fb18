/*
 * Hicar event that carries a BluetoothAddressStore reason and prints it in toString.
 */
package unnamed;

public final class Ended extends HicarEvent {
    public final BluetoothAddressStore reason;

    public Ended(BluetoothAddressStore reason) {
        this.reason = reason;
    }

    @Override
    public final String toString() {
        return "Ended(" + this.reason + ")";
    }

}
