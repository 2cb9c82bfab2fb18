package unnamed;

import java.io.File;

/**
 * The files a prepared backend opens its processor from; file is the downloaded model that a
 * failed probe deletes.
 */
public abstract class AccelerationResolution {
    public final File file;

    protected AccelerationResolution(File file) {
        this.file = file;
    }
}
