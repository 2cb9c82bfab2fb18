package unnamed;

/** Byte order of 16-bit PCM samples, decided from the audio itself. */
public enum ByteOrder2 {
    UNDECIDED("未定"),
    LITTLE_ENDIAN("小端"),
    BIG_ENDIAN("大端");

    public final String label;

    ByteOrder2(String label) {
        this.label = label;
    }
}
