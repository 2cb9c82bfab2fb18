package unnamed;

import java.util.Comparator;

/** Comparators by kind. Kind 5 orders app grid items by letter key, then by label. */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 5: {
                String a = ((ListItem) first).getLabel();
                String b = ((ListItem) second).getLabel();
                int byKey = LetterIndex.indexKey(a).compareTo(LetterIndex.indexKey(b));
                return byKey != 0 ? byKey : a.compareTo(b);
            }
            case 6:
                // HiCar touch contacts by pointer id, so equal sets compare in one order.
                return Integer.compare(((SensorSample2) first).index, ((SensorSample2) second).index);
            case 7:
                return Integer.compare(((TouchPoint) first).id, ((TouchPoint) second).id);
            case 8: {
                // Glasses USB channels in ChannelKind order (HID first), then by interface id.
                UsbChannel a = (UsbChannel) first;
                UsbChannel b = (UsbChannel) second;
                int byKind = a.kind.compareTo(b.kind);
                return byKind != 0 ? byKind : Integer.compare(a.usbInterface.getId(), b.usbInterface.getId());
            }
            default:
                throw new IllegalArgumentException("unknown comparator kind " + kind);
        }
    }
}
