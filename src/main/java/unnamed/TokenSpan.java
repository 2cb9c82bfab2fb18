/*
 * A ContentBody built from a type text, a length and a buffered source. The type is parsed from
 * the text on every contentType call.
 */
package unnamed;

import java.util.regex.Pattern;

public final class TokenSpan extends ContentBody {
    public final String text;

    public final long offset;

    public final BufferedBodySource source;

    public TokenSpan(String text, long offset, BufferedBodySource source) {
        this.text = text;
        this.offset = offset;
        this.source = source;
    }

    @Override // unnamed.ContentBody
    public final long contentLength() {
        return this.offset;
    }

    @Override // unnamed.ContentBody
    public final ContentType contentType() {
        String rawTagInfo = this.text;
        ContentType contentType = null;
        // A null text, or one that parseContentType rejects with IllegalArgumentException, yields
        // a null type rather than an exception.
        if (rawTagInfo != null) {
            Pattern pattern = ContentType.PATTERN;
            try {
                contentType = BluetoothSupport.parseContentType(rawTagInfo);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return contentType;
    }

    @Override // unnamed.ContentBody
    public final BodySource source() {
        return this.source;
    }
}
