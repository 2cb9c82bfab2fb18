package unnamed;

/**
 * Holds a HotspotInfo under the name codec and adds nothing else.
 */
public final class CodecWrapper extends MathUtils {
    public final HotspotInfo codec;

    public CodecWrapper(HotspotInfo hotspotInfo) {
        this.codec = hotspotInfo;
    }
}
