/*
 * Serializer that maps Duration to and from an ISO-8601 string of the form PT…H…M…S, under a
 * primitive STRING descriptor named kotlin.time.Duration. Encoding works on the raw long, which is
 * a magnitude in the upper bits plus a low unit bit. Decoding parses the string back to such a raw
 * long.
 */
package unnamed;

public final class DurationSerializer implements Serializer {
    public static final DurationSerializer instance = new DurationSerializer();
    public static final PrimitiveDescriptor descriptor;

    @Override
    public final EnumDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(final CodedInput decoder) {
        NetworkHelper companion = Duration.c;
        final String isoString = decoder.readString();

        long duration;
        try {
            // A parse result equal to Duration.h fails the invariant with IllegalStateException,
            // which the catch below does not intercept; only an IllegalArgumentException from
            // parsing is rewrapped with the offending text quoted.
            duration = BluetoothAddressStore.parseIsoDuration(isoString);
            boolean success = duration != Duration.h;
            if (!success) {
                throw new IllegalStateException("invariant failed");
            }
        } catch (IllegalArgumentException e) {
           throw new IllegalArgumentException(StringFormat.concat("Invalid ISO duration string format: '", isoString, "'."), e);
        }

        return new Duration(duration);
    }

    @Override
    public final void serialize(final CodedWriter encoder, final Object value) {
        long duration = ((Duration) value).rawValue;
        NetworkHelper companion = Duration.c;
        StringBuilder builder = new StringBuilder();
        if (duration < 0) {
            builder.append('-');
        }

        builder.append("PT");
        // Absolute value of the raw encoding, keeping the unit bit
        long absolute = duration;
        if (duration < 0) {
            // Negates the magnitude in the upper bits and re-adds the low bit. Raw -11 (magnitude
            // -6, bit 1) becomes 12 + 1 = 13 (magnitude 6, bit 1), and raw -10 becomes 10.
            absolute = (-(duration >> 1) << 1) + (((int) duration) & 1);
            int state = DurationSupport.value;
        }

        // Hours are the full count, while minutes and seconds are their totals modulo 60; both are
        // forced to 0 when Duration.d holds for the value.
        long hrs = Duration.f(absolute, DurationUnit.HOURS);
        int component;
        if (Duration.d(absolute)) {
            component = 0;
        } else {
            component = (int) (Duration.f(absolute, DurationUnit.MINUTES) % (long) 60);
        }

        int min = component;
        if (Duration.d(absolute)) {
            component = 0;
        } else {
            component = (int) (Duration.f(absolute, DurationUnit.SECONDS) % (long) 60);
        }

        int sec = component;
        int nano = Duration.c(absolute);
        // When Duration.d holds for the signed value, the hours are replaced by 9999999999999.
        if (Duration.d(duration)) {
            hrs = 9999999999999L;
        }

        boolean hasHours = hrs != 0;
        boolean hasSeconds = sec != 0 || nano != 0;
        // Hours are written only if nonzero. Minutes are written if nonzero or if they sit between
        // hours and seconds, so 1 h, 0 min, 5 s emits 1H, then 0M, then the seconds. Seconds are
        // written if present or if nothing else was written, so a zero duration still gets a
        // seconds part.
        boolean hasMinutes = min != 0 || (hasSeconds && hasHours);
        if (hasHours) {
            builder.append(hrs);
            builder.append('H');
        }

        if (hasMinutes) {
            builder.append(min);
            builder.append('M');
        }

        if (hasSeconds || !hasHours && !hasMinutes) {
            Duration.b(builder, sec, nano, 9, "S", true);
        }

        encoder.writeString(builder.toString());
    }

    static {
        descriptor = new PrimitiveDescriptor("kotlin.time.Duration", EnumKind.STRING);
    }
}
