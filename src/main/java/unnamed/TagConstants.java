/*
 * Four shared TagConstants instances, each built through CodecSupport with the value 27.
 */
package unnamed;

public final class TagConstants extends CodecSupport {
    public static final TagConstants TAG_ONE = new TagConstants(27);
    public static final TagConstants TAG_TWO = new TagConstants(27);
    public static final TagConstants TAG_THREE = new TagConstants(27);
    public static final TagConstants TAG_FOUR = new TagConstants(27);

    public TagConstants(int i) {
        super(i);
    }
}
