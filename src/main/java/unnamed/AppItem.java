package unnamed;

import android.graphics.drawable.Drawable;

/** One tile of the app grid: what it shows and what a click runs. */
public final class AppItem {
    public final String label;
    public final Drawable icon;
    public final String id;
    public final CastController action;
    public final String contentDescription;

    public AppItem(String label, Drawable icon, String id, CastController action) {
        this.label = label;
        this.icon = icon;
        this.id = id;
        this.action = action;
        this.contentDescription = label;
    }
}
