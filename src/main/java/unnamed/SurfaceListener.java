/*
 * Callbacks for a Surface being created, changed and destroyed, each given the affected Surface.
 */
package unnamed;

import android.view.Surface;

public interface SurfaceListener {
    void onSurfaceDestroyed(Surface surface);

    void onSurfaceCreated(Surface surface);

    void onSurfaceChanged(Surface surface);
}
