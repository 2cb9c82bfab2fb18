package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Random group names and passphrases, and the order of frequencies the group creator tries. */
public final class RandomMac {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private RandomMac() {
    }

    public static String randomString(PacketDecompiler random, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /**
     * The frequency the car's Wi-Fi is already on comes first (one radio serves both), then the
     * usual 5 GHz and 2.4 GHz channels; null last lets the system choose.
     */
    public static List candidateFrequencies(Integer connected) {
        ArrayList list = new ArrayList();
        if (connected != null && connected.intValue() > 0 && ChannelPlan.mapCode(connected.intValue()) != null) {
            list.add(connected);
        }
        int[] usual = {5745, 5180, 2437, 2412, 2462};
        for (int frequency : usual) {
            if (!list.contains(frequency) && ChannelPlan.mapCode(frequency) != null) {
                list.add(frequency);
            }
        }
        list.add(null);
        return list;
    }
}
