/*
 * Parses HID touch input reports into normalized touch points using a list of report layouts.
 * State is kept across calls, because one touch frame can span several reports: the first carries
 * a contact count and later ones continue filling slots. Points gather in pointsById until the
 * announced count is reached, and only then is a list returned, so reports must be passed in
 * arrival order.
 */
package com.nortevo.usbtouch;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

import unnamed.BitField;
import unnamed.CollectionUtils2;
import unnamed.ReportLayout;
import unnamed.TouchField;
import unnamed.NormalizedTouchEvent;

public final class TouchReports {
    public static final int $stable;
    /**
     * True when any layout has a nonzero report ID; byte 0 of each report is then the ID, and
     * field reads start at offset 1.
     */
    public final boolean hasReportId;
    public final LinkedHashMap<Integer, NormalizedTouchEvent> pointsById;
    public final List<ReportLayout> reportLayouts;
    /**
     * Starts at -1 so the first report always opens a new frame.
     */
    public int lastReportId;
    /**
     * reportCount is the number of contacts announced for the current frame; reportsRead is the
     * number of slots consumed so far.
     */
    public int reportCount;
    public int reportsRead;

    private static final native int[] describe(byte[] data);

    public TouchReports(List<ReportLayout> list) {
        this.reportLayouts = list;
        boolean z = false;
        if (!list.isEmpty()) {
            ListIterator it = list.listIterator(0);
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (((ReportLayout) it.next()).reportId != 0) {
                    z = true;
                    break;
                }
            }
        }
        this.hasReportId = z;
        this.pointsById = new LinkedHashMap<>();
        this.lastReportId = -1;
    }

    public final List<NormalizedTouchEvent> readTouchPoints(int reportLen, byte[] report) {
        if (reportLen == 0) {
            // null means either a rejected report or a frame that is not yet complete.
            return null;
        }
        boolean state = this.hasReportId;
        int i = state ? 1 : 0;
        // Masked to an unsigned byte, so a first byte of 0xF0 gives ID 240.
        int id = state ? report[0] & 0xff : 0;
        Iterator<ReportLayout> it = this.reportLayouts.iterator();
        ReportLayout layout;
        while (true) {
            if (!it.hasNext()) {
                layout = null;
                break;
            }
            layout = it.next();
            if (layout.reportId == id) {
                break;
            }
        }
        ReportLayout layout2 = layout;
        if (layout2 == null) {
            return null;
        }
        List<TouchField> fields = layout2.fields;
        // Reports shorter than the layout header plus the ID byte are rejected.
        if (reportLen < layout2.headerSize + i) {
            return null;
        }
        final BitField count = layout2.count;
        int read;
        // Without a count field, every slot counts as valid, so each report completes a frame by
        // itself.
        if (count.bits > 0) {
            long v = count.readValue(i, report);
            read = (int) v;
        } else {
            read = fields.size();
        }
        // Counts outside 0..64 are rejected.
        if (read < 0 || 65 <= read) {
            return null;
        }
        final LinkedHashMap<Integer, NormalizedTouchEvent> points = this.pointsById;
        // A new frame starts on a nonzero count, a changed report ID, or after the previous frame
        // finished; continuation reports carry count 0. Example: count 5 with 2 slots per report
        // reads 2, then 2, then 1, and returns on the third report. A count of 0 after a completed
        // frame reads nothing and returns an empty result.
        if (read > 0 || this.lastReportId != id || this.reportsRead >= this.reportCount) {
            points.clear();
            this.reportCount = read;
            this.reportsRead = 0;
            this.lastReportId = id;
        }
        final int toRead = Math.min(this.reportCount - this.reportsRead, fields.size());
        int field = 0;
        while (field < toRead) {
            TouchField touchField = fields.get(field);
            // Absent slots are skipped, but they still count toward reportsRead.
            if (touchField.presence.readValue(i, report) != 0) {
                int pointId = (int) touchField.idField.readValue(i, report);
                NormalizedTouchEvent point = new NormalizedTouchEvent(pointId,
                        touchField.xField.normalize(i, report),
                        touchField.yField.normalize(i, report));
                // A repeated point ID replaces the earlier point but keeps its original position
                // in the map's order.
                points.put(pointId, point);
            }
            field++;
        }
        this.reportsRead += toRead;
        if (this.reportsRead != this.reportCount) {
            return null;
        }
        Collection<NormalizedTouchEvent> values = points.values();
        // The collected points are passed to CollectionUtils2.take with a limit of 10.
        return CollectionUtils2.take(values, 10);
    }

    public static final int[] describeReport(byte[] report) {
        // Hands the raw report bytes directly to the native describe function.
        return describe(report);
    }

    static {
        $stable = 0;
        System.loadLibrary("arctrl_usb_touch");
    }
}
