/*
 * Two codec constants, PCM and AAC, each with a label and index.
 */
package unnamed;

public enum AudioCodec {
    PCM("PCM", 0),
    AAC("AAC", 1);

    public final int index;
    public final String label;

    AudioCodec(String label, int index) {
        this.index = index;
        this.label = label;
    }
}
