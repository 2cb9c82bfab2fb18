package unnamed;

/**
 * A source of {@link RenderFrame} objects.
 */
public interface FrameSource extends AutoCloseable {

    void initSetGraphicContext(int id, long... args);

    void start();

    RenderFrame acquireFrame();

    void waitFrame();
}
