/*
 * Records the stage a wireless session failed at and why; toString joins the stage label, 失败：, and
 * the message.
 */
package unnamed;

/** The wireless session failed at a stage. */
public final class FailureEvent extends AbstractError {
    public final ProgressStage stage;
    public final String message;

    public FailureEvent(ProgressStage stage, String message) {
        this.stage = stage;
        this.message = message;
    }

    @Override
    public String toString() {
        return stage.label + "失败：" + message;
    }
}
