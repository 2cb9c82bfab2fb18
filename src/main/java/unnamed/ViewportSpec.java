package unnamed;

/**
 * Where the phone's video lies in the view (left, top, width, height: the video fitted into the
 * view with its aspect kept, centred) and its size in phone pixels (columns, rows), so a touch
 * maps to the pixel the phone shows there.
 */
public final class ViewportSpec {
    public final int viewWidth;
    public final int viewHeight;
    public final int columns;
    public final int rows;
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public ViewportSpec(int viewWidth, int viewHeight, int columns, int rows) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.columns = columns;
        this.rows = rows;
        double scale = Math.min((double) viewWidth / columns, (double) viewHeight / rows);
        this.width = (int) Math.round(columns * scale);
        this.height = (int) Math.round(rows * scale);
        this.left = (viewWidth - width) / 2;
        this.top = (viewHeight - height) / 2;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ViewportSpec)) {
            return false;
        }
        ViewportSpec o = (ViewportSpec) other;
        return viewWidth == o.viewWidth && viewHeight == o.viewHeight && columns == o.columns && rows == o.rows;
    }

    @Override
    public int hashCode() {
        return ((viewWidth * 31 + viewHeight) * 31 + columns) * 31 + rows;
    }
}
