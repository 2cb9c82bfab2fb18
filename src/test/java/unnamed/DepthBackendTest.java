package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import shadows.ShadowZipDepthProcessor;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Depth model (job 5): the backend order per chip, the cache checks, and the probe from the
 * launcher: the Qualcomm runtime is not served, so its candidate fails and the GPU model is
 * downloaded from the stand-in server, unpacked, opened and white-frame tested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowZipDepthProcessor.class})
public final class DepthBackendTest {
    private static ModelArchiveServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before NcnnGpuModelStore is first used: it reads its artifact setting once.
        server = new ModelArchiveServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void forgetProbe() {
        ArDeviceHelper.selectedBackend = null;
        ArDeviceHelper.activeProcessor = null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void backendsAreOrderedByChip() {
        List<BackendSpec> plain = ZipDepthModels.detectAccelerators();
        assertEquals(2, plain.size());
        assertEquals(AccelerationBackend.QUALCOMM, plain.get(0).backend);
        assertEquals(AccelerationBackend.NCNN_VULKAN, plain.get(1).backend);

        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "kirin9000");
        List<BackendSpec> huawei = ZipDepthModels.detectAccelerators();
        assertEquals(AccelerationBackend.HIAI, huawei.get(0).backend);
        assertEquals(AccelerationBackend.NCNN_VULKAN, huawei.get(1).backend);

        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "mt6993");
        List<BackendSpec> mediatek = ZipDepthModels.detectAccelerators();
        assertEquals(AccelerationBackend.MTK, mediatek.get(0).backend);
        assertEquals("mt6993", mediatek.get(0).variant);
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "robolectric");
    }

    @Test
    public void cacheChecksNeedEveryFile() throws Exception {
        File dir = new File(context().getFilesDir(), "ncnn_zipdepth");
        FileUtils.deleteRecursively(dir);
        assertNull(NcnnGpuModelStore.load(context()));
        try {
            ZipDepthModels.validateCache(context(), new BackendSpec(AccelerationBackend.QUALCOMM));
            fail("no ONNX model yet");
        } catch (IllegalArgumentException expected) {
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "zipdepth_672x384_fp16.ncnn.param"))) {
            out.write(1);
        }
        assertNull(NcnnGpuModelStore.load(context()));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "zipdepth_672x384_fp16.ncnn.bin"))) {
            out.write(1);
        }
        assertNotNull(NcnnGpuModelStore.load(context()));
        assertTrue(ZipDepthModels.validateCache(context(), new BackendSpec(AccelerationBackend.NCNN_VULKAN)) instanceof NcnnResolution);
        FileUtils.deleteRecursively(dir);
    }

    @Test
    public void downloadsAreCheckedBySizeAndHash() {
        ClosedFlagSet flags = new ClosedFlagSet();
        ShowProgressCallback progress = progress(flags);
        File target = ModelStore.resolveFile(context(), server.sha256);
        target.delete();
        try {
            ModelStore.ensureDownloaded(0, 70, server.archive.length + 1L, flags, progress, context(), target, server.sha256, "test", "test");
            fail("wrong size accepted");
        } catch (RuntimeException expected) {
            assertFalse(target.exists());
        }
        assertEquals(target, ModelStore.ensureDownloaded(0, 70, server.archive.length, flags, progress, context(), target, server.sha256, "test", "test"));
        assertTrue(ModelStore.isDownloaded(context(), server.sha256, server.archive.length));
    }

    @Test
    public void probeFallsBackToTheDownloadedGpuModel() throws Exception {
        FileUtils.deleteRecursively(new File(context().getFilesDir(), "ncnn_zipdepth"));
        ClosedFlagSet flags = new ClosedFlagSet();
        ShowProgressCallback progress = progress(flags);
        BackendSpec chosen = ArDeviceHelper.variantThree.selectDepthEngine(context(), progress, flags);
        assertEquals(AccelerationBackend.NCNN_VULKAN, chosen.backend);
        // Qualcomm came first and failed: its runtime is not on the server.
        assertTrue(server.requests.contains("/" + QnnRuntimeInstaller.RUNTIME_ARTIFACT.key + ".blob"));
        assertTrue(server.requests.contains("/" + server.sha256 + ".blob"));
        assertNotNull(NcnnGpuModelStore.load(context()));
        assertNotNull(ArDeviceHelper.activeProcessor);
        assertTrue(ShadowZipDepthProcessor.created.get(ShadowZipDepthProcessor.created.size() - 1).startsWith("ncnn "));
        // The chosen backend then serves 2D-to-3D: the retained processor is handed over once.
        assertNotNull(DepthProcessorFactory.getDepthProcessor(context()));
        assertNull(ArDeviceHelper.activeProcessor);
    }

    @Test
    public void cancelledProbeStops() throws Exception {
        ClosedFlagSet flags = new ClosedFlagSet();
        flags.closed = true;
        try {
            ArDeviceHelper.variantThree.selectDepthEngine(context(), progress(flags), flags);
            fail("cancelled probe went on");
        } catch (CancellationException expected) {
        }
        assertNull(ArDeviceHelper.selectedBackend);
    }

    private static ShowProgressCallback progress(ClosedFlagSet flags) {
        ReceiverEntryActivity entry = Robolectric.buildActivity(ReceiverEntryActivity.class).setup().get();
        TextView status = new TextView(entry);
        ProgressBar bar = new ProgressBar(entry, null, android.R.attr.progressBarStyleHorizontal);
        AlertDialog dialog = new AlertDialog.Builder(entry).setView(status).show();
        shadowOf(Looper.getMainLooper()).idle();
        return new ShowProgressCallback(entry, dialog, flags, status, bar);
    }
}
