/*
 * Immutable audio format value made of codec, rate and channel count, with value equality,
 * matching hashing and a readable toString.
 */
package unnamed;

public final class AudioFormat2 {
    public final AudioCodec codec;
    public final int rate;
    public final int channels;

    public AudioFormat2(AudioCodec codec, int rate, int channels) {
        // Rejects a null codec with a NullPointerException before any field is set.
        codec.getClass();
        this.codec = codec;
        this.rate = rate;
        this.channels = channels;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AudioFormat2)) {
            return false;
        }
        AudioFormat2 that = (AudioFormat2) other;
        // Codecs compare by reference, so two formats match only when they share the same codec
        // instance.
        if (this.codec != that.codec) {
            return false;
        }
        if (this.rate != that.rate) {
            return false;
        }
        return this.channels == that.channels;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination: with codec hash h, rate 48000 and 2 channels it is
        // (h*31+48000)*31+2.
        return (((this.codec.hashCode() * 31) + this.rate) * 31) + this.channels;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Format(codec=");
        sb.append(this.codec);
        sb.append(", rate=");
        sb.append(this.rate);
        sb.append(", channels=");
        return ArrayHashUtils.appendIntAndClose(sb, this.channels, ")");
    }
}
