/*
 * Static builders for labels, focusable buttons, vertical columns and square spacers, with sizes
 * given in dp and converted through the display density. Buttons run their Runnable on click and
 * get a rounded state-list background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

/**
 * The few view builders and colours the screens are made of; they are built in code, and every
 * button shows a clear focus state because the screens are driven by a remote.
 */
public final class ReceiverViews {
    public static final int backgroundColor = Color.rgb(16, 20, 26);
    public static final int accentColor = Color.rgb(64, 160, 255);
    public static final int textColor = Color.WHITE;
    public static final int mutedColor = Color.rgb(150, 158, 170);

    private ReceiverViews() {
    }

    public static int dp(Context context, int value) {
        // Scales by display density and rounds to the nearest pixel; at density 1.5, 7 dp gives
        // 10.5 and rounds to 11 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static TextView label(Context context, CharSequence text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        // SP units also follow the user's font-size setting, so labels grow with it while dp
        // paddings do not.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    public static TextView button(Context context, int textRes, Runnable action) {
        // Resolves the string resource and builds the same button as the text overload.
        return button(context, context.getString(textRes), action);
    }

    public static TextView button(Context context, CharSequence text, Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        // Keeps the text as written in case the theme styles buttons in capitals.
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(textColor);
        int padding = dp(context, 12);
        button.setPadding(padding, padding, padding, padding);
        // focusBackground makes new drawables on each call, so no two buttons share a background.
        button.setBackground(focusBackground(context));
        button.setFocusable(true);
        // The clicked view is ignored; only the supplied action runs.
        button.setOnClickListener(view -> action.run());
        return button;
    }

    public static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    public static void addSpace(ViewGroup parent, int dpSize) {
        int size = dp(parent.getContext(), dpSize);
        // Width and height are both the size, so one spacer gives the same gap in a vertical or a
        // horizontal parent.
        parent.addView(new Space(parent.getContext()), new ViewGroup.LayoutParams(size, size));
    }

    /** Accent while focused or pressed, a faint plate otherwise. */
    public static StateListDrawable focusBackground(Context context) {
        StateListDrawable background = new StateListDrawable();
        // The first state set that matches wins, so the empty set must stay last or it would hide
        // the focused and pressed looks.
        background.addState(new int[] { android.R.attr.state_focused }, rounded(context, accentColor));
        background.addState(new int[] { android.R.attr.state_pressed }, rounded(context, accentColor));
        // Alpha 48 of 255 makes a faint white plate over the dark background.
        background.addState(new int[0], rounded(context, Color.argb(48, 255, 255, 255)));
        return background;
    }

    private static GradientDrawable rounded(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, 8));
        return drawable;
    }
}
