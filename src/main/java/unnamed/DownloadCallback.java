/*
 * Turns a downloaded byte count into a percent within startPercent..endPercent and passes a
 * Progress labelled with the download to the callback. lastPercent is a shared holder of the last
 * reported value, so counts that round to the same percent send nothing.
 */
package unnamed;

/**
 * Maps downloaded bytes onto the startPercent..endPercent part of the progress bar and reports
 * only when the percent changes.
 */
public final class DownloadCallback implements Transform {
    public final long expectedBytes;
    public final int startPercent;
    public final int endPercent;
    public final PacketState lastPercent;
    public final ShowProgressCallback progress;
    public final String label;

    public DownloadCallback(long expectedBytes, int startPercent, int endPercent, PacketState lastPercent, ShowProgressCallback progress, String label) {
        this.expectedBytes = expectedBytes;
        this.startPercent = startPercent;
        this.endPercent = endPercent;
        this.lastPercent = lastPercent;
        this.progress = progress;
        this.label = label;
    }

    @Override
    public final Object apply(Object downloadedBytes) {
        long downloaded = (Long) downloadedBytes;
        // Linear scale: start 10, end 50, expected 1000 and downloaded 250 give 10 + 250 * 40 /
        // 1000 = 20. The max with 1 keeps a zero expected size from dividing by zero.
        int percent = (int) (startPercent + downloaded * (endPercent - startPercent) / Math.max(1L, expectedBytes));
        // Counts past expectedBytes, such as 2000 giving 90, are clamped to endPercent.
        percent = Math.max(startPercent, Math.min(endPercent, percent));
        if (percent != lastPercent.count) {
            lastPercent.count = percent;
            progress.invoke(new Progress("下载" + label, percent));
        }
        return UnitValue.INSTANCE;
    }
}
