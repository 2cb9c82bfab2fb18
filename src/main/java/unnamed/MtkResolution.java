package unnamed;

import java.io.File;

/** The ONNX model, the NeuroPilot runtime variant and the DLA cache compiled from them. */
public final class MtkResolution extends AccelerationResolution {
    public final File onnxFile;
    public final String variant;
    public final File jitCacheFile;

    public MtkResolution(File onnxFile, String variant, File jitCacheFile) {
        super(onnxFile);
        this.onnxFile = onnxFile;
        this.variant = variant;
        this.jitCacheFile = jitCacheFile;
    }
}
