/*
 * Serves two unrelated uses chosen by kind. Kind 1, built from a bit length, is a word-based MAC
 * over an EngineCore, with key words of length/32 and state words one longer. init and reset load
 * both from the engine's word stream. Each input byte moves a phase from 0 to 3, refreshes one
 * state word every four bytes and XORs shifted state windows into the keys for each set bit. Kind
 * 0 only stores audio session details in the same fields for toString.
 */
package unnamed;

import java.io.Serializable;

public final class WordBasedMac implements MacAlgorithm {
    public Object cipherParams;
    public final Object engine;
    public final Serializable keyWords;
    /**
     * For kind 1 this is 32, 64 or 128, so getMacSize gives 4, 8 or 16 bytes.
     */
    public final int macBits;
    public int phase;
    public int position;
    public final int kind;
    public final Serializable stateWords;

    /**
     * Kind 0 stores version in macBits, flags in position, pointCount in phase, codec in
     * stateWords, sdpProtocol in cipherParams and mime in keyWords; toString reads most of them
     * back.
     */
    public WordBasedMac(String label, int version, int flags, int pointCount, AudioCodec codec, PeerMatcher sdpProtocol, String mime) {
        this.kind = 0;
        // Throws NullPointerException for a null codec.
        codec.getClass();
        this.engine = label;
        this.macBits = version;
        this.position = flags;
        this.phase = pointCount;
        this.stateWords = codec;
        this.cipherParams = sdpProtocol;
        this.keyWords = mime;
    }

    /**
     * Every key word is filled, then every state word except the last, and position is set to the
     * last index with phase 3. With length 64 this loads 2 key words and state[0..1], giving
     * position 2. The first update then moves phase to 0, fills state[2] and wraps position to 0.
     */
    public void loadState() {
        WordSource engine = (EngineCore) this.engine;
        int i = 0;
        while (true) {
            int[] keys = (int[]) this.keyWords;
            if (i >= keys.length) {
                break;
            }
            keys[i] = engine.nextWord();
            i++;
        }
        int i2 = 0;
        while (true) {
            int[] state = (int[]) this.stateWords;
            if (i2 >= state.length - 1) {
                this.position = state.length - 1;
                this.phase = 3;
                return;
            }
            state[i2] = engine.nextWord();
            i2++;
        }
    }

    /**
     * XORs into each key i a 32-bit window that starts items bits into state word (position+i) mod
     * n and runs on into the next word. For items 8 the window is (word << 8) | (next >>> 24).
     * Zero is handled apart because an int shift by 32 in Java shifts by 0, which would OR in the
     * whole next word.
     */
    public void mixState(int items) {
        int mixed;
        int i = 0;
        while (true) {
            int[] keys = (int[]) this.keyWords;
            if (i >= keys.length) {
                return;
            }
            int key = keys[i];
            int[] state = (int[]) this.stateWords;
            int slot = (this.position + i) % state.length;
            int word = state[slot];
            if (items != 0) {
                mixed = (word << items) | (state[(slot + 1) % state.length] >>> (32 - items));
            } else {
                mixed = state[slot];
            }
            keys[i] = key ^ mixed;
            i++;
        }
    }

    @Override // unnamed.MacAlgorithm
    public int doFinal(byte[] mac, int macIndex) {
        // Moves the phase forward the way a byte would, but on wrap it only moves position without
        // refreshing a state word. It then mixes once at the phase's byte offset, writes the key
        // words and resets. The bytes written equal getMacSize: for length 128, 4 words give 16
        // bytes.
        int i = (this.phase + 1) % 4;
        this.phase = i;
        if (i == 0) {
            this.position = (this.position + 1) % ((int[]) this.stateWords).length;
        }
        mixState(i * 8);
        int i2 = 0;
        while (true) {
            int[] keys = (int[]) this.keyWords;
            if (i2 >= keys.length) {
                break;
            }
            // Writes keys.length * 4 bytes, with word i at byte offset macIndex + 4*i.
            WordSource.writeWord(keys[i2], macIndex + i2 * 4, mac);
            i2++;
        }
        // The reset after output leaves the instance ready for a new message under the same
        // initialized engine.
        reset();
        return getMacSize();
    }

    @Override // unnamed.MacAlgorithm
    public int getMacSize() {
        return this.macBits / 8;
    }

    @Override // unnamed.MacAlgorithm
    public void init(ParameterSpec params) {
        WordSource source = (EngineCore) this.engine;
        source.init(true, params);
        // The engine state right after init is kept in cipherParams, and reset passes it to
        // restoreFrom before reloading. Without init it is null, and reset loads from wherever the
        // engine stands.
        this.cipherParams = new EngineBase(source);
        loadState();
    }

    @Override // unnamed.MacAlgorithm
    public void reset() {
        EngineBase saved = (EngineBase) this.cipherParams;
        if (saved != null) {
            ((EngineCore) this.engine).restoreFrom(saved);
        }
        loadState();
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            case 0:
                return StringFormat.builder(this.macBits, "数据会话 ", (String) this.engine, "（", "Hz / ")
                        .append(this.position)
                        .append(" 声道 / ")
                        .append(this.phase)
                        .append(" 位，编码 ")
                        .append(((AudioCodec) this.stateWords).label)
                        .append("，")
                        .append(((PeerMatcher) this.cipherParams).displayName)
                        .append("）")
                        .toString();
            default:
                return super.toString();
        }
    }

    @Override // unnamed.MacAlgorithm
    public void update(byte input) {
        // Processes one byte. For example, byte 0x81 at new phase 1 gives shift 8; bits 0 (the top
        // bit) and 7 are set, so mixState(8) and mixState(15) run. Shifts therefore stay within 0
        // to 31.
        int[] state = (int[]) this.stateWords;
        int i = (this.phase + 1) % 4;
        this.phase = i;
        if (i == 0) {
            // Once every four bytes, the word at position is replaced from the engine and position
            // moves on cyclically.
            state[this.position] = ((EngineCore) this.engine).nextWord();
            this.position = (this.position + 1) % state.length;
        }
        int shift = this.phase * 8;
        int mask = 128;
        int bit = 0;
        while (mask > 0) {
            if ((input & mask) != 0) {
                mixState(shift + bit);
            }
            mask >>= 1;
            bit++;
        }
    }

    @Override // unnamed.MacAlgorithm
    public void update(byte[] input, int inOff, int len) {
        for (int i = 0; i < len; i++) {
            update(input[inOff + i]);
        }
    }

    /**
     * Only lengths 32, 64 and 128 are accepted. Any other value goes to Logger2.fail, and if that
     * returns, throw null raises a NullPointerException.
     */
    public WordBasedMac(int length) {
        this.kind = 1;
        EngineBase impl = new EngineCore(1);
        if (length != 32) {
            if (length != 64) {
                if (length != 128) {
                    Logger2.fail(ArrayHashUtils.concatInt(length, "Unsupported length: "));
                    throw null;
                }
                impl.mode = EngineBase.MODE_128;
            } else {
                impl.mode = EngineBase.MODE_64;
            }
        } else {
            impl.mode = EngineBase.MODE_32;
        }
        this.engine = impl;
        this.macBits = length;
        // For length 128 there are 4 key words and 5 state words; the extra word is what lets
        // mixState always read a following word.
        this.keyWords = new int[length / 32];
        this.stateWords = new int[(length / 32) + 1];
    }
}
