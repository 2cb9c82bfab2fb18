package unnamed;

import android.view.View;

/** The view that takes pointer capture when TaskDispatcher(1) runs. */
public final class PointerHolder {
    public final View view;

    public PointerHolder(View view) {
        this.view = view;
    }

    /** Capture needs focus in a focused window, and is asked for only once. */
    public boolean shouldCapture() {
        return view.hasFocus() && view.hasWindowFocus() && !view.hasPointerCapture();
    }
}
