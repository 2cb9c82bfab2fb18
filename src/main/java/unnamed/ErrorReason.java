/*
 * Outcomes of a PCM audio check, each with a display label and an isError flag; only WORKS is not
 * an error.
 */
package unnamed;

public enum ErrorReason {
    WORKS("PCM 能正常出声", false),
    NO_DATA_SESSION("手机想出声，却始终没有开数据会话", true),
    UNPLAYABLE("手机发来的 PCM 不像声音", true);

    public final String label;
    public final boolean isError;

    ErrorReason(String label, boolean isError) {
        this.label = label;
        this.isError = isError;
    }
}
