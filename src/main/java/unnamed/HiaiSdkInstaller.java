package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Huawei HiAI runtime, unpacked into filesDir/hiai_sdk and loaded once per process. Neither
 * its archive nor its library list is in the first commit: they come from the settings
 * arctrl.depth.hiai_sdk ("sha256:size") and arctrl.depth.hiai_libraries (names in load order).
 */
public final class HiaiSdkInstaller {
    public static final HiaiSdkInstaller INSTANCE = new HiaiSdkInstaller();
    public static final ModelArtifact artifact = ModelArtifact.fromSetting("hiai_sdk", "Huawei HiAI SDK runtime");
    public static final List libraryNames = Collections.unmodifiableList(new ArrayList(Arrays.asList(
            System.getProperty("arctrl.depth.hiai_libraries", "").isEmpty() ? new String[0]
                    : System.getProperty("arctrl.depth.hiai_libraries").split(","))));
    /** Set once every library is loaded, under the INSTANCE lock. */
    public static boolean loadNativeLibraries;
    /** The system page size the unpacked libraries are checked against. */
    public static long pageSize;

    private HiaiSdkInstaller() {
    }

    public static File installDir(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "hiai_sdk");
    }

    public static File extractDir(Context context) {
        return installDir(context);
    }

    public static void configurePageSize(long size) {
        pageSize = size;
    }

    /** Records the page size of the process that loads the extracted libraries. */
    public static void normalizeExtractedFiles(long size) {
        pageSize = size;
    }
}
