/*
 * Implements XTEA in two roles. With a wrapped block cipher (mode 0) it performs six-pass
 * 64-bit-block key wrapping and unwrapping: the IV forms the integrity block, and each step mixes
 * a step counter into it. In the other modes the XTEA block function runs on its own, after init
 * has built the round subkeys from a 16-byte key. Fields are reused by mode: engine, buffer and
 * key hold the cipher, IV and key in mode 0 and the expanded key and subkey schedules in XTEA use.
 * Mode 1 also holds configuration text, and mode 2 holds a cloned CRL selector. Each operation
 * needs init first.
 */
package unnamed;

import java.io.Serializable;
import java.security.cert.CRLSelector;
import java.security.cert.X509CRLSelector;

public class XteaWrapEngine implements KeyWrapper, ea {
    /**
     * Fixed by the constructor; the int constructor takes it directly, the cipher constructor sets
     * 0 and the CRL-selector constructor sets 2.
     */
    public final int mode;
    /**
     * Copied into the IV whenever mode-0 init gets a bare key without an IV.
     */
    public static final byte[] DEFAULT_IV = {-90, -90, -90, -90, -90, -90, -90, -90};
    public Object engine;
    public Serializable buffer;
    public boolean encrypting;
    public boolean initialised;
    public Object key;

    /**
     * Mode 3 leaves every field at its default; every other value fills the fields with the
     * configuration values that toString shows for mode 1.
     */
    public XteaWrapEngine(int i) {
        this.mode = i;
        switch (i) {
            case 3:
                return;
            default:
                this.initialised = true;
                this.engine = "    ";
                this.buffer = "type";
                this.encrypting = true;
                this.key = hf.POLYMORPHIC;
                return;
        }
    }

    /**
     * Starts ready to wrap, with an eight-byte IV that stays zero until init fills it.
     */
    public XteaWrapEngine(ea cipher) {
        this.mode = 0;
        this.buffer = new byte[8];
        this.key = null;
        this.encrypting = true;
        this.engine = cipher;
        this.initialised = true;
    }

    /**
     * Keeps a clone of the selector, so later changes to the caller's selector do not reach this
     * object.
     */
    public XteaWrapEngine(X509CRLSelector xb) {
        this.mode = 2;
        this.initialised = false;
        this.key = null;
        this.buffer = null;
        this.encrypting = false;
        this.engine = (CRLSelector) xb.clone();
    }

    // Reads a big-endian int.
    public static int readInt(int offset, byte[] src) {
        // Bytes 01 02 03 04 give 0x01020304. The top byte needs no mask because its sign-extension
        // bits are shifted out by the shift of 24.
        return ((src[offset + 3] & 255) << 0) | (src[offset] << 24) | ((src[offset + 1] & 255) << 16) | ((src[offset + 2] & 255) << 8);
    }

    // Writes a big-endian int.
    public static void writeInt(int val, int offset, byte[] dst) {
        // Reverses readInt, so writeInt(readInt(o, b), o, b) leaves the four bytes unchanged.
        dst[offset] = (byte) (val >>> 24);
        dst[offset + 1] = (byte) (val >>> 16);
        dst[offset + 2] = (byte) (val >>> 8);
        dst[offset + 3] = (byte) (val >>> 0);
    }

    @Override
    public int a(int inOff, int outOff, byte[] in, byte[] out) {
        int[] S = (int[]) this.buffer;
        int[] K = (int[]) this.key;
        if (!this.initialised) {
            Log2.illegalState("XTEA not initialised");
            return 0;
        }
        // Each check fails unless 8 bytes fit from the offset; on failure it logs and returns 0
        // without writing anything.
        if (inOff + 8 > in.length) {
            ErrorLogger.dataLength("input buffer too short");
            return 0;
        }
        if (outOff + 8 > out.length) {
            Log2.outputTooShort("output buffer too short");
            return 0;
        }
        if (this.encrypting) {
            int y = readInt(inOff, in);
            int z = readInt(inOff + 4, in);
            for (int i = 0; i < 32; i++) {
                y += (((z << 4) ^ (z >>> 5)) + z) ^ S[i];
                z += (((y << 4) ^ (y >>> 5)) + y) ^ K[i];
            }
            writeInt(y, outOff, out);
            writeInt(z, outOff + 4, out);
        } else {
            int y2 = readInt(inOff, in);
            int z2 = readInt(inOff + 4, in);
            for (int i = 31; i >= 0; i--) {
                z2 -= (((y2 << 4) ^ (y2 >>> 5)) + y2) ^ K[i];
                y2 -= (((z2 << 4) ^ (z2 >>> 5)) + z2) ^ S[i];
            }
            writeInt(y2, outOff, out);
            writeInt(z2, outOff + 4, out);
        }
        return 8;
    }

    @Override
    public byte[] unwrap(int inOff, byte[] in) throws r70 {
        ea cipher = (ea) this.engine;
        byte[] iv = (byte[]) this.buffer;
        if (this.encrypting) {
            Log2.illegalState("not set for unwrapping");
            return null;
        }
        if (inOff < 16) {
            Log2.invalidCipherText("unwrap data too short");
            return null;
        }
        if (inOff % 8 != 0) {
            Log2.invalidCipherText("unwrap data must be a multiple of 8 bytes");
            return null;
        }
        // In mode 0 initialised is true, so the inner cipher is set up for decryption.
        cipher.init(!this.initialised, (ByteSegment) this.key);
        int N = inOff / 8;
        byte[] A = new byte[iv.length];
        byte[] buf = new byte[iv.length + 8];
        byte[] C = new byte[inOff - iv.length];
        // i is the number of data blocks. Input of 24 bytes gives N = 3 and i = 2.
        int i = N - 1;
        if (i == 1) {
            // Input of exactly one data block was wrapped by wrap as a single cipher call, so a
            // single decryption undoes it.
            cipher.a(0, 0, in, buf);
            System.arraycopy(buf, 0, A, 0, A.length);
            System.arraycopy(buf, A.length, C, 0, 8);
        } else {
            System.arraycopy(in, 0, A, 0, A.length);
            System.arraycopy(in, A.length, C, 0, inOff - A.length);
            // Runs wrap's steps backwards. For i = 2 the first step is i2 = 5 and j = 2, giving t
            // = 12, the same counter as wrap's last step n*j + i = 2*5 + 2.
            for (int i2 = 5; i2 >= 0; i2--) {
                for (int j = i; j >= 1; j--) {
                    System.arraycopy(A, 0, buf, 0, A.length);
                    System.arraycopy(C, (j - 1) * 8, buf, A.length, 8);
                    int t = (i * i2) + j;
                    int k = 1;
                    // The counter is XORed into the last bytes of A, lowest byte first; t = 300
                    // changes buf[7] by 0x2C and buf[6] by 0x01.
                    while (t != 0) {
                        int i3 = A.length - k;
                        buf[i3] = (byte) (buf[i3] ^ ((byte) t));
                        k++;
                        t >>>= 8;
                    }
                    cipher.a(0, 0, buf, buf);
                    System.arraycopy(buf, 0, A, 0, 8);
                    System.arraycopy(buf, 8, C, (j - 1) * 8, 8);
                }
            }
        }
        // After unwrapping, the recovered integrity block must equal the IV, compared in constant
        // time.
        if (i != 1) {
            if (!CloseUtils.constantTimeEquals(A, iv)) {
                Log2.invalidCipherText("checksum failed");
                return null;
            }
        } else {
            // If the single-call decryption does not give back the IV, the single data block is
            // tried again with the six-pass form, using t = i*i22 + 1.
            if (!CloseUtils.constantTimeEquals(A, iv)) {
                System.arraycopy(in, 0, A, 0, A.length);
                System.arraycopy(in, A.length, C, 0, inOff - A.length);
                for (int i22 = 5; i22 >= 0; i22--) {
                    System.arraycopy(A, 0, buf, 0, A.length);
                    System.arraycopy(C, 0, buf, A.length, 8);
                    int t2 = (i * i22) + 1;
                    int k2 = 1;
                    while (t2 != 0) {
                        int i4 = A.length - k2;
                        buf[i4] = (byte) (buf[i4] ^ ((byte) t2));
                        k2++;
                        t2 >>>= 8;
                    }
                    cipher.a(0, 0, buf, buf);
                    System.arraycopy(buf, 0, A, 0, 8);
                    System.arraycopy(buf, 8, C, 0, 8);
                }
                if (!CloseUtils.constantTimeEquals(A, iv)) {
                    Log2.invalidCipherText("checksum failed");
                    return null;
                }
            }
        }
        return C;
    }

    @Override
    public int d() {
        return 8;
    }

    @Override
    public byte[] wrap(int inOff, byte[] in) {
        ea cipher = (ea) this.engine;
        byte[] iv = (byte[]) this.buffer;
        if (!this.encrypting) {
            Log2.illegalState("not set for wrapping");
            return null;
        }
        if (inOff < 8) {
            ErrorLogger.dataLength("wrap data must be at least 8 bytes");
            return null;
        }
        if (inOff % 8 != 0) {
            ErrorLogger.dataLength("wrap data must be a multiple of 8 bytes");
            return null;
        }
        int n = inOff / 8;
        cipher.init(this.initialised, (ByteSegment) this.key);
        byte[] block = new byte[iv.length + inOff];
        System.arraycopy(iv, 0, block, 0, iv.length);
        System.arraycopy(in, 0, block, iv.length, inOff);
        // A single data block is wrapped as one cipher call over IV plus data, with no passes;
        // unwrap's i == 1 path matches this.
        if (n == 1) {
            cipher.a(0, 0, block, block);
            return block;
        }
        byte[] buf = new byte[iv.length + 8];
        // Six passes over all n blocks; each step encrypts A with one block, XORs the counter n*j
        // + i into A, and stores both halves back. For n = 2 the counters run 1 to 12.
        for (int j = 0; j != 6; j++) {
            for (int i = 1; i <= n; i++) {
                System.arraycopy(block, 0, buf, 0, iv.length);
                System.arraycopy(block, i * 8, buf, iv.length, 8);
                cipher.a(0, 0, buf, buf);
                int t = (n * j) + i;
                int k = 1;
                while (t != 0) {
                    int i2 = iv.length - k;
                    buf[i2] = (byte) (buf[i2] ^ ((byte) t));
                    k++;
                    t >>>= 8;
                }
                System.arraycopy(buf, 0, block, 0, 8);
                System.arraycopy(buf, 8, block, i * 8, 8);
            }
        }
        return block;
    }

    @Override
    public String getAlgorithmName() {
        // Mode 0 reports the inner cipher's name; every other mode reports "XTEA".
        switch (this.mode) {
            case 0:
                return ((ea) this.engine).getAlgorithmName();
            case 1:
            case 2:
            default:
                return "XTEA";
        }
    }

    @Override
    public void init(boolean forEncryption, ParameterSpec param) {
        // Mode 0 sets up wrapping; any other mode builds the XTEA round keys.
        switch (this.mode) {
            case 0:
                byte[] iv = (byte[]) this.buffer;
                this.encrypting = forEncryption;
                // An outer parameter wrapper is removed first, so a key or key-plus-IV inside it
                // is still found.
                if (param instanceof ParametersWrapper) {
                    param = ((ParametersWrapper) param).inner;
                }
                // A bare key resets the IV to DEFAULT_IV, so an IV left from an earlier init is
                // not reused.
                if (param instanceof ByteSegment) {
                    this.key = (ByteSegment) param;
                    System.arraycopy(DEFAULT_IV, 0, iv, 0, DEFAULT_IV.length);
                } else if (param instanceof IvParameters) {
                    IvParameters wiv = (IvParameters) param;
                    byte[] iv2 = wiv.iv;
                    // An IV that is not 8 bytes is rejected, and the key and IV stay as they were.
                    if (iv2.length != 8) {
                        Log2.illegalArgument("IV not equal to 8");
                    } else {
                        this.key = (ByteSegment) wiv.key;
                        System.arraycopy(iv2, 0, iv, 0, iv2.length);
                    }
                }
                return;
            default:
                // Only a key parameter is accepted here; the direction and the initialised flag
                // are set before the key length is checked.
                if (param instanceof ByteSegment) {
                    this.encrypting = forEncryption;
                    this.initialised = true;
                    byte[] K = ((ByteSegment) param).bytes;
                    int[] k = new int[4];
                    this.engine = k;
                    this.buffer = new int[32];
                    this.key = new int[32];
                    if (K.length != 16) {
                        Log2.illegalArgument("Key size must be 128 bits.");
                    } else {
                        int i = 0;
                        for (int i2 = 0; i2 < 4; i2++) {
                            // Splits the 16-byte key into four big-endian words, k[0] to k[3].
                            k[i2] = readInt(i, K);
                            i += 4;
                        }
                        // Precomputes both subkeys for each round. buffer gets k[sum & 3] + sum
                        // before the step, and key gets the word chosen by bits 11 and 12 of sum
                        // after it. Subtracting 1640531527 is the same in 32-bit arithmetic as
                        // adding the standard XTEA round constant. Round 0 gives buffer[0] = k[0]
                        // because sum is 0.
                        int sum = 0;
                        for (int i3 = 0; i3 < 32; i3++) {
                            ((int[]) this.buffer)[i3] = k[sum & 3] + sum;
                            sum -= 1640531527;
                            ((int[]) this.key)[i3] = k[(sum >>> 11) & 3] + sum;
                        }
                        // Parameters that are a DigestMode are rejected after the schedule is
                        // built; any other key reads the current DigestFactory.
                        if (!((Object) param instanceof DigestMode)) {
                            ((DigestFactory) DigestDefaults.current.get()).getClass();
                        } else {
                            Log2.illegalArgument("params should not be CryptoServicePurpose");
                        }
                    }
                    return;
                }
                Log2.illegalArgument(StringFormat.concat("invalid parameter passed to TEA init - ", param));
                return;
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 1:
                // Builds the configuration text from fixed false values and the fields set by the
                // int constructor: explicitNulls, prettyPrintIndent, classDiscriminator,
                // useAlternativeNames and classDiscriminatorMode.
                return "JsonConfiguration(encodeDefaults=" + ((Object) false) + ", ignoreUnknownKeys=" + ((Object) false) + ", isLenient=" + ((Object) false) + ", allowStructuredMapKeys=" + ((Object) false) + ", prettyPrint=" + ((Object) false) + ", explicitNulls=" + this.initialised + ", prettyPrintIndent='" + ((String) this.engine) + "', coerceInputValues=" + ((Object) false) + ", useArrayPolymorphism=" + ((Object) false) + ", classDiscriminator='" + ((String) this.buffer) + "', allowSpecialFloatingPointValues=" + ((Object) false) + ", useAlternativeNames=" + this.encrypting + ", namingStrategy=" + ((Object) null) + ", decodeEnumsCaseInsensitive=" + ((Object) false) + ", allowTrailingComma=" + ((Object) false) + ", allowComments=" + ((Object) false) + ", classDiscriminatorMode=" + ((hf) this.key) + ')';
            default:
                return super.toString();
        }
    }
}
