package unnamed;

/** Auth message 2: PAKE key confirmation. */
public final class KcfMessage extends MathUtils {
    public final InternalSignal2 secondPart;

    public KcfMessage(InternalSignal2 secondPart) {
        this.secondPart = secondPart;
    }
}
