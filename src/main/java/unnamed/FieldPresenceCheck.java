/*
 * Answers, as a boxed Boolean, whether one piece of a VitureV2Device's state is present, with kind
 * choosing which piece.
 */
package unnamed;

public final class FieldPresenceCheck implements ValueSupplier {

    public final int kind;
    public final VitureV2Device device;

    public FieldPresenceCheck(VitureV2Device vitureV2Device, int i) {
        this.kind = i;
        this.device = vitureV2Device;
    }

    @Override
    public final Object isPresent() {
        // Kind 0 checks byteValues for key 8515 and kinds 1 to 4 check reply or status fields; any
        // other kind, negative ones included, checks nativeModeStatus.
        switch (this.kind) {
            case 0:
                return this.device.byteValues.containsKey(8515);
            case 1:
                return this.device.nativeModeReply != null;
            case 2:
                return this.device.imuStatus != null;
            case 3:
                return this.device.displayStatus != null;
            case 4:
                return this.device.displayReply != null;
            default:
                return this.device.nativeModeStatus != null;
        }
    }
}
