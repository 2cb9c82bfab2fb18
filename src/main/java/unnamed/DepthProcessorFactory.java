/*
 * Builds a native ZipDepth depth processor for the acceleration backend that has been resolved,
 * and turns raw calibration payloads into a DisplayCalibration. It also holds byte-table, TLV and
 * 3x3 matrix helpers, plus callback and block-padding code whose branch is picked by kind.
 * getDepthProcessor locks ArDeviceHelper.variantThree and hands out a retained processor once, or
 * otherwise calls createProcessor. createProcessor dispatches on the AccelerationResolution
 * subtype and wraps the nonzero native handle it gets back. parseCalibration reads fixed
 * little-endian offsets through readVec3, readTransposedMat3 and parseSampleRecords, then rejects
 * any result that holds non-finite floats.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import com.nortevo.arctrl.ZipDepthProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


public final class DepthProcessorFactory implements ProfileCallback, DeviceCallback, BlockTransform {
    /**
     * Chooses the branch taken by the switch-based overrides. 10 selects the bit-complement
     * padding in decode and update. Every other value, including the 5 set by the five-argument
     * constructor, takes the zero-byte branch. The 7 and 8 cases of the listener methods do the
     * same as their default.
     */
    public final int kind;

    /**
     * Ignores every argument and fixes kind at 5, so instances built this way take the zero-byte
     * padding branches.
     */
    public DepthProcessorFactory(byte[] data, int offset, int length, byte[] extra, int extraOffset) {
        this.kind = 5;
    }

    /**
     * kind is stored as given with no range check; any value other than 10 behaves like zero-byte
     * padding.
     */
    public DepthProcessorFactory(int i9) {
        this.kind = i9;
    }

    private final void emptyUpdate(Calibration calibration) {}

    private final void emptyUpdateAlt(Calibration calibration) {}

    private final void emptyUpdateExtra(Calibration calibration) {}

    private final void emptyUpdate(ArrayList arrayList) {}

    private final void emptyUpdateAlt(ArrayList arrayList) {}

    private final void emptyUpdateExtra(ArrayList arrayList) {}

    private final void emptyUpdate(ImuInfo imuInfo) {}

    private final void emptyUpdateAlt(ImuInfo imuInfo) {}

    private final void emptyUpdateExtra(ImuInfo imuInfo) {}

    private final void emptyUpdate(SensorSample sample) {}

    private final void emptyUpdateAlt(SensorSample sample) {}

    private final void emptyUpdateExtra(SensorSample sample) {}

    private final void emptyUpdate(VendorRawImuSample sample) {}

    private final void emptyUpdateAlt(VendorRawImuSample sample) {}

    private final void emptyUpdateExtra(VendorRawImuSample sample) {}

    private final void emptyUpdate(ConnectedGlasses connectedGlasses, boolean z) {}

    private final void emptyUpdateAlt(ConnectedGlasses connectedGlasses, boolean z) {}

    private final void emptyUpdateExtra(ConnectedGlasses connectedGlasses, boolean z) {}

    private final void emptySetRandom(SecureRandom secureRandom) {}

    private final void emptySetRandomAlt(SecureRandom secureRandom) {}

    // 返回已保留的深度处理器，否则按探测到的后端新建
    public static ZipDepthProcessor getDepthProcessor(Context context) throws IOException, NoSuchAlgorithmException {
        // getClass() on each context acts as a null check, so a null context throws
        // NullPointerException before the lock is taken.
        context.getClass();
        ArDeviceHelper companion = ArDeviceHelper.variantThree;
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();

        ZipDepthProcessor retained;
        // Everything below runs while holding the ArDeviceHelper.variantThree monitor, including
        // the creation of a new processor. Two calls to this method therefore cannot both receive
        // the same retained processor, and a slow native load holds other callers back.
        synchronized (companion) {
            BackendSpec backend = ArDeviceHelper.selectedBackend;
            // Hardware probing must have set selectedBackend before this call; otherwise it fails
            // with IllegalStateException instead of picking a backend.
            if (backend == null) {
                throw new IllegalStateException("2D \u8f6c 3D \u540e\u7aef\u5c1a\u672a\u5b8c\u6210\u786c\u4ef6\u63a2\u6d4b");
            }
            ZipDepthProcessor zipDepthProcessor = ArDeviceHelper.activeProcessor;
            // With nothing retained, the model cache for the selected backend is validated and a
            // processor is created with no progress callback, no disposal flag and compilation
            // disabled. An MTK backend without a ready JIT cache therefore yields null here.
            if (zipDepthProcessor == null) {
                AtomicBoolean atomicBoolean = ZipDepthModels.cleanupStarted;
                Context applicationContext2 = applicationContext.getApplicationContext();
                applicationContext2.getClass();
                AccelerationResolution validateCache = ZipDepthModels.validateCache(applicationContext2, backend);
                DepthProcessorFactory config = ZipDepthProcessor.FACTORY;
                Context applicationContext3 = applicationContext.getApplicationContext();
                applicationContext3.getClass();
                return createProcessor(applicationContext3, validateCache, null, null, false);
            }

            // Clearing the field before returning gives the retained processor out only once; the
            // next call builds a fresh one.
            ArDeviceHelper.activeProcessor = null;
            Log.i("ArctrlDepthProbe", "Handing retained " + backend.describe() + " context to projection");
            retained = zipDepthProcessor;
        }
        return retained;
    }

    // 按后端接口创建 QNN、Qualcomm、MTK、HiAI 或 ncnn 深度处理器
    public static ZipDepthProcessor createProcessor(
        Context context, AccelerationResolution cache, ShowProgressCallback showProgressCallback, ClosedFlagSet nativeDisposedFlag, boolean allowCompile
    ) throws IOException, NoSuchAlgorithmException {
        long j;
        Context applicationContext = context.getApplicationContext();
        // The optional disposal flag is checked before any backend work begins, and again on both
        // sides of the MTK compile step.
        if (nativeDisposedFlag != null) {
            nativeDisposedFlag.checkNotClosed();
        }

        String processorPath;
        // Each branch below matches one resolution subtype and asks its native factory for a
        // handle. A handle of 0 counts as failure: the branch logs a warning and returns null
        // rather than throwing.
        if (cache instanceof QnnDirectResolution) {
            QnnRuntimeInstaller qnnRuntimeInstaller = QnnRuntimeInstaller.INSTANCE;
            applicationContext.getClass();
            // The QNN direct path needs the downloaded runtime directory; without it the method
            // logs a warning and returns null.
            File runtimeDir = QnnRuntimeInstaller.findInstalledRuntime(applicationContext);
            if (runtimeDir != null) {
                QnnDirectResolution qnnCache = (QnnDirectResolution) cache;
                String modelLibPath = qnnCache.libraryFile.getAbsolutePath();
                String weightsPath = qnnCache.weightsFile.getAbsolutePath();
                String cachePath = qnnCache.cacheFile.getAbsolutePath();
                String device = describeDevice();
                Log.i("ArctrlZipDepth",
                    StringBuilderUtils.builderOf("Creating prepared QNN C API ZipDepth processor modelLib=", modelLibPath, " weights=",
                        weightsPath, " cache=").append(cachePath).append(" on ").append(device).toString());

                String absolutePath = qnnCache.libraryFile.getAbsolutePath();
                absolutePath.getClass();
                String absolutePath2 = qnnCache.weightsFile.getAbsolutePath();
                absolutePath2.getClass();
                String absolutePath3 = qnnCache.cacheFile.getAbsolutePath();
                absolutePath3.getClass();
                // The graph name comes from the device-specific QNN spec, so the library, weights
                // and cache files are opened with the graph chosen for the current device.
                String str = ZipDepthModels.qnnSpecForDevice().graphName;
                String absolutePath4 = runtimeDir.getAbsolutePath();
                absolutePath4.getClass();
                long createQnnDirectZipDepth = ZipDepthProcessor.createQnnDirectZipDepth(absolutePath, absolutePath2, absolutePath3, str, absolutePath4);
                if (createQnnDirectZipDepth != 0) {
                    return new ZipDepthProcessor(createQnnDirectZipDepth);
                }

                Logger2.warn("Failed to create QNN C API depth processor");
                return null;
            }

            Logger2.warn("\u9ad8\u901a QNN \u8fd0\u884c\u65f6\u672a\u4e0b\u8f7d");
            return null;
        }

        if (cache instanceof HiaiResolution) {
            HiaiSdkInstaller hiaiSdkInstaller = HiaiSdkInstaller.INSTANCE;
            applicationContext.getClass();
            // Library loading sits inside the installer's monitor and behind the
            // loadNativeLibraries flag, so only the first successful pass loads the HiAI
            // libraries, even when several callers race.
            synchronized (hiaiSdkInstaller) {
                // Extracted files are normalized against the system page size on every call,
                // before the flag is checked.
                HiaiSdkInstaller.normalizeExtractedFiles(Os.sysconf(OsConstants._SC_PAGESIZE));
                if (!HiaiSdkInstaller.loadNativeLibraries) {
                    File normalizeInPlace = HiaiSdkInstaller.extractDir(applicationContext);
                    // The .extract_complete marker must exist in the extract directory. Without it
                    // the SDK counts as unprepared and an IllegalStateException is thrown.
                    if (new File(HiaiSdkInstaller.extractDir(applicationContext), ".extract_complete").isFile()) {
                        for (String fileName : (List<String>) HiaiSdkInstaller.libraryNames) {
                            File lib = new File(normalizeInPlace, fileName);
                            // Each SDK library is made read-only before System.load. If that
                            // fails, the load aborts with IllegalStateException and the flag stays
                            // false, so a later call tries again.
                            if (!lib.setReadOnly()) {
                                throw new IllegalStateException("Cannot protect HiAI library " + fileName);
                            }
                            System.load(lib.getAbsolutePath());
                        }
                        // arctrl_hiai is loaded only after every library named in libraryNames has
                        // loaded, and only then is the flag set.
                        System.loadLibrary("arctrl_hiai");
                        HiaiSdkInstaller.loadNativeLibraries = true;
                    } else {
                        throw new IllegalStateException("Huawei HiAI SDK has not been prepared");
                    }
                }
            }

            HiaiResolution hiaiCache = (HiaiResolution) cache;
            String blobPath = hiaiCache.graphFile.getAbsolutePath();
            String onnxPath = hiaiCache.onnxFile.getAbsolutePath();
            String cachePath = hiaiCache.cacheFile.getAbsolutePath();
            String device = describeDevice();
            Log.i("ArctrlZipDepth",
                StringBuilderUtils.builderOf("Creating prepared HiAI ZipDepth processor blob=", blobPath, " onnx=", onnxPath,
                    " cache=").append(cachePath).append(" on ").append(device).toString());

            String absolutePath = hiaiCache.graphFile.getAbsolutePath();
            absolutePath.getClass();
            String absolutePath2 = hiaiCache.onnxFile.getAbsolutePath();
            absolutePath2.getClass();
            String absolutePath3 = hiaiCache.cacheFile.getAbsolutePath();
            absolutePath3.getClass();
            // The native factory receives the graph blob, the ONNX file and the cache path; a
            // result of 0 means creation failed.
            long hiaiZipDepth = ZipDepthProcessor.createHiAiZipDepth(absolutePath, absolutePath2, absolutePath3);
            if (hiaiZipDepth != 0) {
                return new ZipDepthProcessor(hiaiZipDepth);
            }
            Logger2.warn("Failed to create HiAI depth processor");
            return null;
        } else if (cache instanceof HtpResolution) {
            QnnRuntimeInstaller qnnRuntimeInstaller2 = QnnRuntimeInstaller.INSTANCE;
            applicationContext.getClass();
            File runtimeDir2 = QnnRuntimeInstaller.findInstalledRuntime(applicationContext);
            if (runtimeDir2 != null) {
                Log.i(
                    "ArctrlZipDepth",
                    "Creating prepared Qualcomm ZipDepth processor htpModel=" + ((HtpResolution) cache).modelFile.getAbsolutePath() + " on " + describeDevice()
                );

                boolean useCanonicalModel = false;
                // Any exception while building or opening the projection graph sets
                // useCanonicalModel, and the original model file is opened instead. A 0 handle
                // returned from the projection path is not retried and simply fails below.
                try {
                    AtomicBoolean atomicBoolean2 = ZipDepthModels.cleanupStarted;
                    File ensureHtpProjection = ZipDepthModels.ensureHtpProjection(applicationContext, ((HtpResolution) cache).modelFile);
                    DepthProcessorFactory companion = ZipDepthProcessor.FACTORY;
                    String absolutePath5 = ensureHtpProjection.getAbsolutePath();
                    absolutePath5.getClass();
                    String absolutePath6 = runtimeDir2.getAbsolutePath();
                    absolutePath6.getClass();
                    j = ZipDepthProcessor.createZipDepth(absolutePath5, absolutePath6);
                } catch (Exception e9) {
                    useCanonicalModel = true;
                    Log.w("ArctrlZipDepth", "HTP projection graph unavailable, opening canonical model", e9);
                    j = 0;
                }

                if (useCanonicalModel) {
                    File file = ((HtpResolution) cache).modelFile;
                    DepthProcessorFactory companion2 = ZipDepthProcessor.FACTORY;
                    String absolutePath7 = file.getAbsolutePath();
                    absolutePath7.getClass();
                    String absolutePath8 = runtimeDir2.getAbsolutePath();
                    absolutePath8.getClass();
                    j = ZipDepthProcessor.createZipDepth(absolutePath7, absolutePath8);
                }
                if (j != 0) {
                    return new ZipDepthProcessor(j);
                }
                Logger2.warn("Failed to create Qualcomm depth processor");
                return null;
            }
            Logger2.warn("\u9ad8\u901a QNN \u8fd0\u884c\u65f6\u672a\u4e0b\u8f7d");
            return null;
        } else if (cache instanceof NcnnResolution) {
            NcnnResolution ncnnCache = (NcnnResolution) cache;
            Log.i("ArctrlZipDepth", "Creating prepared ncnn Vulkan ZipDepth processor param=" + ncnnCache.files.paramFile.getAbsolutePath() + " on " + describeDevice());

            String absolutePath9 = ncnnCache.files.paramFile.getAbsolutePath();
            absolutePath9.getClass();
            String absolutePath10 = ncnnCache.files.binFile.getAbsolutePath();
            absolutePath10.getClass();
            String absolutePath11 = ncnnCache.files.cacheFile.getAbsolutePath();
            absolutePath11.getClass();
            long createNcnnZipDepth = ZipDepthProcessor.createNcnnZipDepth(absolutePath9, absolutePath10, absolutePath11);
            if (createNcnnZipDepth != 0) {
                return new ZipDepthProcessor(createNcnnZipDepth);
            }
            Logger2.warn("Failed to create ncnn Vulkan depth processor");
            return null;
        } else if (cache instanceof MtkResolution) {
            applicationContext.getClass();
            MtkResolution localFileRecord = (MtkResolution) cache;
            // findReady returns the NeuroPilot library directory for this platform variant, or
            // null when that runtime is not ready, in which case the method warns and returns
            // null.
            File sharedLibraryDir = MtkNeuropilotRuntime.findReady(applicationContext, localFileRecord.variant);
            if (sharedLibraryDir != null) {
                MtkResolution record = (MtkResolution) cache;
                processorPath = sharedLibraryDir.getAbsolutePath();

                // A JIT cache file that exists and is non-empty is reused as it is; only a
                // progress message is reported.
                if (record.jitCacheFile.isFile() && record.jitCacheFile.length() > 0) {
                    if (showProgressCallback != null) {
                        showProgressCallback.invoke(new Progress("\u6821\u9a8c AI \u6a21\u578b cache", null));
                    }
                } else {
                    // Without a usable cache, compilation happens only when allowCompile is true.
                    // getDepthProcessor passes false, so on that path the missing cache is
                    // reported and null is returned.
                    if (!allowCompile) {
                        ErrorLogger.report(ExceptionText.joinMessage("MTK DLA cache \u672a\u751f\u6210\uff1a", record.jitCacheFile.getAbsolutePath()));
                        return null;
                    }
                    if (showProgressCallback != null) {
                        showProgressCallback.invoke(new Progress("\u7f16\u8bd1 AI \u6a21\u578b cache", null));
                    }
                    // The disposal flag is checked just before and just after the native compile,
                    // so a close that happens around the long compile is noticed on either side of
                    // it.
                    if (nativeDisposedFlag != null) {
                        nativeDisposedFlag.checkNotClosed();
                    }

                    String absolutePath12 = record.jitCacheFile.getAbsolutePath();
                    String str2 = record.variant;
                    Log.i("ArctrlZipDepth",
                        StringBuilderUtils.builderOf("Preparing MTK NeuroPilot JIT cache=", absolutePath12, " nativeLibDir=", processorPath,
                            " platform=").append(str2).toString());

                    String absolutePath13 = record.onnxFile.getAbsolutePath();
                    absolutePath13.getClass();
                    String absolutePath14 = record.jitCacheFile.getAbsolutePath();
                    absolutePath14.getClass();
                    String str3 = record.variant;
                    processorPath.getClass();
                    // The return value of compileZipDepthMtk is not used; success is judged only
                    // by the cache-file check that follows.
                    ZipDepthProcessor.compileZipDepthMtk(absolutePath13, absolutePath14, str3, processorPath);
                    if (nativeDisposedFlag != null) {
                        nativeDisposedFlag.checkNotClosed();
                    }
                }

                // The cache is checked again after compiling. A compile that left no file, or an
                // empty one, reports the missing cache and returns null instead of creating a
                // processor.
                if (record.jitCacheFile.isFile() && record.jitCacheFile.length() > 0) {
                    Log.i("ArctrlZipDepth",
                        StringBuilderUtils.builderOf("Creating prepared MTK NeuroPilot ZipDepth FP32 processor cache=",
                            record.jitCacheFile.getAbsolutePath(), " on ", describeDevice(), " nativeLibDir=").append(processorPath).toString());

                    String absolutePath15 = record.jitCacheFile.getAbsolutePath();
                    absolutePath15.getClass();
                    processorPath.getClass();
                    long mtkZipDepth = ZipDepthProcessor.createMtkZipDepth(absolutePath15, processorPath);
                    if (mtkZipDepth != 0) {
                        return new ZipDepthProcessor(mtkZipDepth);
                    }
                    Logger2.warn("Failed to create MTK depth processor");
                    return null;
                }
                ErrorLogger.report(ExceptionText.joinMessage("MTK DLA cache \u672a\u751f\u6210\uff1a", record.jitCacheFile.getAbsolutePath()));
                return null;
            }

            Logger2.warn("\u8054\u53d1\u79d1 NeuroPilot \u8fd0\u884c\u65f6\u672a\u4e0b\u8f7d");
            return null;
        } else {
            // Any other resolution subtype is reported as unsupported and yields null.
            Logger2.unsupported();
            return null;
        }
    }

    // 汇总设备制造商、型号、硬件、主板和 SoC 信息
    public static String describeDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String hardware = Build.HARDWARE;
        String board = Build.BOARD;
        String socModel;
        // Build.SOC_MODEL exists only from API 31, so older devices get soc=unknown. The result
        // reads like manufacturer=M model=X hardware=H board=B soc=unknown.
        if (Build.VERSION.SDK_INT >= 31) {
            socModel = Build.SOC_MODEL;
            socModel.getClass();
        } else {
            socModel = "unknown";
        }
        StringBuilder sb9 = StringBuilderUtils.builderOf("manufacturer=", manufacturer, " model=", model, " hardware=");
        ExceptionText.appendFields(sb9, hardware, " board=", board, " soc=");
        return sb9.append(socModel).toString();
    }

    /**
     * Needs an exact match against a SpatialBufferMode name; null or unknown text falls back to DEFAULT.
     */
    public static SpatialBufferMode parseGraphicsMode(String raw) {
        SpatialBufferMode fallback = SpatialBufferMode.DEFAULT;
        if (raw != null) {
            List entryList = SpatialBufferMode.entryList;
            entryList.getClass();
            // Linear scan over entryList: the do-while stops at the first exact name match, or
            // leaves match null once the list is exhausted.
            IndexedIterator iterator = new IndexedIterator(0, entryList);
            Object match;
            do {
                if (!iterator.hasNext()) {
                    match = null;
                    break;
                }
                match = iterator.next();
            } while (!StringUtils.equalsText(((SpatialBufferMode) match).name(), raw));
            SpatialBufferMode mode = (SpatialBufferMode) match;
            if (mode == null) {
                return fallback;
            }
            return mode;
        }
        return fallback;
    }

    // 解析 Viture IMU 标定参数
    public static DisplayCalibration parseCalibration(byte[] imuPayload, byte[] cameraRecordPayload, byte[] asyncPayload, byte[] headerPayload) {
        // 124 bytes covers the furthest read, the float at offset 120; shorter input is logged and
        // rejected with null.
        if (imuPayload.length >= 124) {
            ByteBuffer imuBuffer = ByteBuffer.wrap(imuPayload).order(ByteOrder.LITTLE_ENDIAN);
            // The scale at byte 64 must be finite and positive. The abs <= Float.MAX_VALUE test is
            // false for NaN and for both infinities, so values such as 0, -1 or NaN return null.
            float accScale = imuBuffer.getFloat(64);
            if (!(Math.abs(accScale) <= Float.MAX_VALUE && accScale > 0.0f)) {
                Logger2.error("VITURE factory acceleration scale is invalid");
                return null;
            }

            // Fixed layout: a vector at bytes 8-19 and a transposed 3x3 matrix at 20-55, noise
            // floats at 56 and 60, and the scale at 64. A second vector follows at 68-79, a second
            // matrix at 80-115, and further noise floats at 116 and 120.
            float[] leftCameraRotation = readVec3(imuBuffer, 8);
            float[] leftCameraTranslation = readTransposedMat3(imuBuffer, 20);
            float[] ahrsMount = readVec3(imuBuffer, 68);
            float[] displayMount = readTransposedMat3(imuBuffer, 80);
            // Camera records become samples; a null or malformed payload gives an empty list, not
            // null.
            List cameraTimestamps = parseSampleRecords(cameraRecordPayload);
            parseSampleRecords(asyncPayload);

            // Each of the four noise offsets becomes a NoiseField whose label labelFor builds from
            // the offset and the imu-record-float-at-byte- prefix.
            Iterable noiseOffsets = ExceptionUtils.listOf(new Integer[]{56, 60, 116, 120});
            int noiseCount = ((List) noiseOffsets).size();
            ArrayList noiseFields = new ArrayList<>(noiseCount);
            for (Number number : (Iterable<Number>) noiseOffsets) {
                int offset = number.intValue();
                String label = ArrayHashUtils.labelFor(offset, "imu-record-float-at-byte-");
                float noiseValue = imuBuffer.getFloat(offset);
                noiseFields.add(new NoiseField(noiseValue, label));
            }
            // All noise fields go into a single SampleSeries under a fixed packet identifier
            // string.
            List imuSeries = BluetoothSupport.singletonList(new SampleSeries("viture.v2-packet.0x3303", noiseFields));

            // The profile parameters are read from the header payload as given, even when it is
            // shorter than the 200 bytes needed for the raw copy below.
            ProfileParams airModeParams = AirModeFactory.fromBytes(headerPayload);
            ExtraParams extraParams = BluetoothSupport.createList();

            // The header is kept only when it holds at least 200 bytes; a null or shorter header
            // is left out of the extra parameters without error.
            byte[] headerCopy = headerPayload != null ? headerPayload.length >= 200 ? headerPayload : null : null;
            // Each kept raw payload is stored through Arrays.copyOf, so later writes to the
            // caller's arrays do not reach the calibration.
            if (headerCopy != null) {
                extraParams.add(
                    new EyeSample(
                        "viture.v2-packet",
                        12545,
                        Arrays.copyOf(headerCopy, headerCopy.length)
                    )
                );
            }
            extraParams.add(
                new EyeSample(
                    "viture.v2-packet",
                    13059,
                    Arrays.copyOf(imuPayload, imuPayload.length)
                )
            );
            if (cameraRecordPayload != null) {
                extraParams.add(
                    new EyeSample(
                        "viture.v2-packet",
                        13058,
                        Arrays.copyOf(cameraRecordPayload, cameraRecordPayload.length)
                    )
                );
            }
            if (asyncPayload != null) {
                extraParams.add(
                    new EyeSample(
                        "viture.v2-packet",
                        13061,
                        Arrays.copyOf(asyncPayload, asyncPayload.length)
                    )
                );
            }

            // The calibration object is built before validation and is returned only if the
            // finiteness scan below passes.
            DisplayCalibration calibration = new DisplayCalibration(
                leftCameraRotation,
                leftCameraTranslation,
                accScale,
                ahrsMount,
                displayMount,
                null,
                null,
                cameraTimestamps,
                imuSeries,
                extraParams,
                airModeParams
            );

            boolean allFinite = true;
            // Every component of the parsed vectors and matrices must be finite. The first NaN or
            // infinity ends the scan, logs an error and discards the calibration.
            Iterator<?> iterator = CollectionUtils2.toArrayList(
                ExceptionUtils.listOf(new float[][]{leftCameraRotation, leftCameraTranslation, ahrsMount, displayMount, null, null})
            ).iterator();
            while (iterator.hasNext()) {
                float[] values = (float[]) iterator.next();
                int index = 0;
                while (index < values.length) {
                    float value = values[index];
                    if (Math.abs(value) <= Float.MAX_VALUE) {
                        index++;
                        continue;
                    }

                    allFinite = false;
                    break;
                }
                if (!allFinite) {
                    Logger2.error("VITURE calibration contains non-finite values");
                    return null;
                }
            }
            return calibration;
        }

        Logger2.error("VITURE IMU calibration is shorter than 124 bytes");
        return null;
    }

    /**
     * Reads three consecutive floats at offset, offset+4 and offset+8, using the buffer's byte
     * order. The reads are absolute gets, so the buffer position does not change.
     */
    public static float[] readVec3(ByteBuffer buffer, int offset) {
        return new float[] {
            buffer.getFloat(offset + 0),
            buffer.getFloat(offset + 4),
            buffer.getFloat(offset + 8)
        };
    }

    /**
     * Reads nine floats stored row by row from byteOffset, then returns their transpose. Output
     * index c takes values[(c % 3) * 3 + c / 3], so output[1] is values[3], output[3] is
     * values[1], and the diagonal stays in place.
     */
    public static float[] readTransposedMat3(ByteBuffer buffer, int byteOffset) {
        float[] values = new float[9];
        int index = 0;
        while (index < 9) {
            values[index] = buffer.getFloat(byteOffset + index * 4);
            index++;
        }

        float[] matrix = new float[9];
        int column = 0;
        while (column < 9) {
            matrix[column] = values[((column % 3) * 3) + (column / 3)];
            column++;
        }
        return matrix;
    }

    /**
     * Multiplies two row-major 3x3 matrices: result[r*3+c] is row r of leftMatrix dotted with
     * column c of rightMatrix. Each product is a float multiply, summed in a double and cast back
     * to float, so the identity times M gives M.
     */
    public static float[] mulMat3(float[] leftMatrix, float[] rightMatrix) {
        float[] result = new float[9];

        int index = 0;
        while (index < 9) {
            int row = index / 3;
            int column = index % 3;
            double sum = 0.0d;
            for (int sharedIndex = 0; sharedIndex <= 2; sharedIndex++) {
                sum += leftMatrix[(row * 3) + sharedIndex] * rightMatrix[(sharedIndex * 3) + column];
            }
            result[index] = (float) sum;
            index++;
        }

        return result;
    }

    /**
     * Multiplies a row-major matrix by a column vector: result[r] is row r dotted with the vector,
     * in float, so the identity leaves (1, 2, 3) unchanged.
     */
    public static final float[] mulMat3Vec3(float[] matrix, float[] vector) {
        SpacePair spacePair = DisplayCalibration.defaultSpacePair;
        float[] result = new float[3];

        int row = 0;
        while (row < 3) {
            int base = row * 3;
            result[row] = matrix[base + 0] * vector[0] + matrix[base + 1] * vector[1] + matrix[base + 2] * vector[2];
            row++;
        }
        return result;
    }

    /**
     * Returns a new vector with x kept and y and z negated, so (1, 2, 3) becomes (1, -2, -3); src
     * itself is not modified.
     */
    public static final float[] flipYZ(float[] src) {
        SpacePair spacePair = DisplayCalibration.defaultSpacePair;
        float[] result = new float[3];
        result[1] = -src[1];
        result[2] = -src[2];
        result[0] = src[0];
        return result;
    }

    /**
     * Layout: a 12-byte header with the record count at byte 8, then count records of 16 bytes,
     * each a float timestamp and three floats. A 60-byte payload allows at most (60 - 12) / 16 = 3
     * records. A negative or oversized count, a null payload, or one under 12 bytes yields the
     * shared empty list.
     */
    public static List parseSampleRecords(byte[] payload) {
        if (payload != null && payload.length >= 12) {
            ByteBuffer sampleBuffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            int sampleCount = sampleBuffer.getInt(8);
            if (sampleCount >= 0 && sampleCount <= (payload.length - 12) / 16) {
                ArrayList samples = new ArrayList(sampleCount);
                int index = 0;
                while (index < sampleCount) {
                    int offset = 12 + (index * 16);
                    float timestamp = sampleBuffer.getFloat(offset + 0);
                    SpacePair spacePair = DisplayCalibration.defaultSpacePair;
                    samples.add(new CameraSample(timestamp, readVec3(sampleBuffer, offset + 4)));
                    index++;
                }

                // A second pass keeps only records whose timestamp and all three components are
                // finite, dropping bad entries silently instead of failing the whole list.
                ArrayList validSamples = new ArrayList();
                Iterator iterator = samples.iterator();
                Object resultSample;
                while (iterator.hasNext()) {
                    resultSample = iterator.next();
                    CameraSample sample = (CameraSample) resultSample;
                    boolean validSample = Math.abs(sample.timestamp) <= Float.MAX_VALUE;
                    if (validSample) {
                        float[] vector = sample.vector;
                        int componentIndex = 0;
                        while (componentIndex < 3) {
                            if (!(Math.abs(vector[componentIndex]) <= Float.MAX_VALUE)) {
                                validSample = false;
                                break;
                            }
                            componentIndex++;
                        }
                    }
                    if (validSample) {
                        validSamples.add(resultSample);
                    }
                }
                return validSamples;
            }
        }

        return EmptyCollections.EMPTY_LIST;
    }

    /**
     * Splits src into tag-length-value items: one tag byte, one length byte, then that many value
     * bytes, repeated until the queue is empty. For example, 01 02 AA BB gives a single item with
     * tag 1 and value AA BB.
     */
    public static ArrayList parseTlv(byte[] src) throws FrameException {
        int length = src.length;
        src.getClass();
        if (length < 0 || length > src.length) {
            int size = src.length;
            String message = ExceptionText.buildMessage("TLV \u8303\u56f4\u8d8a\u754c: offset=", " length=", " size=", 0, length).append(size)
                    .toString();
            throw new FrameException(message, null);
        }
        ByteQueue byteQueue = new ByteQueue(src, length);
        ArrayList tlvItems = new ArrayList();

        while (byteQueue.getRemaining() > 0) {
            int receivedTagType = byteQueue.readByte();
            int receivedTagLength = byteQueue.readByte();
            // A declared length larger than what remains fails the whole parse: the shortfall is
            // logged and null is returned, discarding the items already read.
            if (receivedTagLength > byteQueue.getRemaining()) {
                int remaining = byteQueue.getRemaining();
                Logger2.logDetail(ArrayHashUtils.appendCount(ExceptionText.buildMessage("TLV ", " \u58f0\u660e\u957f\u5ea6 ", "\uff0c\u53ea\u5269 ", receivedTagType, receivedTagLength), remaining, " \u5b57\u8282"), null);
                return null;
            }
            tlvItems.add(new TlvItem(receivedTagType, byteQueue.readBytes(receivedTagLength)));
        }

        return tlvItems;
    }

    // 在以换行分隔的后缀表中二分查找与标签匹配的规则
    public static final String findSuffixRule(byte[] bytes, byte[][] labels, int labelIndex) {
        // bytes must be a sorted table of entries, each ending in a newline byte (10), including
        // the last. The search joins labels from labelIndex onward with dots and compares them
        // unsigned, byte by byte, against the entry at each midpoint.
        int high = bytes.length;
        int low = 0;
        while (low < high) {
            int mid;
            // Backs up from the midpoint to just after the previous newline, or to index 0 when
            // there is none; the loop below then scans forward to the newline that closes that
            // entry.
            for (mid = (low + high) / 2; mid > -1 && bytes[mid] != 10; mid--) {}
            int start = mid + 1;
            int step = 1;
            int end;
            while (true) {
                end = start + step;
                if (bytes[end] == 10) {
                    break;
                }
                step++;
            }
            int suffixLength = end - start;
            int currentLabel = labelIndex;
            boolean expectDot = false;
            int labelByteIndex = 0;
            int suffixByteIndex = 0;
            int compareResult;
            // expectDot inserts a '.' (46) between labels. labelByteIndex is set to -1 so that it
            // becomes 0 for the next label's first byte once the dot has been compared.
            while (true) {
                int labelByte;
                if (expectDot) {
                    labelByte = 46;
                    expectDot = false;
                } else {
                    byte rawLabelByte = labels[currentLabel][labelByteIndex];
                    labelByte = rawLabelByte & 0xff;
                }
                byte suffixByte = bytes[start + suffixByteIndex];
                compareResult = labelByte - (suffixByte & 0xff);
                if (compareResult != 0) {
                    break;
                }
                suffixByteIndex++;
                labelByteIndex++;
                if (suffixByteIndex == suffixLength) {
                    break;
                }
                if (labels[currentLabel].length != labelByteIndex) {
                    continue;
                }
                if (currentLabel == labels.length - 1) {
                    break;
                }
                currentLabel++;
                expectDot = true;
                labelByteIndex = -1;
            }
            // A positive difference means the joined labels sort after this entry, so the search
            // moves right past its newline; a negative one moves left to mid. For labels co and uk
            // against the entry uk, 'c' - 'u' is negative and the search goes left.
            if (compareResult >= 0) {
                if (compareResult > 0) {
                    low = end + 1;
                    continue;
                }
                // When one side has run out with every compared byte equal, the remaining lengths
                // decide. Equal counts are an exact match, and the entry is returned decoded as
                // UTF-8. More label bytes left moves the search right; fewer moves it left.
                int suffixBytesLeft = suffixLength - suffixByteIndex;
                int labelBytesLeft = labels[currentLabel].length - labelByteIndex;
                currentLabel++;
                int labelCount = labels.length;
                for (; currentLabel < labelCount; currentLabel++) {
                    labelBytesLeft += labels[currentLabel].length;
                }
                if (labelBytesLeft >= suffixBytesLeft) {
                    if (labelBytesLeft <= suffixBytesLeft) {
                        Charset charset = StandardCharsets.UTF_8;
                        charset.getClass();
                        return new String(bytes, start, suffixLength, charset);
                    }
                    low = end + 1;
                    continue;
                }
            }
            high = mid;
        }
        return null;
    }

    @Override
    public void onSample(SensorSample imuFrame) {
        int currentKind = this.kind;
    }

    @Override
    public void onVendorSample(VendorRawImuSample sample) {
        int currentKind = this.kind;
    }

    @Override
    public void onError(String str) {
        // Every kind, 7 and 8 included, only null-checks the message through getClass, so a null
        // throws NullPointerException and nothing else happens.
        switch (this.kind) {
            case 7: {
                str.getClass();
                return;
            }
            case 8: {
                str.getClass();
                return;
            }
            default:
                str.getClass();
                return;
        }
    }

    @Override
    public int decode(byte[] data) {
        int padLen;
        switch (kind) {
            // Counts the run of trailing bytes equal to the last byte. expected stays -1 while
            // each earlier byte matches padByte, since (0 - 1) >> 31 is -1, and it drops to 0 at
            // the first mismatch, after which padLen stops growing. Every byte is still visited.
            // For example, 41 07 07 07 gives 3, and an empty array throws
            // ArrayIndexOutOfBoundsException.
            case 10: {
                int lastIndex = data.length - 1;
                int padByte = data[lastIndex] & 0xFF;
                padLen = 1;
                int expected = -1;
                int i = lastIndex - 1;
                while (i >= 0) {
                    expected &= (((data[i] & 0xFF) ^ padByte) - 1) >> 31;
                    padLen -= expected;
                    i--;
                }
                break;
            }
            // Counts trailing zero bytes the same branch-free way, since (b - 1) >> 31 is -1 only
            // when b is 0. For 41 00 00 the result is 2; an empty array gives 0.
            default: {
                padLen = 0;
                int expected = -1;
                int i = data.length - 1;
                while (i >= 0) {
                    expected &= ((data[i] & 0xFF) - 1) >> 31;
                    padLen -= expected;
                    i--;
                }
                break;
            }
        }
        return padLen;
    }

    @Override
    public void onProgress(CalibrationProgress calibrationProgress) {
        // As in onError, every branch only null-checks the progress object.
        switch (this.kind) {
            case 7: {
                calibrationProgress.getClass();
                return;
            }
            case 8: {
                calibrationProgress.getClass();
                return;
            }
            default:
                calibrationProgress.getClass();
                return;
        }
    }

    @Override
    public void logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onDevicesChanged(ArrayList arrayList) {
        int currentKind = this.kind;
    }

    @Override
    public void logInstallResult(int i9, Object obj) {
        String str;
        // Codes 1 to 8, 10 and 11 map to their result names; 9 and any unknown code log an empty
        // string.
        switch (i9) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with obj cast to Throwable, so obj must be a
        // Throwable or null for them. Every other code logs at debug level and ignores obj.
        if (i9 != 6 && i9 != 7 && i9 != 8) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) obj);
        }
    }

    @Override
    public void setRandom(SecureRandom secureRandom) {
        int currentKind = this.kind;
    }

    @Override
    public int update(int i9, byte[] dataArray) {
        int i10 = this.kind;
        // Pads dataArray from index i9 to its end and returns how many bytes were written; i9 = 5
        // in a 16-byte array fills 11 bytes.
        int length = dataArray.length - i9;
        int fillByte = 0;
        switch (i10) {
            // Kind 10 takes the fill from the low bit of data[i9 - 1], or of the final array byte
            // when i9 is 0. An even byte, such as 0x12, gives a 0xFF fill and an odd one gives
            // 0x00. When i9 > 0 the pad byte therefore differs from the last data byte, so
            // decode's trailing-run count stops at it.
            case 10: {
                if (i9 > 0 ? (dataArray[i9 - 1] & 1) == 0 : (dataArray[dataArray.length - 1] & 1) == 0) {
                    fillByte = 255; // 0xFF
                }
                int i = i9;
                while (i < dataArray.length) {
                    dataArray[i] = (byte) fillByte;
                    i++;
                }
                break;
            }
            // Every other kind zero-fills the tail, which the default branch of decode counts
            // back.
            default:
                int i = i9;
                while (i < dataArray.length) {
                    dataArray[i] = 0;
                    i++;
                }
                break;
        }
        return length;
    }

    @Override
    public void onImuInfo(ImuInfo kqRecord) {
        int currentKind = this.kind;
    }

    @Override
    public void onCalibration(Calibration deviceEvent) {
        // As in onError, every branch only null-checks the event.
        switch (this.kind) {
            case 7: {
                deviceEvent.getClass();
                return;
            }
            case 8: {
                deviceEvent.getClass();
                return;
            }
            default:
                deviceEvent.getClass();
                return;
        }
    }

    @Override
    public void onRawSample(VendorRawImuSample epRecord) {
        int currentKind = this.kind;
    }

    @Override
    public void onPermissionResult(ConnectedGlasses connectedGlasses, boolean z) {
        int currentKind = this.kind;
    }
}
