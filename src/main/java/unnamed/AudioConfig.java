package unnamed;

/** The codec chosen for the phone's speaker audio, the phone it was chosen for, and whether it fell back to AAC. */
public final class AudioConfig {
    public final Object codec;
    public final Object peer;
    public final boolean aacFallback;

    public AudioConfig(AudioCodec codec, CryptoContext peer, boolean aacFallback) {
        this.codec = codec;
        this.peer = peer;
        this.aacFallback = aacFallback;
    }

    @Override
    public String toString() {
        return "AudioConfig(" + ((AudioCodec) codec).label + (aacFallback ? "，这台手机退回 AAC" : "") + ")";
    }
}
