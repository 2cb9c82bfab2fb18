/*
 * Produces a verified local copy of a content-addressed blob and returns its File. It first reuses
 * the target when both its size and SHA-256 match. Otherwise it tries a bundled asset named after
 * the hash, and failing that downloads from the URL. Each new copy is written to a temporary
 * sibling file, checked for exact size and hash, and only then moved onto the target. Progress is
 * reported within startPercent and endPercent, and the shared ClosedFlagSet is polled between
 * steps so a cancel stops work at the next check.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;

public final class BlobCacheTask implements CastController {
    private static final String TAG = "ArctrlDepthBlob";

    /**
     * Cancellation state shared with the caller: checkNotClosed is called before each stage, and
     * the closed field decides how failures are cleaned up and reported.
     */
    public final ClosedFlagSet flags;
    public final File target;
    public final long expectedBytes;
    /**
     * Expected SHA-256 of the blob; it also forms the bundled asset name blobs/<sha>.blob.
     */
    public final String expectedSha;
    public final String label;
    public final Context context;
    public final ShowProgressCallback progress;
    /**
     * Bounds of the percentages this task reports: copying or downloading starts at startPercent
     * and success reports endPercent.
     */
    public final int startPercent;
    public final int endPercent;
    public final String url;

    public BlobCacheTask(int startPercent, int endPercent, long expectedBytes, ClosedFlagSet flags, ShowProgressCallback progress, Context context, File target, String expectedSha, String label, String url) {
        this.flags = flags;
        this.target = target;
        this.expectedBytes = expectedBytes;
        this.expectedSha = expectedSha;
        this.label = label;
        this.context = context;
        this.progress = progress;
        this.startPercent = startPercent;
        this.endPercent = endPercent;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        try {
            ClosedFlagSet flags = this.flags;
            File target = this.target;
            long expectedBytes = this.expectedBytes;
            String expectedSha = this.expectedSha;
            String label = this.label;
            Context context = this.context;
            ShowProgressCallback progress = this.progress;
            int startPercent = this.startPercent;
            int endPercent = this.endPercent;
            String url = this.url;
            flags.checkNotClosed();
            // The size check comes first, so a file with the wrong length is rejected without
            // hashing it; a hash mismatch falls through and the file is replaced.
            if (target.isFile() && target.length() == expectedBytes) {
                String actualSha = ECFieldPoint.sha256(target, null);
                if (actualSha.equals(expectedSha)) {
                    Log.i(TAG, label + " blob cache hit path=" + target.getAbsolutePath() + " bytes=" + target.length());
                    return target;
                }
            }

            if (target.exists()) {
                Log.w(TAG, label + " blob cache invalid path=" + target.getAbsolutePath() + " bytes=" + target.length() + " expected=" + expectedBytes);
            } else {
                Log.i(TAG, label + " blob cache miss path=" + target.getAbsolutePath());
            }

            flags.checkNotClosed();
            String assetPath = "blobs/" + expectedSha + ".blob";

            InputStream asset = null;
            try {
                asset = context.getApplicationContext().getAssets().open(assetPath);
            } catch (IOException ignore) {
                // not bundled: fall back to the download below
            }
            if (asset != null) {
                File parent = target.getParentFile();
                if (parent != null) parent.mkdirs();
                // The separate .asset.tmp suffix keeps a bundled copy apart from a download temp
                // file, and a leftover from an earlier attempt is deleted before copying.
                File tmp = new File(target.getParentFile(), ArrayHashUtils.appendSuffix(target.getName(), ".asset.tmp"));
                if (tmp.exists()) tmp.delete();

                String shortDisplay = ECFieldPoint.shortLabel(label);
                progress.invoke(new Progress("使用内置".concat(shortDisplay), startPercent));
                try {
                    try {
                        FileOutputStream out = new FileOutputStream(tmp);
                        try {
                            long downloaded = 0L;
                            int lastPercent = startPercent;
                            // Copies in 1 MiB chunks, checking cancellation before each read and
                            // before each write.
                            byte[] buf = new byte[1048576];
                            while (true) {
                                flags.checkNotClosed();
                                int n;
                                if ((n = asset.read(buf)) != -1) {
                                    flags.checkNotClosed();
                                    out.write(buf, 0, n);
                                    downloaded += n;
                                    // Maps bytes copied onto the progress range and clamps it,
                                    // with the product done in long so large blobs cannot overflow
                                    // int. For example, start 0, end 70 and 1000 expected bytes
                                    // with 500 copied gives 500*70/1000+0 = 35, and an asset
                                    // longer than expected stays capped at 70.
                                    int percent = Math.max(startPercent, Math.min(endPercent, (int) ((downloaded * (long) (endPercent - startPercent)) / expectedBytes + startPercent)));
                                    // Only changed percentages are reported, so each whole percent
                                    // produces at most one update.
                                    if (percent != lastPercent) {
                                        progress.invoke(new Progress("使用内置" + shortDisplay, percent));
                                        lastPercent = percent;
                                    }
                                    continue;
                                }
                                break;
                            }
                        } catch (Throwable e) {
                            // On a write failure the output stream is closed through
                            // closeSuppressed and the original throwable is rethrown; the outer
                            // handler does the same for the asset stream.
                            CloseUtils.closeSuppressed(out, e);
                            throw e;
                        }
                        out.close();
                    } catch (Throwable e) {
                        CloseUtils.closeSuppressed(asset, e);
                        throw e;
                    }
                    asset.close();
                } catch (Throwable e) {
                    // A partial temp file is removed only when the task was cancelled; after other
                    // failures it stays until the next attempt deletes it before copying.
                    if (flags.closed) tmp.delete();
                    throw e;
                }

                flags.checkNotClosed();
                // Size is checked before hashing, so a truncated copy fails without reading the
                // whole file again.
                if (tmp.length() != expectedBytes)
                    throw new IllegalStateException("内置" + label + " 大小校验失败：expected=" + expectedBytes + " actual=" + tmp.length());
                String actualSha = ECFieldPoint.sha256(tmp, flags);
                if (!actualSha.equals(expectedSha))
                    throw new IllegalStateException("内置" + label + " SHA-256 校验失败：expected=" + expectedSha + " actual=" + actualSha);

                // The old invalid target is removed before renameTo so the verified temp file can
                // take its name; a failed rename throws instead of returning an unverified path.
                if (target.exists()) target.delete();
                if (!tmp.renameTo(target))
                    throw new IllegalStateException("无法保存内置" + label + "：" + target.getAbsolutePath());
                progress.invoke(new Progress("内置" + label + "准备完成", endPercent));
                Log.i(TAG, label + " blob copied from bundled asset path=" + target.getAbsolutePath());
                return target;
            }

            flags.checkNotClosed();
            File parent = target.getParentFile();
            if (parent != null) parent.mkdirs();
            File tmp = new File(target.getParentFile(), ArrayHashUtils.appendSuffix(target.getName(), ".tmp"));
            String shortDisplay = ECFieldPoint.shortLabel(label);
            progress.invoke(new Progress("下载".concat(shortDisplay), startPercent));
            try {
                // Mutable last-reported percent shared with DownloadCallback, seeded to -1 before
                // any report.
                PacketState lastPercent = new PacketState();
                lastPercent.count = -1;
                new UrlDownloader(url, expectedBytes, flags).download(tmp, new DownloadCallback(expectedBytes, startPercent, endPercent, lastPercent, progress, shortDisplay));

                flags.checkNotClosed();
                if (tmp.length() != expectedBytes)
                    throw new IllegalStateException(label + " 大小校验失败：expected=" + expectedBytes + " actual=" + tmp.length());
                String actualSha = ECFieldPoint.sha256(tmp, flags);
                if (!actualSha.equals(expectedSha))
                    throw new IllegalStateException(label + " SHA-256 校验失败：expected=" + expectedSha + " actual=" + actualSha);

                flags.checkNotClosed();
                // Asks for an atomic move that replaces an existing target, so the target path
                // goes from the old file straight to the verified one.
                PlatformApi.moveFile(tmp.toPath(), target.toPath(), new CopyOption[]{StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING});
            } catch (Throwable e) {
                try {
                    // If cancellation was requested, any failure, such as an I/O error from an
                    // interrupted download, is reported as CancelledException. The finally block
                    // deletes the temp file on every failure path.
                    if (flags.closed && !(e instanceof CancelledException))
                        throw new CancelledException();
                    throw e;
                } finally {
                    tmp.delete();
                }
            }
            tmp.delete();

            Log.i(TAG, label + " blob downloaded path=" + target.getAbsolutePath() + " bytes=" + target.length());
            progress.invoke(new Progress(label.concat("下载完成"), endPercent));
            flags.checkNotClosed();
            return target;
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions such as IOException leave invoke, which declares
            // none, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased at runtime, so it never fails and the original
        // throwable is thrown unchanged.
        throw (T) thrown;
    }
}
