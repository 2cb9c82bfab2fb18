package unnamed;

/** Formats one list item for a log line; kind 9 is a candidate frequency (null: the system picks). */
public final class ItemFormatter implements Transform {
    public final int kind;

    public ItemFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object item) {
        return P2pGroupCreator.formatFrequency((Integer) item);
    }
}
