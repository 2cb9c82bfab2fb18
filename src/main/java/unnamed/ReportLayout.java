package unnamed;

import java.util.List;

/**
 * The touch part of one input report: its id (0 when the device uses none), its length in bytes
 * after the id, the contact count field (0 bits when absent) and the fingers it carries.
 */
public final class ReportLayout {
    public final int reportId;
    public final int headerSize;
    public final BitField count;
    public final List<TouchField> fields;

    public ReportLayout(int reportId, int headerSize, BitField count, List<TouchField> fields) {
        this.reportId = reportId;
        this.headerSize = headerSize;
        this.count = count;
        this.fields = fields;
    }
}
