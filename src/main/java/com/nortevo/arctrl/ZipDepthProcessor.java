/*
 * Creates and drives native depth-estimation processors through raw long handles. The static
 * create methods each target a different inference backend and return only a handle. The caller
 * wraps that handle in the constructor to get probe and close. Input-slot helpers are static and
 * work on handles the caller tracks itself. Every creator passes the fixed 672 by 384 size.
 */
package com.nortevo.arctrl;

import android.hardware.HardwareBuffer;

import unnamed.DepthProcessorFactory;

public final class ZipDepthProcessor implements AutoCloseable {
    public static final DepthProcessorFactory FACTORY = new DepthProcessorFactory(17);
    private static final int DEFAULT_WIDTH = 672;
    private static final int DEFAULT_HEIGHT = 384;

    public long handle;

    static {
        // The three native libraries load in this order when the class is first initialized.
        System.loadLibrary("onnxruntime");
        System.loadLibrary("arctrl_mirror");
        System.loadLibrary("arctrl_depth");
    }

    /**
     * Takes ownership of a handle from one of the create methods. close releases it.
     */
    public ZipDepthProcessor(long handle) {
        this.handle = handle;
    }

    public static final long createZipDepth(
        String configFilePath,
        String modelFilePath
    ) {
        // Returns the raw native handle and does not build a ZipDepthProcessor.
        return nativeCreate(
            configFilePath,
            modelFilePath,
            DEFAULT_WIDTH,
            DEFAULT_HEIGHT
        );
    }

    public static final long createNcnnZipDepth(
        String paramFilePath,
        String binFilePath,
        String metadataFilePath
    ) {
        return nativeCreateNcnnZipDepth(
            paramFilePath,
            binFilePath,
            metadataFilePath,
            DEFAULT_WIDTH,
            DEFAULT_HEIGHT
        );
    }

public static final long createHiAiZipDepth(String modelFilePath, String configFilePath,
        String specFilePath) {
        return nativeCreateHiAiZipDepth(modelFilePath, configFilePath, specFilePath, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

public static final long createMtkZipDepth(String configFilePath, String modelFilePath) {
        // Unlike the other creators, this one passes an extra 100 after the size.
        return nativeCreateMtkZipDepth(configFilePath, modelFilePath, DEFAULT_WIDTH, DEFAULT_HEIGHT, 100);
    }

public static final void compileZipDepthMtk(String configFilePath, String modelFilePath,
        String processedInputConfigFilePath, String imageFilePath) {
        // Returns nothing. It runs the native compile step with the given paths at the default
        // size.
        nativeCompileZipDepthMtk(configFilePath, modelFilePath, processedInputConfigFilePath, imageFilePath, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public static final long createQnnDirectZipDepth(String qnnHtpPath, String modelFilePath, String specFilePath, String configFilePath, String imageFilePath) {
        return nativeCreateQnnDirectZipDepth(qnnHtpPath, modelFilePath, specFilePath, configFilePath, imageFilePath, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Once released, this throws IllegalStateException instead of returning a message as the
     * Vulkan wrappers do.
     */
    public final synchronized String probeWhiteFrame() {
        long nativeHandle = this.handle;
        if (nativeHandle == 0L) {
            throw new IllegalStateException("ZipDepthProcessor is released");
        }

        return nativeProbeWhiteFrame(nativeHandle);
    }

    @Override
    public final synchronized void close() {
        long nativeHandle = this.handle;
        this.handle = 0L;
        if (nativeHandle != 0L) {
            nativeRelease(nativeHandle);
        }
    }

    /**
     * These static helpers take raw handles and have no released check, so the caller must keep
     * the handles valid.
     */
    public static final long createInputSlot(long processorHandle) { return nativeCreateInputSlot(processorHandle); }

    public static final String prepareLayeredInputSlot(long slotHandle, long colorFrameHandle,
            long leftFrameHandle, HardwareBuffer leftFrame, int renderWidth, int renderHeight,
            int flipCode, int blurSigma, boolean inputBlend) {
        // Passes null for the second HardwareBuffer argument of the native call.
        return nativePrepareLayeredInputSlot(slotHandle, colorFrameHandle, leftFrameHandle, leftFrame, null, renderWidth, renderHeight, flipCode, blurSigma, inputBlend);
    }

    public static final String submitInputSlotDepthFrame(long depthFrameHandle, long slotHandle,
            long colorFrameHandle, long rightFrame) {
        return nativeSubmitInputSlotDepthFrame(depthFrameHandle, slotHandle, colorFrameHandle, rightFrame);
    }

    public static final void releaseInputSlot(long depthFrameHandle) { nativeReleaseInputSlot(depthFrameHandle); }

    private static final native void nativeCompileZipDepthMtk(String p0, String p1, String p2, String p3, int p4,
            int p5);

    private static final native long nativeCreate(String p0, String p1, int p2, int p3);

    private static final native long nativeCreateHiAiZipDepth(String p0, String p1, String p2, int p3, int p4);

    private static final native long nativeCreateInputSlot(long p0);

    private static final native long nativeCreateMtkZipDepth(String p0, String p1, int p2, int p3, int p4);

    private static final native long nativeCreateNcnnZipDepth(String p0, String p1, String p2, int p3, int p4);

    private static final native long nativeCreateQnnDirectZipDepth(String p0, String p1, String p2, String p3,
            String p4, int p5, int p6);

    private static final native String nativePrepareLayeredInputSlot(long p0, long p1, long p2, HardwareBuffer p3,
            HardwareBuffer p4, int p5, int p6, int p7, int p8, boolean p9);

    private static final native String nativeProbeWhiteFrame(long p0);

    private static final native void nativeRelease(long p0);

    private static final native void nativeReleaseInputSlot(long p0);

    private static final native String nativeSubmitInputSlotDepthFrame(long p0, long p1, long p2, long p3);
}
