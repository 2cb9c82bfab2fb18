package unnamed;

/** A report waiting in the BLE HID send queue; coalesce lets a later equal report replace it. */
public final class QueuedReport {
    public final HidReport report;
    public final byte[] data;
    public final boolean coalesce;

    public QueuedReport(HidReport report, byte[] data, boolean coalesce) {
        this.report = report;
        this.data = data;
        this.coalesce = coalesce;
    }
}
