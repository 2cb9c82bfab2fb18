/*
 * Immutable value describing a glasses display mode: size, refresh rate, layout, advertised
 * refresh rates and two behaviour flags. The constructor derives the list and both flags from a
 * bit mask. equals, hashCode and toString cover all eight fields.
 */
package unnamed;

import java.util.List;

public final class GlassesDisplayProfile {
    public final String id;
    public final int width;
    public final int height;
    public final int refreshRateHz;
    public final DisplayKind layout;
    public final List advertisedRefreshRatesHz;
    public final boolean constrainsOutputDimensions;
    public final boolean requiresDeviceModeReadback;

    public GlassesDisplayProfile(String id, int width, int height, int refreshRateHz, DisplayKind layout, List list, int flags) {
        // Bit 32 replaces the given list with a one-element list holding refreshRateHz, so the
        // list argument is ignored; for example, flags 32 with rate 60 gives [60].
        if ((flags & 32) != 0) {
            list = java.util.List.of(refreshRateHz);
        }
        boolean constrains = (flags & 64) != 0;

        // Bit 64 sets constrainsOutputDimensions, and bit 128 sets requiresDeviceModeReadback only
        // when bit 64 is also set. Flags 192 give true and true, 128 alone gives false and false,
        // and 64 alone gives true and false.
        boolean readback = (flags & 128) != 0 ? constrains : false;
        this.id = id;
        this.width = width;
        this.height = height;
        this.refreshRateHz = refreshRateHz;
        this.layout = layout;
        this.advertisedRefreshRatesHz = list;
        this.constrainsOutputDimensions = constrains;
        this.requiresDeviceModeReadback = readback;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GlassesDisplayProfile)) {
            return false;
        }
        GlassesDisplayProfile other2 = (GlassesDisplayProfile) other;
        return java.util.Objects.equals(this.id, other2.id)
                && this.width == other2.width
                && this.height == other2.height
                && this.refreshRateHz == other2.refreshRateHz
                && this.layout == other2.layout
                && java.util.Objects.equals(this.advertisedRefreshRatesHz,
                other2.advertisedRefreshRatesHz)
                && this.constrainsOutputDimensions
                == other2.constrainsOutputDimensions
                && this.requiresDeviceModeReadback
                == other2.requiresDeviceModeReadback;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the same order as equals, so equal profiles hash
        // alike. The booleans add 1231 or 1237, the values Boolean.hashCode uses. id, layout and
        // the list must be non-null here, or hashing throws NullPointerException.
        int result = this.id.hashCode();

        result = result * 31 + this.width;
        result = result * 31 + this.height;
        result = result * 31 + this.refreshRateHz;
        result = result * 31 + this.layout.hashCode();
        result = result * 31 + this.advertisedRefreshRatesHz.hashCode();

        return (result * 31 +
            (this.constrainsOutputDimensions ? 1231 : 1237)) * 31 +
            (this.requiresDeviceModeReadback ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return new StringBuilder("GlassesDisplayProfile(id=").append(this.id).append(", width=").append(this.width).append(", height=")
            .append(this.height)
            .append(", refreshRateHz=")
            .append(this.refreshRateHz)
            .append(", layout=")
            .append(this.layout)
            .append(", advertisedRefreshRatesHz=")
            .append(this.advertisedRefreshRatesHz)
            .append(", constrainsOutputDimensions=")
            .append(this.constrainsOutputDimensions)
            .append(", requiresDeviceModeReadback=")
            .append(this.requiresDeviceModeReadback)
            .append(")")
            .toString();
    }
}
