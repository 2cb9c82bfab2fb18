/*
 * Installs a set of native runtime libraries into the app's qnn_runtime directory. install first
 * checks for a complete installation. Otherwise it fetches the archive blob identified by
 * RUNTIME_ARTIFACT's hash, extracts it and rechecks. Complete means a marker file whose text
 * matches that hash, plus every library in REQUIRED_LIBS present, non-empty and executable.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class QnnRuntimeInstaller {
    public static final QnnRuntimeInstaller INSTANCE = new QnnRuntimeInstaller();

    /**
     * All fifteen names end in .so, so each must also be executable to count as installed.
     */
    public static final List REQUIRED_LIBS = java.util.Arrays.asList(new String[]{
            "libQnnHtp.so",
            "libQnnSystem.so",
            "libQnnHtpPrepare.so",
            "libQnnHtpV68Skel.so",
            "libQnnHtpV68Stub.so",
            "libQnnHtpV69Skel.so",
            "libQnnHtpV69Stub.so",
            "libQnnHtpV73Skel.so",
            "libQnnHtpV73Stub.so",
            "libQnnHtpV75Skel.so",
            "libQnnHtpV75Stub.so",
            "libQnnHtpV79Skel.so",
            "libQnnHtpV79Stub.so",
            "libQnnHtpV81Skel.so",
            "libQnnHtpV81Stub.so"
    });
    /**
     * Hash, byte size and description of the archive; the hash also keys the blob file and is what
     * the marker must contain.
     */
    public static final ModelArtifact RUNTIME_ARTIFACT = new ModelArtifact(
            "7a42f14e84d00f0e62bcbc755af4dea2e2387450a4ed3342d594b2e6acaf363c",
            60835107L,
            "Qualcomm QNN Runtime 2.45.0 HTP arm64"
    );

    public static boolean isRuntimeComplete(File dir) throws IOException {
        File marker = new File(dir, ".extract_complete");
        if (!dir.isDirectory() || !marker.isFile()) return false;
        String text = TextUtils2.toText(FileUtils.readFile(marker)).toString();
        // A marker from a different artifact fails this check, so changing the artifact forces a
        // reinstall.
        if (!StringUtils.matches(text, RUNTIME_ARTIFACT.key)) return false;
        List required = REQUIRED_LIBS;
        if (required != null && !required.isEmpty()) {
            for (String name : (List<String>) required) {
                File lib = new File(dir, name);
                if (!lib.isFile() || lib.length() <= 0L) return false;
                if (name.endsWith(".so") && !lib.canExecute()) return false;
            }
        }
        return true;
    }

    public static File findInstalledRuntime(Context context) throws IOException {
        File runtimeDir = new File(context.getApplicationContext().getFilesDir(), "qnn_runtime");
        // Returns the directory only when the completeness check passes, and null otherwise.
        if (isRuntimeComplete(runtimeDir)) {
            File dir = runtimeDir;
            return dir;
        }
        return null;
    }

    public final void install(Context context, ShowProgressCallback progress, ClosedFlagSet flags) throws IOException, InterruptedException {
        // Synchronizing on the singleton serializes installs, so a second concurrent caller waits
        // and then takes the cache-hit path.
        synchronized (this) {
            flags.checkNotClosed();
            File runtimeDir = findInstalledRuntime(context);
            if (runtimeDir != null) {
                Log.i("ArctrlQnnRuntime", "QNN runtime cache hit dir=" + runtimeDir.getAbsolutePath());
                progress.invoke(new Progress("运行环境已下载", 70));
                return;
            }

            File blob = ModelStore.resolveFile(context, RUNTIME_ARTIFACT.key);
            Log.i("ArctrlQnnRuntime", "Preparing QNN runtime from blob=" + blob.getAbsolutePath());
            ModelArtifact artifact = RUNTIME_ARTIFACT;
            // Download progress spans 0 to 70 percent, the same 70 that is reported on a cache hit
            // and on completion.
            ModelStore.ensureDownloaded(0, 70, RUNTIME_ARTIFACT.size, flags, progress, context, blob, RUNTIME_ARTIFACT.key, artifact.description(), "运行环境");

            flags.checkNotClosed();
            File runtimeTarget = new File(context.getFilesDir(), "qnn_runtime");
            ModelStore.extractArchive(blob, runtimeTarget, RUNTIME_ARTIFACT.key, true, flags);

            flags.checkNotClosed();
            // extractArchive writes the marker only after extraction, so an interrupted extract is
            // never taken as complete. The recheck below confirms every library landed.
            if (!isRuntimeComplete(runtimeTarget)) {
                throw new IllegalStateException("高通 QNN 运行时解包不完整：" + runtimeTarget.getAbsolutePath());
            }

            Log.i("ArctrlQnnRuntime", "QNN runtime ready dir=" + runtimeTarget.getAbsolutePath());
            progress.invoke(new Progress("运行环境准备完成", 70));
        }
    }
}
