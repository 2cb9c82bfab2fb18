package unnamed;

import java.io.File;

/** HiAI graph recipe, the ONNX model it is built from, and the compiled model cache. */
public final class HiaiResolution extends AccelerationResolution {
    public final File graphFile;
    public final File onnxFile;
    public final File cacheFile;

    public HiaiResolution(File graphFile, File onnxFile, File cacheFile) {
        super(graphFile);
        this.graphFile = graphFile;
        this.onnxFile = onnxFile;
        this.cacheFile = cacheFile;
    }
}
