/*
 * Immutable value object of model id, name and hardware kind, compared and hashed on all three
 * fields.
 */
package unnamed;

public final class DeviceIdentity {
    public final String modelId;
    public final String name;
    public final int hardwareKind;

    public DeviceIdentity(int hardwareKind, String modelId, String name) {
        this.modelId = modelId;
        this.name = name;
        this.hardwareKind = hardwareKind;
    }

    /**
     * modelId and name must be non-null on this side, because both are dereferenced; a null or
     * other-typed argument gives false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DeviceIdentity) {
                DeviceIdentity deviceIdentity = (DeviceIdentity) obj;
                if (modelId.equals(deviceIdentity.modelId) && name.equals(deviceIdentity.name) && hardwareKind == deviceIdentity.hardwareKind) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Adds hardwareKind to the combineHash result over name and 31 times modelId's hash, so the
     * same three fields feed equals and hashCode.
     */
    @Override
    public final int hashCode() {
        return hardwareKind + ArrayHashUtils.combineHash(name, modelId.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return ArrayHashUtils.appendAndClose(StringBuilders.of("DeviceIdentity(modelId=", modelId,
                ", name=", name, ", hardwareKind="), hardwareKind, ")");
    }
}
