package unnamed;

/** The target of a TaskDispatcher whose type has no case of its own. */
public interface Updatable {
    void update();
}
