/*
 * Bitmap drawable that also carries a weak reference to a BoxArtLoadTask, so holding the drawable
 * does not keep the task reachable.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public final class CallbackDrawable extends BitmapDrawable {
    public final WeakReference callbackRef;
    public CallbackDrawable(Resources res, Bitmap bitmap, BoxArtLoadTask callback) {
        super(res, bitmap);
        callbackRef = new WeakReference(callback);
    }
}
