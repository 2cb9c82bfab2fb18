/*
 * Function object bound to ItemSequence.iterator. apply casts its argument to ItemSequence,
 * rejects null with a NullPointerException and returns that sequence's iterator; INSTANCE is a
 * ready-made shared copy.
 */
package unnamed;

public final class IteratorInvoker extends FunctionRef implements Transform {
    public static final IteratorInvoker INSTANCE = new IteratorInvoker(1, DataSource.NO_RECEIVER, ItemSequence.class, "iterator", "iterator()Ljava/util/Iterator;");

    @Override
    public final Object apply(Object obj) {
        ItemSequence sequence = (ItemSequence) obj;
        sequence.getClass();
        return sequence.iterator();
    }

    public IteratorInvoker(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }
}
