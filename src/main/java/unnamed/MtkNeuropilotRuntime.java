package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The MediaTek NeuroPilot runtime per variant: mt6991 in filesDir/mtk_runtime, mt6993 in
 * filesDir/mtk_runtime_v8_mtk. The runtime blobs are not pinned in the first commit; they come
 * from the settings arctrl.depth.mtk_<variant> ("sha256:size").
 */
public final class MtkNeuropilotRuntime {
    public static final NeuropilotTarget MT6991 = new NeuropilotTarget("mt6991", "libneuron_adapter.so",
            ModelArtifact.fromSetting("mtk_mt6991", "MediaTek NeuroPilot runtime mt6991"), "mtk_runtime");
    public static final NeuropilotTarget MT6993 = new NeuropilotTarget("mt6993", "libneuron_adapter.so",
            ModelArtifact.fromSetting("mtk_mt6993", "MediaTek NeuroPilot runtime mt6993"), "mtk_runtime_v8_mtk");

    private MtkNeuropilotRuntime() {
    }

    public static NeuropilotTarget targetFor(String variant) {
        return "mt6993".equals(variant) ? MT6993 : MT6991;
    }

    /** Part of the runtime blob key, so a new runtime gives new DLA cache names. */
    public static String cacheKeyOf(String variant) {
        String key = targetFor(variant).blob.key;
        return key.length() > 16 ? key.substring(0, 16) : key;
    }

    /** Complete when the adapter is there and the marker names this target's blob. */
    public static boolean isExtracted(File dir, NeuropilotTarget target) {
        File marker = new File(dir, ".extract_complete");
        File adapter = new File(dir, target.adapterName);
        if (!marker.isFile() || !ZipDepthModels.isUsableFile(adapter)) {
            return false;
        }
        try {
            return new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8).trim().equals(target.blob.key);
        } catch (IOException e) {
            return false;
        }
    }

    public static File findReady(Context context, String variant) {
        NeuropilotTarget target = targetFor(variant);
        File dir = new File(context.getApplicationContext().getFilesDir(), target.directoryName);
        return isExtracted(dir, target) ? dir : null;
    }

    public static String deviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + " hardware=" + Build.HARDWARE + " board=" + Build.BOARD;
    }
}
