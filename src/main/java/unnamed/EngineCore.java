package unnamed;

/** The keystream engine a word-based MAC owns (kind 1: the ZUC-256 MAC's). */
public final class EngineCore extends EngineBase {
    public final int kind;

    public EngineCore(int kind) {
        this.kind = kind;
    }
}
