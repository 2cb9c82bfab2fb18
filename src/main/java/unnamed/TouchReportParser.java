package unnamed;

import com.nortevo.usbtouch.TouchReports;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a HID report descriptor and finds the multi-touch input of a digitizer: per report id,
 * each Finger collection's tip switch, contact id and X/Y with their logical ranges, and the
 * contact count.
 */
public final class TouchReportParser {
    private static final int FINGER = 0x000D0022;
    private static final int TIP_SWITCH = 0x000D0042;
    private static final int CONTACT_ID = 0x000D0051;
    private static final int CONTACT_COUNT = 0x000D0054;
    private static final int X = 0x00010030;
    private static final int Y = 0x00010031;
    /** Marks a usage given without its page, which the page current at the main item supplies. */
    private static final long SHORT_USAGE = 1L << 40;

    private TouchReportParser() {
    }

    /** Returns null when the descriptor has no finger with tip switch, X and Y. */
    public static TouchReports parse(byte[] d) {
        // Global state: usage page, logical min/max, report size, report id, report count.
        int[] g = new int[6];
        ArrayDeque<int[]> pushed = new ArrayDeque<>();
        ArrayList<Long> usages = new ArrayList<>();
        long usageMin = -1, usageMax = -1;
        HashMap<Integer, Integer> inputBits = new HashMap<>();
        HashMap<Integer, BitField> counts = new HashMap<>();
        LinkedHashMap<Integer, List<TouchField>> fingers = new LinkedHashMap<>();
        int depth = 0;
        int fingerDepth = -1;
        BitField[] finger = null;
        int i = 0;
        while (i < d.length) {
            int b = d[i] & 0xff;
            if (b == 0xFE) {
                // Long item: its data size follows; it carries nothing used here.
                if (i + 1 >= d.length) break;
                i += 3 + (d[i + 1] & 0xff);
                continue;
            }
            int n = (b & 3) == 3 ? 4 : b & 3;
            if (i + 1 + n > d.length) break;
            int u = 0;
            for (int k = 0; k < n; k++) u |= (d[i + 1 + k] & 0xff) << (8 * k);
            int s = n == 0 || n == 4 ? u : (u << (32 - 8 * n)) >> (32 - 8 * n);
            int type = (b >> 2) & 3;
            int tag = b >> 4;
            i += 1 + n;
            if (type == 1) {
                switch (tag) {
                    case 0: g[0] = u; break;
                    case 1: g[1] = s; break;
                    // A maximum that reads negative above a non-negative minimum is unsigned.
                    case 2: g[2] = g[1] >= 0 && s < 0 ? u : s; break;
                    case 7: g[3] = u; break;
                    case 8: g[4] = u; break;
                    case 9: g[5] = u; break;
                    case 10: pushed.push(g.clone()); break;
                    case 11: if (!pushed.isEmpty()) g = pushed.pop(); break;
                    default: break;
                }
            } else if (type == 2) {
                long usage = n == 4 ? u & 0xffffffffL : SHORT_USAGE | u;
                if (tag == 0) usages.add(usage);
                else if (tag == 1) usageMin = usage;
                else if (tag == 2) usageMax = usage;
            } else if (type == 0) {
                int reportId = g[4];
                if (tag == 10) {
                    depth++;
                    long first = !usages.isEmpty() ? usages.get(0) : usageMin;
                    if (first >= 0 && resolve(first, g[0]) == FINGER && finger == null) {
                        finger = new BitField[4];
                        fingerDepth = depth;
                    }
                } else if (tag == 12) {
                    if (finger != null && depth == fingerDepth) {
                        if (finger[0] != null && finger[2] != null && finger[3] != null) {
                            BitField id = finger[1] != null ? finger[1] : new BitField(0, 0, 0, 0);
                            List<TouchField> list = fingers.get(reportId);
                            if (list == null) fingers.put(reportId, list = new ArrayList<>());
                            list.add(new TouchField(finger[0], id, finger[2], finger[3]));
                        }
                        finger = null;
                    }
                    depth--;
                } else if (tag == 8) {
                    Integer start = inputBits.get(reportId);
                    int base = start == null ? 0 : start;
                    // Constant items are padding; array items carry no fixed usage per field.
                    if ((u & 1) == 0 && (u & 2) != 0) {
                        for (int j = 0; j < g[5]; j++) {
                            int usage = usageAt(usages, usageMin, usageMax, j, g[0]);
                            BitField field = new BitField(base + j * g[3], g[3], g[1], g[2]);
                            if (usage == CONTACT_COUNT) {
                                counts.put(reportId, field);
                            } else if (finger != null) {
                                int slot = usage == TIP_SWITCH ? 0 : usage == CONTACT_ID ? 1 : usage == X ? 2 : usage == Y ? 3 : -1;
                                if (slot >= 0 && finger[slot] == null) finger[slot] = field;
                            }
                        }
                    }
                    inputBits.put(reportId, base + g[3] * g[5]);
                }
                usages.clear();
                usageMin = -1;
                usageMax = -1;
            }
        }
        ArrayList<ReportLayout> layouts = new ArrayList<>();
        for (Map.Entry<Integer, List<TouchField>> entry : fingers.entrySet()) {
            int id = entry.getKey();
            BitField count = counts.get(id);
            layouts.add(new ReportLayout(id, (inputBits.get(id) + 7) / 8,
                    count != null ? count : new BitField(0, 0, 0, 0), entry.getValue()));
        }
        return layouts.isEmpty() ? null : new TouchReports(layouts);
    }

    private static int resolve(long usage, int page) {
        return (usage & SHORT_USAGE) != 0 ? page << 16 | (int) (usage & 0xffff) : (int) usage;
    }

    /** The usage of field j: listed usages (the last repeats), else the usage range. */
    private static int usageAt(List<Long> usages, long min, long max, int j, int page) {
        if (!usages.isEmpty()) return resolve(usages.get(Math.min(j, usages.size() - 1)), page);
        if (min < 0) return 0;
        int lo = resolve(min, page);
        return max < 0 ? lo : Math.min(lo + j, resolve(max, page));
    }
}
