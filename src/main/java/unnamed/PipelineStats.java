/*
 * Immutable record of pipeline counters and timings that toString renders as two Chinese status
 * lines. The first line gives rates, drops, latency, backlog, size and decoder, and the second
 * gives pacing and timing figures. Negative float timings print as a dash, and whole clauses are
 * left out when their gate value is zero, negative or off.
 */
package unnamed;

import java.util.Locale;

public final class PipelineStats {
    public final float inputRate;
    public final float decodeRate;
    public final float presentRate;
    public final int dropped;
    /**
     * Like the other timing floats, a negative value is printed by formatFloat as a dash instead
     * of a number.
     */
    public final float latencyAvg;
    public final float latencyMax;
    public final int backlog;
    /**
     * Shown in the first line as the running total beside the current dropped count.
     */
    public final long droppedTotal;
    public final int width;
    public final int height;
    public final String decoderName;
    public final boolean keyFrame;
    public final int replayed;
    public final int queued;
    public final boolean pacing;
    public final float refreshMs;
    public final int sameRefresh;
    public final int deferred;
    public final int replaced;
    public final int misaligned;
    public final float frameToComposeAvg;
    public final float frameToComposeMax;
    public final float pacingWaitAvg;
    public final float jitterAvg;
    public final float jitterMax;
    public final float touchIntervalMin;
    public final float touchIntervalMax;

    public PipelineStats(
        float inputRate, float decodeRate, float presentRate, int dropped,
        float latencyAvg, float latencyMax, int backlog, long droppedTotal,
        int width, int height, String decoderName, boolean keyFrame,
        int replayed, int queued, boolean pacing, float refreshMs,
        int sameRefresh, int deferred, int replaced, int misaligned,
        float frameToComposeAvg, float frameToComposeMax, float pacingWaitAvg,
        float jitterAvg, float jitterMax, float touchIntervalMin,
        float touchIntervalMax
    ) {
        this.inputRate = inputRate;
        this.decodeRate = decodeRate;
        this.presentRate = presentRate;
        this.dropped = dropped;
        this.latencyAvg = latencyAvg;
        this.latencyMax = latencyMax;
        this.backlog = backlog;
        this.droppedTotal = droppedTotal;
        this.width = width;
        this.height = height;
        this.decoderName = decoderName;
        this.keyFrame = keyFrame;
        this.replayed = replayed;
        this.queued = queued;
        this.pacing = pacing;
        this.refreshMs = refreshMs;
        this.sameRefresh = sameRefresh;
        this.deferred = deferred;
        this.replaced = replaced;
        this.misaligned = misaligned;
        this.frameToComposeAvg = frameToComposeAvg;
        this.frameToComposeMax = frameToComposeMax;
        this.pacingWaitAvg = pacingWaitAvg;
        this.jitterAvg = jitterAvg;
        this.jitterMax = jitterMax;
        this.touchIntervalMin = touchIntervalMin;
        this.touchIntervalMax = touchIntervalMax;
    }

    public static String formatFloat(float v) {
        // Example: 12.34f gives "12.3" and -1f gives "-"; Locale.ROOT keeps a dot as the decimal
        // separator whatever the device locale is.
        return (v < 0f) ? "-" : String.format(Locale.ROOT, "%.1f", v);
    }

    @Override
    public final String toString() {
        String latS = formatFloat(latencyAvg);
        String maxS = formatFloat(latencyMax);
        // The replay and queue counts get a labelled clause only when they are above zero;
        // otherwise their slot is an empty string.
        String replayS = replayed > 0 ? Texts.labeled(replayed, " 重放 ") : "";
        // presentRate is formatted inline with the same rule as formatFloat, a null decoderName is
        // replaced by a fixed placeholder, and keyFrame appends a waiting note.
        String statsLine = String.format(
            Locale.ROOT,
            "输入 %.1f 解码 %.1f 上屏 %s 丢 %d（累计 %d）延迟 均 %s 最大 %s ms 积压 %d%s%s %dx%d %s%s",
            inputRate,
            decodeRate,
            (presentRate < 0) ? "-" : String.format(Locale.ROOT, "%.1f", presentRate),
            dropped,
            droppedTotal,
            latS,
            maxS,
            backlog,
            queued > 0 ? Texts.labeled(queued, " 待送 ") : "",
            replayS,
            width,
            height,
            (decoderName != null) ? decoderName : "无解码器",
            keyFrame ? " 等关键帧" : ""
        );
        StringBuilder timingLine = new StringBuilder();
        timingLine.append("上屏节拍 ").append(pacing ? "开" : "关");
        // A refresh interval of zero or less prints a placeholder note instead of the %.2f value.
        if (refreshMs > 0f) {
            timingLine.append(String.format(Locale.ROOT, "（刷新 %.2f ms）", refreshMs));
        } else {
            timingLine.append("（还没拿到刷新时刻）");
        }
        timingLine.append("：两帧同刷新 ").append(sameRefresh);
        if (pacing) {
            timingLine.append(" 顺延 ").append(deferred)
                .append(" 顶替 ").append(replaced);
        }
        // 0 值时省略
        if (misaligned > 0) {
            timingLine.append(" 未对齐 ").append(misaligned);
        }
        // A negative average hides the whole frame-to-compose clause, including the pacing-wait
        // part nested inside it.
        if (frameToComposeAvg >= 0f) {
            timingLine.append("；出帧到合成 均 ").append(formatFloat(frameToComposeAvg))
                .append(" 最大 ").append(formatFloat(frameToComposeMax))
                .append(" ms");
            if (pacing) {
                // 多等的刷新节拍段：只有节拍开着才出现这句
                timingLine.append("，节拍多等 均 ").append(formatFloat(pacingWaitAvg))
                    .append(" ms");
            }
        }
        // jitterAvg alone gates this clause; once it is shown, jitterMax and the touch-interval
        // bounds print even when negative, as dashes.
        if (jitterAvg >= 0f) {
            timingLine.append("；到达抖动 均 ").append(formatFloat(jitterAvg))
                .append(" 最大 ").append(formatFloat(jitterMax))
                .append(" ms，手机间隔 ").append(formatFloat(touchIntervalMin))
                .append("～").append(formatFloat(touchIntervalMax))
                .append(" ms");
        }
        // The stats line and the timing line are passed with a newline separator between them.
        return Strings.concat(statsLine, "\n", timingLine.toString());
    }
}
