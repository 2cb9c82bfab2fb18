package unnamed;

import android.graphics.Bitmap;

/** One phone app as the app grid shows it. */
public interface ListItem {
    String getId();

    String getLabel();

    Bitmap getIcon();
}
