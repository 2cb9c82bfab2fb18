/*
 * Shows a dialog on a second Display that holds a single SurfaceView sized to the output's width
 * and height. The view's surface is handed, with the controller and output, to an
 * OutputSurfaceCallback. onCreate applies window flags, the cutout mode, the preferred display
 * mode and the refresh rate taken from the output. Key events reach the controller's diagnostics
 * sink when one is set, and then go through normal dispatch.
 */
package unnamed;

import android.app.Presentation;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nortevo.arctrl.arglasslib3dof.LibraryDisplayOutput;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

public final class SecondaryPresentation extends Presentation {
    public final UltrawideController controller;
    public final LibraryDisplayOutput output;

    public SecondaryPresentation(Display display, UltrawideController controller, LibraryDisplayOutput libraryDisplayOutput, ReceiverPlayerActivity receiverPlayerActivity) {
        super(receiverPlayerActivity, display);
        this.controller = controller;
        this.output = libraryDisplayOutput;
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Throws NullPointerException for a null event before the sink is consulted.
        event.getClass();
        EventDispatcher dispatcher = this.controller.diagnosticsSink;
        if (dispatcher != null) {
            // The sink's result is not used; the event is always dispatched normally afterwards.
            dispatcher.handle(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override // android.app.Presentation, android.app.Dialog
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        UltrawideController arGlassesUltrawideController = this.controller;
        LibraryDisplayOutput deviceOutput = this.output;
        if (window != null) {
            window.addFlags(1680);
            // The extra flag 8 is added only when the controller does not use a display listener.
            if (!arGlassesUltrawideController.useDisplayListener) {
                window.addFlags(8);
            }
            if (Build.VERSION.SDK_INT >= 30) {
                InputRequestBuilder.applyWindowInsets(window);
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Cutout mode 3 is used on API 30 and above, and mode 1 below that.
            HidHelper.setCutoutMode(attributes, Build.VERSION.SDK_INT >= 30 ? 3 : 1);
            PermissionHelper.setPreferredDisplayModeId(attributes, deviceOutput.modeId);
            float f = deviceOutput.refreshHz;
            attributes.preferredRefreshRate = f;
            window.setAttributes(attributes);
        }
        SurfaceView surfaceView = new SurfaceView(getContext());
        // setFixedSize makes the surface buffer use the output's resolution whatever size the view
        // is laid out at.
        surfaceView.getHolder().setFixedSize(deviceOutput.width, deviceOutput.height);
        surfaceView.getHolder().addCallback(new OutputSurfaceCallback(arGlassesUltrawideController, deviceOutput));
        setContentView(surfaceView);
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public final void onWindowFocusChanged(boolean hasFocus) {
        View decorView;
        super.onWindowFocusChanged(hasFocus);
        // The system UI flags are reapplied each time the window regains focus; losing focus
        // changes nothing.
        if (hasFocus) {
            Window window = getWindow();
            if (window == null || (decorView = window.getDecorView()) == null) {
                return;
            }
            decorView.setSystemUiVisibility(5894);
        }
    }
}
