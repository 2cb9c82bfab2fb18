package unnamed;

/** A keystream that hands out 32-bit words once keyed with a key and IV. */
public interface WordSource {
    void init(boolean forEncryption, ParameterSpec params);

    int nextWord();

    /** Writes word big-endian into out at offset. */
    static void writeWord(int word, int offset, byte[] out) {
        out[offset] = (byte) (word >>> 24);
        out[offset + 1] = (byte) (word >>> 16);
        out[offset + 2] = (byte) (word >>> 8);
        out[offset + 3] = (byte) word;
    }
}
