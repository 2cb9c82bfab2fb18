package unnamed;

import java.io.File;

/** The ONNX model run on the Qualcomm HTP through onnxruntime. */
public final class HtpResolution extends AccelerationResolution {
    public final File modelFile;

    public HtpResolution(File modelFile) {
        super(modelFile);
        this.modelFile = modelFile;
    }
}
