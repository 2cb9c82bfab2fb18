/*
 * Wraps a peer Bluetooth address string whose text form shows only its length, never its
 * characters.
 */
package unnamed;

/**
 * 对端蓝牙地址。
 */
public final class PeerBluetoothAddress extends AbstractAddress {
    public final String address;

    public PeerBluetoothAddress(String addr) {
        this.address = addr;
    }

    // 只打印地址长度，不打印内容。
    @Override
    public final String toString() {
        return "PeerBluetoothAddress(" + this.address.length() + " 字符，内容不显示)";
    }
}
