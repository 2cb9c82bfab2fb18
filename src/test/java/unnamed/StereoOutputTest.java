package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.HardwareBuffer;
import android.view.Surface;

import shadows.ShadowVulkanMirrorRenderer;
import shadows.ShadowVulkanStereoDepthRenderer;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Stereo output (job 15): frames reach the renderer with the disparity, the content format and the dialog's choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVulkanStereoDepthRenderer.class, ShadowVulkanMirrorRenderer.class})
public final class StereoOutputTest {
    /** Waits until the render thread has run everything posted so far. */
    private static void drain(VulkanStereoDepthHost host) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        host.handler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static StereoOutputSession open(List<String> failures) {
        ReceiverPlayerActivity activity = Robolectric.buildActivity(ReceiverPlayerActivity.class).get();
        activity.getSharedPreferences("main_home", Context.MODE_PRIVATE).edit().putInt("stereo_3d_disparity_tenths_percent", 18).commit();
        VideoOutputController output = new VideoOutputController(activity, ScreenFormat.SIDE_BY_SIDE, false, SpatialBufferMode.AUTO, false, failures::add);
        DecoderHandle handle = output.createDecoder();
        assertNotNull(handle);
        handle.setOutputSurface(new Surface(new SurfaceTexture(1)));
        return output.decoder;
    }

    @Test
    public void decodedFramesReachTheRendererWithFormatAndDisparity() throws Exception {
        List<String> failures = new ArrayList<>();
        StereoOutputSession session = open(failures);
        VulkanStereoDepthHost host = session.disparityControl;
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(host.renderer);
        drain(host);
        // 18 tenths of a percent is a 1.8 % eye shift; the renderer works at 672x384, 30 fps.
        assertEquals(0.018f, renderer.depthStrength, 1e-6f);
        assertEquals(672, renderer.width);
        assertNotNull(renderer.surface);
        assertEquals(StereoFormat.TWO_D.nativeValue, renderer.contentFormat);
        assertEquals(StereoDepthEffect.FLAT.nativeValue, renderer.depthEffect);
        assertEquals(ScreenFormat.SIDE_BY_SIDE.disparity, renderer.cropAspect, 0f);

        HardwareBuffer buffer = HardwareBuffer.create(64, 36, HardwareBuffer.RGBA_8888, 1, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
        assertNull(session.submitFrame(buffer, new Rect(0, 0, 64, 36), 1, 2, 0));
        assertNull(session.submitFrame(buffer, new Rect(0, 0, 64, 36), 1, 2, 0));
        assertEquals(Arrays.asList(1L, 2L), renderer.decoderFrames);
        assertEquals(Arrays.asList(1L, 2L), renderer.flatFrames);
        assertTrue(failures.isEmpty());

        session.close();
        assertEquals("Stereo output is closed", session.submitFrame(buffer, new Rect(0, 0, 64, 36), 0, 0, 0));
    }

    @Test
    public void formatDialogChoicesReachTheRenderer() throws Exception {
        StereoOutputSession session = open(new ArrayList<>());
        VulkanStereoDepthHost host = session.disparityControl;
        ShadowVulkanStereoDepthRenderer renderer = Shadow.extract(host.renderer);
        ExtraParams choices = BluetoothSupport.createList();
        choices.addAll(Arrays.asList(StereoFormat.STEREO_FULL, StereoFormat.STEREO_HALF, StereoFormat.TWO_D, StereoFormat.TWO_D_TO_3D));
        AlertDialog dialog = new AlertDialog.Builder(Robolectric.buildActivity(ReceiverPlayerActivity.class).get()).create();
        DialogChoiceListener listener = new DialogChoiceListener(session, choices, 0);

        listener.onClick(dialog, 1);
        drain(host);
        assertSame(StereoFormat.STEREO_HALF, session.frameProcessor.format);
        assertEquals(StereoFormat.STEREO_HALF.nativeValue, renderer.contentFormat);

        listener.onClick(dialog, 0);
        drain(host);
        assertEquals(StereoFormat.STEREO_FULL.nativeValue, renderer.contentFormat);

        // Without a depth source (no 2D-to-3D conversion) the 2D-to-3D choice is not applied.
        assertNull(session.frameProcessor.depthSource);
        listener.onClick(dialog, 3);
        drain(host);
        assertSame(StereoFormat.STEREO_FULL, session.frameProcessor.format);
        assertEquals(StereoDepthEffect.FLAT.nativeValue, renderer.depthEffect);
        session.close();
    }
}
