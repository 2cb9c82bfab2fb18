/*
 * Event carrying whether a finished Bluetooth handshake produced an encrypted link; toString
 * labels the flag in Chinese.
 */
package unnamed;

public final class BluetoothHandshakeCompleted extends Event {
    public final boolean encrypted;

    public BluetoothHandshakeCompleted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public final String toString() {
        return "BluetoothHandshakeCompleted(加密=" + this.encrypted + ")";
    }
}
