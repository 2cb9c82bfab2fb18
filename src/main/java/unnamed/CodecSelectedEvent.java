/*
 * Wraps the chosen AudioConfig, passes 6 to ECFieldPoint, and logs the config in toString.
 */
package unnamed;

/** The speaker codec was chosen. */
public final class CodecSelectedEvent extends ECFieldPoint {
    public final AudioConfig config;

    public CodecSelectedEvent(AudioConfig config) {
        super(6);
        this.config = config;
    }

    @Override
    public String toString() {
        return "音频编码：" + config;
    }
}
