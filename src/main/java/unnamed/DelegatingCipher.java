/*
 * Forwards frame-handshake and frame-decoding calls to a PairingSession. Both methods switch on
 * mode, but each branch makes the same delegate call, so mode has no effect on the result here.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class DelegatingCipher {
    public final int mode;
    public final PairingSession delegate;

    public DelegatingCipher(PairingSession pairingSession, int i) {
        this.mode = i;
        this.delegate = pairingSession;
    }

    public final List listFrames() {
        switch (this.mode) {
            case 0:
                return this.delegate.beginHandshake();
            default:
                return this.delegate.beginHandshake();
        }
    }

    /**
     * Passes the int and data to decodeMessages unchanged; the throws list is the set of cipher
     * and frame errors that this call can raise.
     */
    public final List decodeFrames(int i, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, FrameException {
        switch (this.mode) {
            case 0:
                return this.delegate.decodeMessages(i, data);
            default:
                return this.delegate.decodeMessages(i, data);
        }
    }
}
