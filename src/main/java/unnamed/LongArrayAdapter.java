/*
 * Moves long values between the long[] wrapped by v71 and the w71 builder. j seeds a builder from
 * an existing array with its count set to that array's length. i decodes one element per index and
 * appends it at the count. n writes the first count values out by index.
 */
package unnamed;

public final class LongArrayAdapter extends to0 {
    public static final LongArrayAdapter INSTANCE = new LongArrayAdapter(y71.a);

    public LongArrayAdapter(sa0 elementSerializer) {
        super(elementSerializer);
    }

    @Override
    public final Object m() {
        return new v71(new long[0]);
    }

    @Override
    public final int g(Object data) {
        return ((v71) data).a.length;
    }

    @Override
    public final void i(hg decoder, int index, Object builder) {
        w71 longBuilder = (w71) builder;
        long value = decoder.b(b, index).a();
        ro0.c(longBuilder);
        // Stores at the current count, then advances it by one.
        longBuilder.a[longBuilder.b++] = value;
    }

    @Override
    public final Object j(Object data) {
        long[] values = ((v71) data).a;
        w71 builder = new w71();
        builder.a = values;
        builder.b = values.length;
        builder.b(10);
        return builder;
    }

    @Override
    public final void n(t41 output, Object data, int count) {
        long[] values = ((v71) data).a;
        // Writes only the first count elements, so count must not exceed values.length.
        for (int i = 0; i < count; i++) {
            output.i(b, i).k(values[i]);
        }
    }
}
