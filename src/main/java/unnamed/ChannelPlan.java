/*
 * Maps a Wi-Fi center frequency in MHz to its channel number, and lists channel numbers in the
 * same numbering.
 */
package unnamed;

import java.util.List;

public abstract class ChannelPlan {

    public static final List<Integer> SUPPORTED_CODES = ListUtils.asList(new Integer[]{36, 40, 44, 48, 149, 153, 157, 161, 165});

    /**
     * 2484 maps to 14. 2412–2472 maps as (f − 2407)/5, so 2437 → 6. 5160–5885 maps as (f −
     * 5000)/5, so 5180 → 36. Any other frequency, or one off the 5 MHz grid, returns null.
     */
    public static Integer mapCode(int frequency) {
        if (frequency == 2484) {
            return 14;
        }
        if (2412 <= frequency && frequency < 2473) {
            int baseMhz = 2407;
            if ((frequency - baseMhz) % 5 == 0) {
                return (frequency - baseMhz) / 5;
            }
        }
        return 5160 <= frequency && frequency < 5886 && frequency % 5 == 0
                ? (frequency - 5000) / 5
                : null;
    }
}
