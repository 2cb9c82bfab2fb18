package unnamed;

/** Posted by the app grid after a size change: kind 12 rebuilds it for the new size. */
public final class LoadingTimeout implements Runnable {
    public final int kind;
    public final AppGridView grid;

    public LoadingTimeout(int kind, AppGridView grid) {
        this.kind = kind;
        this.grid = grid;
    }

    @Override
    public void run() {
        grid.rebuildAppGrid();
    }
}
