/*
 * Adapts a Signature to OutputStream, so any code writing to a stream feeds the signed data; each
 * write calls update, and a SignatureException becomes an IOException that keeps the cause.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The signature field must be set and initialised before the first write, or update fails.
 */
public final class SignatureOutputStream extends OutputStream {

    /**
     * Signature that receives all written bytes.
     */
    public Signature signature;


    @Override
    public void write(final int b) throws IOException {
        try {
            // Only the low eight bits are used: writing 0x1FF updates with byte 0xFF.
            signature.update((byte) b);

        } catch (SignatureException se) {
            throw new IOException(se.getMessage(), se);
        }
    }

    @Override
    public void write(final byte[] b) throws IOException {
        try {
            signature.update(b);

        } catch (SignatureException se) {
            throw new IOException(se.getMessage(), se);
        }
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        try {
            // Passes the range through unchanged, so off and len are checked by Signature.update.
            signature.update(b, off, len);

        } catch (SignatureException se) {
            throw new IOException(se.getMessage(), se);
        }
    }

}
