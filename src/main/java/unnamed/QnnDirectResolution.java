package unnamed;

import java.io.File;

/** QNN C API graph library, its quantized weights and the context cache it writes. */
public final class QnnDirectResolution extends AccelerationResolution {
    public final File libraryFile;
    public final File weightsFile;
    public final File cacheFile;

    public QnnDirectResolution(File libraryFile, File weightsFile, File cacheFile) {
        super(weightsFile);
        this.libraryFile = libraryFile;
        this.weightsFile = weightsFile;
        this.cacheFile = cacheFile;
    }
}
