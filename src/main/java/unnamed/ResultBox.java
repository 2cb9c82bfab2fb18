package unnamed;

/**
 * Carries a render-thread result, or the Failure it threw, back to the waiting thread.
 */
public final class ResultBox {
    public final Object value;

    public ResultBox(Object value) {
        this.value = value;
    }
}
