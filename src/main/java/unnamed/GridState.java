package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

/**
 * Sizes for one build of the app grid. isTablet means the compact layout (under 600 dp wide):
 * smaller margins, fewer columns and a one-column letter rail. views maps app ids to icon views.
 */
public final class GridState {
    public final Context context;
    public final int width;
    public final int height;
    public final LinkedHashMap views = new LinkedHashMap();

    public GridState(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public boolean isTablet() {
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = width > 0 ? (int) (width / density) : context.getResources().getConfiguration().screenWidthDp;
        return widthDp < 600;
    }

    public int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** One letter cell: full width, an equal share of the rail's height. */
    public LinearLayout.LayoutParams cellParams() {
        return new LinearLayout.LayoutParams(-1, 0, 1.0f);
    }

    public static GradientDrawable colorDrawable(GridState state, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(state.dp(8));
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }
}
