/*
 * Content that reports a length and opens its bytes as an InputStream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource extends ContentItem, ContentInfo {
    int getLength();

    InputStream openStream() throws IOException;
}
