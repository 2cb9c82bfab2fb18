package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/** Decoding helpers for received text. */
public final class ImuCalibrationParser {
    private ImuCalibrationParser() {}

    /** The first length bytes as UTF-8; malformed input throws instead of being replaced. */
    public static String decodeBytesToString(int length, byte[] bytes) throws CharacterCodingException {
        return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes, 0, length)).toString();
    }

    /**
     * One Carina IMU block from the first length bytes. The block layout is not known to the app,
     * so no block decodes: the answer is always null, which the capture loop skips.
     */
    public static CarinaRawSample parseBinaryBlock(int length, byte[] block) {
        return null;
    }
}
