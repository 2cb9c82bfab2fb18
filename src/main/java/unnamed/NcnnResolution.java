/*
 * Carries the unpacked ncnn files; the base resolution receives the weights file, binFile.
 */
package unnamed;

/** The unpacked ncnn Vulkan model. */
public final class NcnnResolution extends AccelerationResolution {
    public final NcnnModelFiles files;

    public NcnnResolution(NcnnModelFiles files) {
        super(files.binFile);
        this.files = files;
    }
}
