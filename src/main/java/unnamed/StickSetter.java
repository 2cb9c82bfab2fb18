/*
 * Writes one stick's axes into a shared report and sends it, with mode choosing which stick.
 */
package unnamed;

public final class StickSetter {
    public final int mode;
    public final StickTarget target;

    public StickSetter(StickTarget target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // Scales normalized axis values to signed 16-bit report values.
    public final void setStick(float x, float y) {
        int mode = this.mode;
        StickTarget target = this.target;
        // Mode 0 fills the second stick, any other mode the first; the other stick's fields are
        // not touched before sending.
        switch (mode) {
            case 0:
                {
                    StickReport report = target.report;
                    // The float product is truncated toward zero: x = 0.5 gives 16383, and x = -1
                    // gives -32766.
                    report.secondStickX = (short) (int) (x * 32766.0F);
                    report.secondStickY = (short) (int) (y * 32766.0F);
                    target.sendReport();
                    return;
                }
            default:
                {
                    StickReport report = target.report;
                    report.firstStickX = (short) (int) (x * 32766.0F);
                    report.firstStickY = (short) (int) (y * 32766.0F);
                    target.sendReport();
                    return;
                }
        }
    }
}
