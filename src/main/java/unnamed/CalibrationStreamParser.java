package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** Reads a peer's public key in its wire encoding from the front of a stream. */
public interface CalibrationStreamParser {
    BaseBlock readKey(ByteArrayInputStream stream) throws IOException;
}
