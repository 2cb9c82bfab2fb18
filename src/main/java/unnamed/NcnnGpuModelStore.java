package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The ncnn Vulkan model unpacked in filesDir/ncnn_zipdepth. Its archive is not pinned in the first
 * commit, so it comes from the setting arctrl.depth.ncnn_archive ("sha256:size").
 */
public final class NcnnGpuModelStore {
    public static final ModelArtifact artifact = ModelArtifact.fromSetting("ncnn_archive", "ZipDepth 672x384 FP16 ncnn Vulkan model");

    private NcnnGpuModelStore() {
    }

    public static boolean isComplete(File dir) {
        return ZipDepthModels.isUsableFile(new File(dir, "zipdepth_672x384_fp16.ncnn.param"))
                && ZipDepthModels.isUsableFile(new File(dir, "zipdepth_672x384_fp16.ncnn.bin"));
    }

    /** The model files, or null until a complete model is unpacked. */
    public static NcnnModelFiles load(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "ncnn_zipdepth");
        if (!isComplete(dir)) {
            return null;
        }
        return new NcnnModelFiles(new File(dir, "zipdepth_672x384_fp16.ncnn.param"),
                new File(dir, "zipdepth_672x384_fp16.ncnn.bin"), new File(dir, "zipdepth_672x384_fp16.ncnn.spv-cache"));
    }
}
