package unnamed;

/**
 * A source of {@link Frame} objects.
 */
public interface FrameSource extends AutoCloseable {

    void initSetGraphicContext(int id, long... args);

    void start();

    Frame acquireFrame();

    void waitFrame();
}
