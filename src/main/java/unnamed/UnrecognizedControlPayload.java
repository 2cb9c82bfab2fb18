/*
 * Keeps the index, length and a private copy of the bytes of a control payload with no known type,
 * and renders them in a Chinese-labelled debug string.
 */
package unnamed;

import java.util.Arrays;

public final class UnrecognizedControlPayload extends ControlPayload {
    public final int index;
    public final int length;
    public final byte[] payload;

    public UnrecognizedControlPayload(int index, int length, byte[] payload) {
        this.index = index;
        this.length = length;
        // Copying means later writes to the caller's array do not change this payload; a null
        // payload throws here.
        this.payload = Arrays.copyOf(payload, payload.length);
    }

    @Override
    public final String toString() {
        String formattedBytes = MathUtils.formatBytes(false, payload);
        return ArrayHashUtils.concat(
                ExceptionText.join(
                        "UnrecognizedControlPayload(第 ",
                        " 个，",
                        " 字节，开头 ",
                        index,
                        length),
                formattedBytes,
                ")");
    }
}
