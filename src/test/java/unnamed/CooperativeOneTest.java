package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestScreens.await;
import static unnamed.TestScreens.idle;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.view.Display;

import com.nortevo.arctrl.arglasslib3dof.NativeRenderer;
import com.nortevo.arctrl.arglasslib3dof.OneCooperativeDeviceRuntime;
import com.nortevo.arctrl.arglasslib3dof.X1BinderAcceptorService;
import com.nortevo.arctrl.arglasslib3dof.X1SdkService;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.nortevo.arglass.StandInXrealOne;

import java.io.IOException;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;

/** J7: XREAL One glasses run through the cooperative runtime and the SDK service process, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public final class CooperativeOneTest {

    /** Waits for the next service request (start or stop) the app makes of the system for that class. */
    private static Intent awaitService(String what, Supplier<Intent> next, Class<?> service) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(what, () -> {
            for (Intent intent = next.get(); intent != null && found[0] == null; intent = next.get()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theOneStartsTheSdkServiceAndItsOutputThroughTheCooperativeRuntime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int glassesDisplay = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(glassesDisplay)).setFlags(Display.FLAG_PRESENTATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        StandInXrealOne one = new StandInXrealOne("/dev/bus/usb/001/003").attach(app);
        try {
            ReceiverEntryActivity entry = Robolectric.setupActivity(ReceiverEntryActivity.class);
            for (String tag : new String[] {"protocol:miracast", "display:" + glassesDisplay, "format:SPATIAL", "start"}) {
                entry.getWindow().getDecorView().findViewWithTag(tag).performClick();
                idle();
            }
            ReceiverPlayerActivity player = Robolectric.buildActivity(ReceiverPlayerActivity.class,
                    shadowOf(entry).getNextStartedActivity()).setup().get();
            idle();
            UltrawideController controller = player.videoOutput.spatialRenderer;
            CooperativeSession session = controller.renderCallback;
            OneCooperativeDeviceRuntime runtime = session.cooperativeRuntime;

            // The One is taken cooperatively: its glasses network is chosen and the SDK process is asked for.
            Intent request = awaitService("SDK service start", shadowOf(app)::getNextStartedService, X1SdkService.class);
            assertEquals(2, session.cooperationMode);
            assertTrue(controller.cooperativeTrackingEnabled);
            assertTrue(runtime.getNetworkDescription(), runtime.getNetworkDescription().contains("SYSTEM"));
            assertEquals(one.network, app.getSystemService(ConnectivityManager.class).getBoundNetworkForProcess());
            assertTrue(request.getBooleanExtra("applyOneScreenDefaults", false));
            assertTrue(request.getBooleanExtra("requireDpInputReadback", false));

            // The system starts the SDK process: it opens the X1 acceptor and reports READY; the glasses report DP ready.
            ServiceController<X1SdkService> sdk = Robolectric.buildService(X1SdkService.class, request).create().startCommand(0, 1);
            awaitService("X1 acceptor start", shadowOf(app)::getNextStartedService, X1BinderAcceptorService.class);
            app.sendBroadcast(new Intent("com.example.arctrl.arglasslib3dof.X1_CONTROL_ACTION")
                    .putExtra("type", 32).putExtra("parameter1", 1).setPackage(app.getPackageName()));
            // Output started on the glasses display: the One display policy is applied and read back.
            await("One display policy", () -> !runtime.getBrightnessDescription().isEmpty());
            assertTrue(runtime.getBrightnessDescription(), !runtime.getBrightnessDescription().startsWith("显示设置未确认"));

            // Leaving the player stops the SDK process; it acknowledges, and the glasses network is let go.
            player.finish();
            idle();
            awaitService("SDK service stop", shadowOf(app)::getNextStoppedService, X1SdkService.class);
            sdk.destroy();
            await("session closed", () -> session.closeFuture.isDone());
            assertTrue(!session.closeFuture.isCompletedExceptionally());
            assertNull(app.getSystemService(ConnectivityManager.class).getBoundNetworkForProcess());
        } finally {
            one.detach();
        }
    }

    /**
     * Network rules: the SYSTEM policy fails without the glasses network; AUTO falls back to the USB broker only
     * when this app owns the glasses' USB device, and starts no broker otherwise.
     */
    @Test
    public void networkSelectionNeedsTheGlassesNetworkOrUsbOwnership() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInXrealOne one = new StandInXrealOne("/dev/bus/usb/001/004");
        NativeRenderer renderer = new NativeRenderer(null);

        try {
            new OneCooperativeDeviceRuntime(app, renderer, true, NetworkPolicy.SYSTEM).start(one.glasses, sample -> { });
            throw new AssertionError("SYSTEM policy started without the glasses network");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("One system network unavailable"));
        }
        try {
            new OneCooperativeDeviceRuntime(app, renderer, true, NetworkPolicy.AUTO).start(one.glasses, sample -> { });
            throw new AssertionError("USB takeover without USB permission");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("No USB permission"));
        }
        assertNull(OneChannelManager.activeSession);
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }
}
