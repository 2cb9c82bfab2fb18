package unnamed;

import java.io.File;

/** ncnn network description, weights and the Vulkan shader cache it may write. */
public final class NcnnModelFiles {
    public final File paramFile;
    public final File binFile;
    public final File cacheFile;

    public NcnnModelFiles(File paramFile, File binFile, File cacheFile) {
        this.paramFile = paramFile;
        this.binFile = binFile;
        this.cacheFile = cacheFile;
    }
}
