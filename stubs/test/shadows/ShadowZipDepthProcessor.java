// Robolectric stand-in for the ZipDepth inference engine (libarctrl_depth, onnxruntime, NPU runtimes): no model, live handles.
package shadows;

import com.nortevo.arctrl.*;

import android.hardware.HardwareBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZipDepthProcessor.class)
public class ShadowZipDepthProcessor {
    public static final AtomicLong nextHandle = new AtomicLong(1);
    /** One line per created processor: the backend and the files it was given. */
    public static final List<String> created = new ArrayList<>();
    public static final List<Long> released = new ArrayList<>();
    public static final List<Long> depthFrames = new ArrayList<>();

    private static synchronized long create(String line) {
        created.add(line);
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static long nativeCreate(String config, String model, int width, int height) {
        return create("onnx " + model);
    }

    @Implementation
    protected static long nativeCreateNcnnZipDepth(String param, String bin, String metadata, int width, int height) {
        return create("ncnn " + param + " " + bin);
    }

    @Implementation
    protected static long nativeCreateHiAiZipDepth(String model, String config, String spec, int width, int height) {
        return create("hiai " + model);
    }

    @Implementation
    protected static long nativeCreateMtkZipDepth(String config, String model, int width, int height, int priority) {
        return create("mtk " + model);
    }

    /**
     * Nothing is compiled here: the call only adds an mtk-compile line to created and uses up a
     * handle number that it never returns.
     */
    @Implementation
    protected static void nativeCompileZipDepthMtk(String config, String model, String processedConfig, String image, int width, int height) {
        create("mtk-compile " + model);
    }

    @Implementation
    protected static long nativeCreateQnnDirectZipDepth(String library, String weights, String cache, String platform, String runtime, int width, int height) {
        return create("qnn " + library);
    }

    @Implementation
    protected static long nativeCreateInputSlot(long processor) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected static String nativePrepareLayeredInputSlot(long slot, long renderer, long frameId, HardwareBuffer left, HardwareBuffer right, int width, int height, int flip, int blur, boolean blend) {
        return null;
    }

    @Implementation
    protected static synchronized String nativeSubmitInputSlotDepthFrame(long processor, long renderer, long frameId, long slot) {
        depthFrames.add(frameId);
        return null;
    }

    @Implementation
    protected static void nativeReleaseInputSlot(long slot) {
    }

    /** The stand-in device's time for one frame: a host JVM's wall time says nothing about a phone's GPU. */
    public static volatile double frameMs = 12;

    /** Runs a stand-in depth pass over a white 672x384 frame and reports the device's time and the output range. */
    @Implementation
    protected static String nativeProbeWhiteFrame(long processor) {
        // The depth pass is a fixed formula, not a model: each white pixel has luma 1, so depth =
        // 1 / (1 + 1) = 0.5, and the reply gives 0.5 for both minimum and maximum.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        float[] white = new float[672 * 384];
        java.util.Arrays.fill(white, 1f);
        for (float luma : white) {
            float depth = 1f / (1f + luma);
            min = Math.min(min, depth);
            max = Math.max(max, depth);
        }
        return "{\"status\":\"ok\",\"inferenceMs\":" + frameMs + ",\"minimum\":" + min + ",\"maximum\":" + max + "}";
    }

    @Implementation
    protected static synchronized void nativeRelease(long handle) {
        released.add(handle);
    }
}
