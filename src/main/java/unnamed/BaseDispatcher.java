package unnamed;

/**
 * A bound method reference: the receiver (target), the declaring class, the method's name and
 * descriptor, and its arity. Subclasses call the method in handle.
 */
public abstract class BaseDispatcher {
    public final int arity;
    public final Object target;
    public final Class owner;
    public final String name;
    public final String signature;

    public BaseDispatcher(int arity, Object target, Class owner, String name, String signature) {
        this.arity = arity;
        this.target = target;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return owner.getSimpleName() + "::" + name;
    }
}
