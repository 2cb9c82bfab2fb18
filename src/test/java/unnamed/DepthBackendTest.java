/*
 * Walks depth-model setup through one ModelArchiveServer shared by the whole class and through
 * shadows of the depth processor, the renderer and the Miracast and P2P classes. Unit-level tests
 * check three things: the backend list ZipDepthModels builds from Build.HARDWARE, the NCNN cache
 * check that needs both model files, and ModelStore's size-and-hash download check. The launcher
 * tests tap the "depth" switch, poll until isPreparingDepth clears, then read the static
 * ArDeviceHelper.selectedBackend and activeProcessor. forgetProbe resets those statics before each
 * test so one probe's result cannot carry into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.graphics.Rect;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import shadows.ShadowMiracastReceiver;
import shadows.ShadowP2pChannel;
import shadows.ShadowVulkanStereoDepthRenderer;
import shadows.ShadowWfdP2pManager;
import com.nortevo.arctrl.ZipDepthProcessor;
import shadows.ShadowZipDepthProcessor;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Depth model and 2D-to-3D from the launcher's switch, with the stand-in model
 * server; then the rules they rest on: backend order per chip, cache and download checks, Cancel,
 * and a candidate that fails its white-frame test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowZipDepthProcessor.class, ShadowVulkanStereoDepthRenderer.class, ShadowMiracastReceiver.class, ShadowWfdP2pManager.class, ShadowP2pChannel.class})
public final class DepthBackendTest {
    // Lives for the whole class, so its requests list keeps growing across tests; tests check for
    // contained paths or compare counts taken beforehand.
    private static ModelArchiveServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before NcnnGpuModelStore is first used: it reads its artifact setting once.
        server = new ModelArchiveServer();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test, so every test can fetch from the same server.
        server.close();
    }

    @Before
    public void forgetProbe() {
        // Both fields are static and outlive a single test; without this reset, the null checks in
        // the cancel and slow-GPU tests could see an earlier test's backend.
        ArDeviceHelper.selectedBackend = null;
        ArDeviceHelper.activeProcessor = null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void backendsAreOrderedByChip() {
        // Under Robolectric, Build.HARDWARE is "robolectric", which yields the default two-entry
        // list: QUALCOMM first, NCNN_VULKAN as fallback.
        List<BackendSpec> plain = ZipDepthModels.detectAccelerators();
        assertEquals(2, plain.size());
        assertEquals(AccelerationBackend.QUALCOMM, plain.get(0).backend);
        assertEquals(AccelerationBackend.NCNN_VULKAN, plain.get(1).backend);

        // Overwriting the static Build field changes what detectAccelerators reads; this hardware
        // string puts HIAI first, with NCNN_VULKAN still second.
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "kirin9000");
        List<BackendSpec> huawei = ZipDepthModels.detectAccelerators();
        assertEquals(AccelerationBackend.HIAI, huawei.get(0).backend);
        assertEquals(AccelerationBackend.NCNN_VULKAN, huawei.get(1).backend);

        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "mt6993");
        List<BackendSpec> mediatek = ZipDepthModels.detectAccelerators();
        assertEquals(AccelerationBackend.MTK, mediatek.get(0).backend);
        // For the MTK entry, the hardware string itself is carried as the spec's variant.
        assertEquals("mt6993", mediatek.get(0).variant);
        // Restores the default so later tests in the same JVM see the two-entry list again.
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "robolectric");
    }

    @Test
    public void cacheChecksNeedEveryFile() throws Exception {
        File dir = new File(context().getFilesDir(), "ncnn_zipdepth");
        // Clears any model left by another test, so both load and validateCache start from an
        // empty cache.
        FileUtils.deleteRecursively(dir);
        assertNull(NcnnGpuModelStore.load(context()));
        try {
            // A QUALCOMM spec with nothing cached is rejected with IllegalArgumentException.
            ZipDepthModels.validateCache(context(), new BackendSpec(AccelerationBackend.QUALCOMM));
            fail("no ONNX model yet");
        } catch (IllegalArgumentException expected) {
        }
        dir.mkdirs();
        // The param file alone is not enough: load stays null until the matching .bin exists too,
        // and one byte in each file is enough for it to succeed.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "zipdepth_672x384_fp16.ncnn.param"))) {
            out.write(1);
        }
        assertNull(NcnnGpuModelStore.load(context()));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "zipdepth_672x384_fp16.ncnn.bin"))) {
            out.write(1);
        }
        assertNotNull(NcnnGpuModelStore.load(context()));
        // With both files present, an NCNN_VULKAN spec resolves to an NcnnResolution.
        assertTrue(ZipDepthModels.validateCache(context(), new BackendSpec(AccelerationBackend.NCNN_VULKAN)) instanceof NcnnResolution);
        // Removed again so the launcher tests must download the model themselves.
        FileUtils.deleteRecursively(dir);
    }

    @Test
    public void downloadsAreCheckedBySizeAndHash() {
        ClosedFlagSet flags = new ClosedFlagSet();
        ShowProgressCallback progress = progress(flags);
        // The target path is derived from the archive's sha256 and deleted, so the first call has
        // to download.
        File target = ModelStore.resolveFile(context(), server.sha256);
        target.delete();
        try {
            // The expected size is one byte more than the served archive: the call throws, and the
            // target must not be left on disk.
            ModelStore.ensureDownloaded(0, 70, server.archive.length + 1L, flags, progress, context(), target, server.sha256, "test", "test");
            fail("wrong size accepted");
        } catch (RuntimeException expected) {
            assertFalse(target.exists());
        }
        // With the exact size, the same target file is returned, and isDownloaded then confirms it
        // by hash and length.
        assertEquals(target, ModelStore.ensureDownloaded(0, 70, server.archive.length, flags, progress, context(), target, server.sha256, "test", "test"));
        assertTrue(ModelStore.isDownloaded(context(), server.sha256, server.archive.length));
    }

    /** Polls the main looper until the launcher's background preparation has reported back. */
    private static void awaitPrepared(ReceiverEntryActivity entry) throws InterruptedException {
        // 600 passes of 50 ms cap the wait at about 30 s; each pass idles the main looper so the
        // result posted from the background can clear isPreparingDepth.
        for (int i = 0; i < 600 && entry.isPreparingDepth; i++) {
            Thread.sleep(50);
            TestScreens.idle();
        }
        assertFalse(entry.isPreparingDepth);
    }

    private static boolean depthSwitchOn(ReceiverEntryActivity entry) {
        // The switch is found by its "depth" view tag anywhere in the window's decor view.
        return ((CompoundButton) entry.getWindow().getDecorView().findViewWithTag("depth")).isChecked();
    }

    /**
     * Turning 2D-to-3D on in the launcher: the Qualcomm candidate fails (its runtime is not
     * served), the GPU model is downloaded, unpacked and white-frame tested; the player then
     * converts the protocol's frames through it and offers 2D-to-3D in the MENU dialog.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void depthConversionFromTheLauncherServesTheStream() throws Exception {
        // Empty cache, so the GPU model must come from the server rather than from disk.
        FileUtils.deleteRecursively(new File(context().getFilesDir(), "ncnn_zipdepth"));
        ReceiverEntryActivity entry = StereoOutputTest.launcher();
        StereoOutputTest.tap(entry, "depth");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The progress dialog is up while preparation runs and must be dismissed once it reports
        // back.
        assertTrue(dialog.isShowing());
        awaitPrepared(entry);
        assertFalse(dialog.isShowing());
        assertEquals(AccelerationBackend.NCNN_VULKAN, ArDeviceHelper.selectedBackend.backend);
        // Each fetch is recorded by path: the runtime artifact's key or the model's sha256, each
        // followed by ".blob".
        assertTrue(server.requests.contains("/" + QnnRuntimeInstaller.RUNTIME_ARTIFACT.key + ".blob"));
        assertTrue(server.requests.contains("/" + server.sha256 + ".blob"));
        assertNotNull(NcnnGpuModelStore.load(context()));
        assertTrue(depthSwitchOn(entry));

        ReceiverPlayerActivity player = StereoOutputTest.start(entry);
        assertTrue(player.videoOutput.highQuality);
        StereoOutputSession session = player.videoOutput.decoder;
        VulkanStereoDepthHost host = session.disparityControl;
        // The renderer's shadow exposes depthEffect and depthFrames, which the assertions below
        // read.
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(host.renderer);
        // The depth pipeline takes over the probed processor and switches to 2D-to-3D.
        for (int i = 0; i < 200 && session.frameProcessor.format != StereoFormat.TWO_D_TO_3D; i++) {
            // Up to 200 polls of 50 ms (about 10 s) for the session's processor to reach
            // TWO_D_TO_3D.
            Thread.sleep(50);
        }
        StereoOutputTest.drain(host);
        assertSame(StereoFormat.TWO_D_TO_3D, session.frameProcessor.format);
        assertEquals(StereoDepthEffect.DEPTH.nativeValue, renderer.depthEffect);
        // The newest processor the shadow created must be an NCNN one, and activeProcessor being
        // null shows the player took over the probed processor.
        assertTrue(ShadowZipDepthProcessor.created.get(ShadowZipDepthProcessor.created.size() - 1).startsWith("ncnn "));
        assertNull(ArDeviceHelper.activeProcessor);

        // Importing one frame returns null; the frame is then expected as 1 in both the
        // processor's and the renderer's depth frames, polled for up to about 10 s.
        assertNull(session.sink.importHardwareBuffer(StereoOutputTest.frame(), new Rect(0, 0, 64, 36), 0, 0, 0));
        for (int i = 0; i < 200 && !renderer.depthFrames.contains(1L); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowZipDepthProcessor.depthFrames.contains(1L));
        assertTrue(renderer.depthFrames.contains(1L));

        StereoOutputTest.streaming(player);
        StereoOutputTest.menu(player);
        // The MENU dialog must list four entries once 2D-to-3D is offered.
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        StereoOutputTest.choose(player, com.qiyi.video.cn.R.string.tv_format_2d);
        StereoOutputTest.drain(host);
        // Choosing the 2D entry moves the renderer's depth effect to FLAT.
        assertEquals(StereoDepthEffect.FLAT.nativeValue, renderer.depthEffect);
        session.close();
    }

    /** Cancel in the progress dialog stops the preparation: no backend, the switch goes off. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void cancelledPreparationStops() throws Exception {
        ReceiverEntryActivity entry = StereoOutputTest.launcher();
        // Snapshot of the server's request count; a cancelled preparation must add no requests to
        // it.
        int requests = server.requests.size();
        AlertDialog dialog;
        // The preparation waits for this lock before it probes, so Cancel comes first.
        synchronized (ZipDepthProcessor.FACTORY) {
            // The tap and the Cancel happen while this thread holds the FACTORY monitor, so the
            // background preparation is still blocked and sees the cancel before probing anything.
            StereoOutputTest.tap(entry, "depth");
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            TestScreens.idle();
        }
        // Once the monitor is released, preparation stops and clears isPreparingDepth.
        awaitPrepared(entry);
        assertFalse(dialog.isShowing());
        assertNull(ArDeviceHelper.selectedBackend);
        assertFalse(depthSwitchOn(entry));
        assertEquals(requests, server.requests.size());
    }

    /**
     * A candidate that fails its white-frame test (the GPU over 40 ms a frame) has its download
     * deleted; with none left the launcher says why and the switch stays off.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void slowGpuIsRejectedAndItsModelDeleted() throws Exception {
        // 55 ms per frame is over the 40 ms limit; the finally block puts back 12 because this
        // static shadow field is shared by every test.
        ShadowZipDepthProcessor.frameMs = 55;
        try {
            FileUtils.deleteRecursively(new File(context().getFilesDir(), "ncnn_zipdepth"));
            ReceiverEntryActivity entry = StereoOutputTest.launcher();
            StereoOutputTest.tap(entry, "depth");
            awaitPrepared(entry);
            assertNull(ArDeviceHelper.selectedBackend);
            // The rejected candidate's download is deleted, so load finds no model.
            assertNull(NcnnGpuModelStore.load(context()));
            // The toast text is also the failure message, so a mismatch shows what was actually
            // said.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("40 ms"));
            assertFalse(depthSwitchOn(entry));
        } finally {
            ShadowZipDepthProcessor.frameMs = 12;
        }
    }

    private static ShowProgressCallback progress(ClosedFlagSet flags) {
        // A separate launcher instance hosts the dialog, the status text and the horizontal bar
        // that the callback updates during ensureDownloaded.
        ReceiverEntryActivity entry = Robolectric.buildActivity(ReceiverEntryActivity.class).setup().get();
        TextView status = new TextView(entry);
        ProgressBar bar = new ProgressBar(entry, null, android.R.attr.progressBarStyleHorizontal);
        AlertDialog dialog = new AlertDialog.Builder(entry).setView(status).show();
        // Idles the main looper so the shown dialog is attached before the callback is built
        // around it.
        shadowOf(Looper.getMainLooper()).idle();
        return new ShowProgressCallback(entry, dialog, flags, status, bar);
    }
}
