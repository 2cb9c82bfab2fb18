package unnamed;

import java.io.IOException;
import java.util.function.Consumer;

/** A runtime that drives glasses whose tracking runs on the device (cooperative tracking). */
public interface DeviceRuntime extends AutoCloseable {
    boolean supports(DeviceInfo info);

    void start(ConnectedGlasses glasses, Consumer<FrameSample> events, boolean lowPersistence)
            throws IOException, InterruptedException;

    void cancelStartup();

    @Override
    void close();
}
