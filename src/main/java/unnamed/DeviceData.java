/*
 * Event holding a module id, a type code and a byte payload; its toString reports the payload
 * size, not its bytes.
 */
package unnamed;

public final class DeviceData extends HicarEvent {
    public final long moduleId;
    public final int type;
    public final byte[] data;

    public DeviceData(long moduleId, int type, byte[] data) {
        // Rejects a null payload with a NullPointerException.
        data.getClass();
        this.moduleId = moduleId;
        this.type = type;
        this.data = data;
    }

    @Override
    public final String toString() {
        int length = this.data.length;
        StringBuilder sb = new StringBuilder("DeviceData(module=");
        sb.append(this.moduleId);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", size=");
        sb.append(length);
        sb.append(")");
        return sb.toString();
    }
}
