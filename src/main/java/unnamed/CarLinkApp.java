package unnamed;

import android.graphics.Bitmap;

/** One app from the phone's CarLink application list; icon may be null. */
public final class CarLinkApp implements ListItem {
    public final long id;
    public final String name;
    public final Bitmap icon;

    public CarLinkApp(long id, String name, Bitmap icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public Bitmap getIcon() {
        return icon;
    }
}
