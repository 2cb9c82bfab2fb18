package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloaded depth artifacts: stored as filesDir/model_blobs/<sha256>.blob, fetched from
 * <base URL>/<sha256>.blob and unpacked from zip archives. The base URL is not in the first
 * commit: it is the system property arctrl.depth.base_url, else the preference
 * main_home/depth_model_base_url.
 */
public final class ModelStore {
    private ModelStore() {
    }

    public static File resolveFile(Context context, String key) {
        return new File(context.getApplicationContext().getFilesDir(), "model_blobs/" + key + ".blob");
    }

    public static boolean isDownloaded(Context context, String key, long size) {
        File file = resolveFile(context, key);
        return file.isFile() && file.length() == size;
    }

    /** The configured download base, or null. */
    public static String baseUrl(Context context) {
        String url = System.getProperty("arctrl.depth.base_url");
        if (url == null || url.isEmpty()) {
            url = context.getApplicationContext().getSharedPreferences("main_home", Context.MODE_PRIVATE).getString("depth_model_base_url", null);
        }
        if (url == null || url.isEmpty()) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Returns file once it holds the artifact (size and SHA-256 checked): kept, copied from the
     * bundled asset, or downloaded. Progress runs from startPercent to endPercent.
     */
    public static File ensureDownloaded(int startPercent, int endPercent, long size, ClosedFlagSet flags, ShowProgressCallback progress, Context context, File file, String key, String description, String label) {
        if (size < 0L) {
            throw new IllegalStateException(description + " is not configured");
        }
        String base = baseUrl(context);
        Log.i("ArctrlDepthBlob", "Ensure " + description + " key=" + key);
        return (File) new BlobCacheTask(startPercent, endPercent, size, flags, progress, context, file, key, label,
                base == null ? null : base + key + ".blob").invoke();
    }

    /**
     * Replaces dir with the zip's contents and then writes dir/.extract_complete holding key, so a
     * half-unpacked directory is never taken as complete. executable marks .so files executable.
     */
    public static void extractArchive(File archive, File dir, String key, boolean executable, ClosedFlagSet flags) throws IOException {
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
        dir.mkdirs();
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(archive))) {
            byte[] buffer = new byte[65536];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                flags.checkNotClosed();
                File out = new File(dir, entry.getName());
                // Entries may not leave the target directory.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad archive entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        flags.checkNotClosed();
                        stream.write(buffer, 0, n);
                    }
                }
                if (executable && out.getName().endsWith(".so")) {
                    out.setReadable(true, false);
                    out.setExecutable(true, false);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (flags.closed) {
                FileUtils.deleteRecursively(dir);
            }
            throw e;
        }
        try (FileOutputStream marker = new FileOutputStream(new File(dir, ".extract_complete"))) {
            marker.write(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
