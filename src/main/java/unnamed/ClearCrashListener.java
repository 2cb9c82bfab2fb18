package unnamed;

import android.view.View;

/** App grid clicks: kind 1 runs a tile's action, kind 2 the grid's stop action. */
public final class ClearCrashListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClearCrashListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) ((AppItem) target).action.invoke();
        else ((AppGridView) target).castController.invoke();
    }
}
