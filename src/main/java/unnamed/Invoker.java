package unnamed;

/** A two-argument function; callers that need no result return UnitValue.INSTANCE. */
public interface Invoker {
    Object invoke(Object first, Object second);
}
