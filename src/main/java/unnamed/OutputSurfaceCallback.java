/*
 * Connects a display output surface to an UltrawideController: the first surfaceChanged while the
 * controller is neither rendering nor stopped attaches the surface to its renderer and starts
 * rendering. Losing the surface while not stopped is reported through fail; creation does nothing.
 */
package unnamed;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.nortevo.arctrl.arglasslib3dof.LibraryDisplayOutput;

public final class OutputSurfaceCallback implements SurfaceHolder.Callback {
    public final UltrawideController owner;
    public final LibraryDisplayOutput output;

    public OutputSurfaceCallback(UltrawideController owner, LibraryDisplayOutput output) {
        this.owner = owner;
        this.output = output;
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.getClass();
        UltrawideController owner = this.owner;
        // rendering is set right after attach, so later size changes don't attach the surface
        // again.
        if (!(owner.rendering || owner.stopped)) {
            LibraryDisplayOutput output = this.output;
            int outputWidth = output.width;
            int outputHeight = output.height;
            // The log puts the surface buffer size next to the output mode size.
            Log.i("Ultrawide", "Output buffer " + width + "x" + height + " for mode " + outputWidth + "x" + outputHeight);
            Surface surface = holder.getSurface();
            surface.getClass();
            if (!owner.stopped) {
                owner.renderer.attach(surface);
                owner.rendering = true;
                owner.startRendering();
            }
        }
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        holder.getClass();
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        holder.getClass();
        if (!owner.stopped) {
            owner.fail("Spatial output was removed");
        }
    }
}
