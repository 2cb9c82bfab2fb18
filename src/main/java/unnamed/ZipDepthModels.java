/*
 * Finds, downloads, installs and checks the files that a depth model needs on each acceleration
 * backend, all under the app files directory. detectAccelerators turns a lowercased Build
 * fingerprint into candidate BackendSpecs. prepareRuntime installs the runtime and then the model
 * for one spec, reporting progress from 0 to 80, and hands off to buildCacheEntry to get a
 * resolution that names every file. validateCache re-checks those files without downloading
 * anything. checkModelStatus reports readiness flags and, on its first call in the process, uses
 * the shared cleanupStarted flag to delete stored files that no candidate backend needs. Every
 * method builds the same fixed relative paths, and that is the only way they agree on locations.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public abstract class ZipDepthModels
{
  /**
   * Fixed file and asset names. resolveModelFile, ensureQnnLibrary, ensureHtpProjection and the
   * cleanup in checkModelStatus all build paths from these, so changing one moves where every
   * method looks.
   */
  private static final String ONNX_FILENAME = "zipdepth_base_672x384_fp32.onnx";
  private static final String QNN_DIRECT_MODEL_KEY = "zipdepth_qnn_direct_shared_graph_v1";
  private static final String QNN_DIRECT_LIBRARY_FILENAME = "libzipdepth_qnn_direct_shared.so";
  private static final String QNN_DIRECT_ASSET_PATH = "qnn_direct/libzipdepth_qnn_direct_shared.so";
  private static final String HTP_PROJECTION_FILENAME = "htp_projection.onnx";
  private static final String HTP_PROJECTION_ASSET_DIR = "zipdepth_htp";

  /**
   * Flipped once by compareAndSet in checkModelStatus, so the cleanup pass runs at most once per
   * process, even with concurrent callers; it is never reset here.
   */
  public static final AtomicBoolean cleanupStarted = new AtomicBoolean(false);
  /**
   * Each artifact pairs a key with an expected byte size and a description. ModelStore.resolveFile
   * uses the key to find the stored file, and the first 16 characters of the key go into cache
   * file names. The size is passed to ensureDownloaded and isDownloaded.
   */
  public static final ModelArtifact onnxModel = new ModelArtifact("07cb763a6f36a308c99a98c617530df480f129ccb09a860fc783411290074684", 24591867L, "ZipDepth 672x384 FP32 ONNX model");
  public static final ModelArtifact qnnWeights = new ModelArtifact("0d2b3c938ab1812236fcb014eb202b388c953daf404642d65f7bd0e2b91bc755", 6225920L, "ZipDepth 672x384 QNN direct shared quantized weights");
  public static final ModelArtifact hiaiGraph = new ModelArtifact("7ca3070910706b2c6ec52521976eb06f2c4ac19325669ba3120deb121c528854", 46621L, "ZipDepth 672x384 Huawei HiAI graph recipe");

  /**
   * Maps a spec to the one file that checkModelStatus treats as that backend's model: the
   * shared-graph library for QNN_DIRECT, the ONNX file for QUALCOMM, the stored graph for HIAI,
   * the ncnn .bin for NCNN_VULKAN and the compiled .dla cache for MTK.
   */
  public static File resolveModelFile(Context context, BackendSpec spec)
  {
    switch (spec.backend)
    {
      case QNN_DIRECT:
        // QNN_DIRECT has a library path only on devices that qnnSpecForDevice recognizes; on any
        // other device the call goes to KotlinChecks.illegalArgument.
        if (ZipDepthModels.qnnSpecForDevice() != null)
        {
          return new File(context.getFilesDir(), "qnn_direct_zipdepth/" + QNN_DIRECT_MODEL_KEY + "/" + QNN_DIRECT_LIBRARY_FILENAME);
        }
        KotlinChecks.illegalArgument("Required value was null.");
        return null;
      case QUALCOMM: return ZipDepthModels.onnxModelFile(context);
      case HIAI: return ModelStore.resolveFile(context.getApplicationContext(), hiaiGraph.key);
      case NCNN_VULKAN:
        NcnnModelFiles files = NcnnGpuModelStore.load(context);
        // When the ncnn files are not loaded, the expected .bin path is still returned, so status
        // checks see a missing file instead of a null.
        return files != null ? files.binFile : new File(context.getFilesDir(), "ncnn_zipdepth/zipdepth_672x384_fp16.ncnn.bin");
      case MTK:
        String variant = spec.variant;
        // The MTK cache name depends on the variant, so a spec without one cannot be resolved.
        if (variant != null) return ZipDepthModels.mtkJitCacheFile(context, variant);
        KotlinChecks.illegalArgument("Required value was null.");
        return null;
      default:
        KotlinChecks.noWhenBranch();
        return null;
    }
  }

  /**
   * Deletes each direct child of directory whose name is not in keep, going through
   * removeObsoleteArtifact so subdirectories go too. A directory that is missing or unreadable, so
   * that listFiles gives null, is a no-op. An empty keep set clears every child. Victims are
   * collected first and deleted in a second loop.
   */
  public static void removeStaleFiles(File directory, Set<String> keep)
  {
    File[] children = directory.listFiles();
    if (children == null) return;
    List<File> stale = new ArrayList<>();
    for (File child : children)
    {
      if (!keep.contains(child.getName())) stale.add(child);
    }
    for (File child : stale)
    {
      removeObsoleteArtifact(child);
    }
  }

  /**
   * Best-effort delete for cleanup. A missing path returns at once. A throwable, or
   * deleteRecursively returning false, is caught and only logged as a warning, so a failed delete
   * never stops the caller's cleanup pass.
   */
  public static void removeObsoleteArtifact(File artifact)
  {
    if (!artifact.exists()) return;
    Object result;
    try
    {
      if (!FileUtils.deleteRecursively(artifact)) throw new IllegalStateException("deleteRecursively returned false");
      result = Log.i("ArctrlDepthModel", "Removed obsolete depth artifact " + artifact.getAbsolutePath());
    }
    catch (Throwable throwable)
    {
      // Failure wraps the throwable so that exceptionOrNull can tell it apart from the Log.i
      // return value that result holds on success.
      result = new Failure(throwable);
    }
    Throwable failure = ResultFailures.exceptionOrNull(result);
    if (failure != null)
    {
      Log.w("ArctrlDepthModel", "Unable to remove obsolete depth artifact " + artifact.getAbsolutePath(), failure);
    }
  }

  /**
   * Builds one lowercase, space-joined fingerprint from Build fields, and appends the SoC
   * manufacturer and model on API 31 (S) and up. All device detection in this class is substring
   * matching on this string; for example, a fingerprint containing "beam" picks the second graph
   * in qnnSpecForDevice.
   */
  public static String deviceHardwareId()
  {
    List<String> parts = ArrayHashUtils.mutableListOf(Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.HARDWARE, Build.BOARD, Build.DEVICE, Build.PRODUCT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
    {
      parts.add(Build.SOC_MANUFACTURER);
      parts.add(Build.SOC_MODEL);
    }
    return CollectionUtils2.joinToString(parts, " ", null, null, null, 62).toLowerCase(Locale.ROOT);
  }

  /**
   * Makes sure the shared-graph library sits at its fixed path, copying it from the bundled asset
   * when it is missing or empty. The copy goes to a sibling .tmp file that is then renamed onto
   * the target, so a failed copy never leaves a partial library at the real path.
   */
  public static File ensureQnnLibrary(Context context, QnnGraphSpec spec)
  {
    File outputFile = new File(context.getFilesDir(), "qnn_direct_zipdepth/" + QNN_DIRECT_MODEL_KEY + "/" + QNN_DIRECT_LIBRARY_FILENAME);
    // A usable existing file skips the copy, but it is still made world-readable and executable on
    // this path.
    if (isUsableFile(outputFile))
    {
      outputFile.setReadable(true, false);
      outputFile.setExecutable(true, false);
      return outputFile;
    }
    File parentFile = outputFile.getParentFile();
    if (parentFile != null) parentFile.mkdirs();
    File tempFile = new File(outputFile.getParentFile(), outputFile.getName() + ".tmp");
    Object result;
    try
    {
      InputStream input = context.getAssets().open(QNN_DIRECT_ASSET_PATH);
      try
      {
        FileOutputStream output = new FileOutputStream(tempFile);
        try { BluetoothSupport.copy(input, output); }
        catch (Throwable throwable) { try { throw throwable; } finally { CloseUtils.closeSuppressed(output, throwable); } }
        output.close();
      }
      catch (Throwable throwable) { try { throw throwable; } finally { CloseUtils.closeSuppressed(input, throwable); } }
      input.close();
      // A failed rename is raised as an exception so that the catch below deletes the temporary
      // file.
      if (!tempFile.renameTo(outputFile)) throw new IllegalStateException("无法保存 QNN 模型库：" + outputFile.getAbsolutePath());
      outputFile.setReadable(true, false);
      outputFile.setExecutable(true, false);
      result = Boolean.TRUE;
    }
    catch (Throwable throwable)
    {
      result = new Failure(throwable);
    }
    // Any failure, including a missing asset, becomes FALSE, and the temporary file is removed so
    // the next attempt starts clean.
    if (ResultFailures.exceptionOrNull(result) != null)
    {
      tempFile.delete();
      result = Boolean.FALSE;
    }
    // The call fails only when the copy failed and no usable file is at the target. The message
    // names both the target path and the asset path that could supply the library.
    if (!(Boolean) result && !isUsableFile(outputFile))
    {
      StateChecks.fail("QNN 模型库未准备：请先放到 " + outputFile.getAbsolutePath() + "，或内置 asset " + QNN_DIRECT_ASSET_PATH);
      return null;
    }
    return outputFile;
  }

  /**
   * Reads the projection asset named after the ONNX model key into memory, then installs it as
   * htp_projection.onnx beside outputFile unless an identical file is already there. The length is
   * compared first, so the existing file is only read when the sizes match. Writing uses a
   * uniquely named temporary file in the same directory followed by a rename; a failure deletes
   * the temporary file and rethrows.
   */
  public static File ensureHtpProjection(Context context, File outputFile) throws IOException
  {
    InputStream input = context.getAssets().open(HTP_PROJECTION_ASSET_DIR + "/" + onnxModel.key + ".onnx");
    byte[] projection;
    try
    {
      // The buffer starts at available() or 8192 bytes, whichever is larger. available() is only a
      // hint, so the buffer can still grow during the copy.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, input.available()));
      BluetoothSupport.copy(input, buffer);
      projection = buffer.toByteArray();
    }
    catch (Throwable throwable) { try { throw throwable; } finally { CloseUtils.closeSuppressed(input, throwable); } }
    input.close();
    File projectionFile = new File(outputFile.getParentFile(), HTP_PROJECTION_FILENAME);
    if (projectionFile.length() == (long) projection.length && Arrays.equals(FileUtils.readBytes(projectionFile), projection)) return projectionFile;
    File temporary = File.createTempFile("htp_projection-", ".tmp", outputFile.getParentFile());
    try
    {
      FileOutputStream output = new FileOutputStream(temporary);
      try { output.write(projection); }
      catch (Throwable throwable) { try { throw throwable; } finally { CloseUtils.closeSuppressed(output, throwable); } }
      output.close();
      if (!temporary.renameTo(projectionFile)) throw new IllegalStateException("Could not install HTP projection graph");
    }
    catch (Throwable throwable)
    {
      temporary.delete();
      throw throwable;
    }
    temporary.delete();
    return projectionFile;
  }

  /**
   * Usable means a regular file with at least one byte. Directories, missing paths and zero-length
   * leftovers all fail this check.
   */
  public static boolean isUsableFile(File file)
  {
    return file.isFile() && file.length() > 0L;
  }

  /**
   * Rebuilds the resolution for spec and returns it only if the files that branch checks are
   * usable: library and weights, ONNX model, graph and ONNX, param and bin, or the .dla cache. The
   * QNN context cache and the HIAI compiled cache are not required. For QNN_DIRECT, building the
   * entry can itself copy the library from assets. A failed check goes to
   * KotlinChecks.illegalArgument.
   */
  public static AccelerationResolution validateCache(Context context, BackendSpec spec)
  {
    Context applicationContext = context.getApplicationContext();
    AccelerationResolution resolution = ZipDepthModels.buildCacheEntry(applicationContext, spec);
    boolean readiness = false;
    if (resolution instanceof QnnDirectResolution)
    {
      QnnDirectResolution qnn = (QnnDirectResolution) resolution;
      if (isUsableFile(qnn.libraryFile) && isUsableFile(qnn.weightsFile)) readiness = true;
    }
    else if (resolution instanceof HtpResolution)
    {
      readiness = isUsableFile(((HtpResolution) resolution).modelFile);
    }
    else if (resolution instanceof HiaiResolution)
    {
      HiaiResolution hiai = (HiaiResolution) resolution;
      if (isUsableFile(hiai.graphFile) && isUsableFile(hiai.onnxFile)) readiness = true;
    }
    else if (resolution instanceof NcnnResolution)
    {
      NcnnModelFiles files = ((NcnnResolution) resolution).files;
      if (isUsableFile(files.paramFile) && isUsableFile(files.binFile)) readiness = true;
    }
    else if (resolution instanceof MtkResolution)
    {
      readiness = isUsableFile(((MtkResolution) resolution).jitCacheFile);
    }
    else
    {
      KotlinChecks.noWhenBranch();
      return null;
    }
    if (readiness)
    {
      return resolution;
    }
    KotlinChecks.illegalArgument("ZipDepth accelerator cache 未编译");
    return null;
  }

  /**
   * Creates mtk_jit_cache if needed and builds the name from the variant and
   * MtkNeuropilotRuntime.cacheKeyOf(variant). For example, variant "mt6991" gives
   * "zipdepth_672x384_mt6991_fp32_raw_explicit_conv_padding_v1_" plus that key plus ".dla". A new
   * variant or key means a new file, and cleanup drops names it no longer computes.
   */
  public static File mtkJitCacheFile(Context context, String runtimeVariant)
  {
    File directory = new File(context.getFilesDir(), "mtk_jit_cache");
    directory.mkdirs();
    return new File(directory, "zipdepth_672x384_" + runtimeVariant + "_fp32_raw_explicit_conv_padding_v1_" + MtkNeuropilotRuntime.cacheKeyOf(runtimeVariant) + ".dla");
  }

  /**
   * Works in two phases for one spec: first the backend runtime, with progress from 0 to 70, then
   * the model files, from 70 to 80. It finishes by returning buildCacheEntry's resolution.
   * operation.checkNotClosed runs between the steps, so closing the operation stops the work
   * between downloads and copies.
   */
  public static AccelerationResolution prepareRuntime(Context context, BackendSpec spec, ShowProgressCallback callback, ClosedFlagSet operation) throws IOException, InterruptedException, NoSuchAlgorithmException
  {
    Context applicationContext = context.getApplicationContext();
    operation.checkNotClosed();
    callback.invoke(new Progress("检查运行环境", 0));
    switch (spec.backend)
    {
      case QNN_DIRECT:
      case QUALCOMM:
        // QNN_DIRECT and QUALCOMM share the same runtime install.
        QnnRuntimeInstaller.INSTANCE.install(applicationContext, callback, operation);
        break;
      case HIAI:
      {
        // Locking the installer singleton means two callers in this process can't configure and
        // extract the SDK at the same time.
        synchronized (HiaiSdkInstaller.INSTANCE)
        {
          HiaiSdkInstaller.configurePageSize(Os.sysconf(OsConstants._SC_PAGESIZE));
          ModelArtifact sdk = HiaiSdkInstaller.artifact;
          String sdkKey = sdk.key;
          long sdkSize = sdk.size;
          String sdkDescription = sdk.description();
          // The SDK download uses progress 0 to 60 and is then extracted into installDir. The
          // graph description download below fills 60 to 70.
          ModelStore.extractArchive(ModelStore.ensureDownloaded(0, 60, sdkSize, operation, callback, applicationContext, ModelStore.resolveFile(applicationContext, sdk.key), sdkKey, sdkDescription, "华为 HiAI SDK"), HiaiSdkInstaller.installDir(applicationContext), sdk.key, false, operation);
        }
        Context graphContext = applicationContext.getApplicationContext();
        File graphFile = ModelStore.resolveFile(graphContext, hiaiGraph.key);
        Context downloadContext = applicationContext.getApplicationContext();
        ModelStore.ensureDownloaded(60, 70, hiaiGraph.size, operation, callback, downloadContext, graphFile, hiaiGraph.key, hiaiGraph.description(), "华为 HiAI 图描述");
        break;
      }
      case NCNN_VULKAN:
      {
        operation.checkNotClosed();
        // A model that NcnnGpuModelStore already loads skips the download and extraction and jumps
        // progress straight to 70.
        if (NcnnGpuModelStore.load(applicationContext) != null)
        {
          callback.invoke(new Progress("GPU 模型已下载", 70));
        }
        else
        {
          Context storeContext = applicationContext.getApplicationContext();
          ModelArtifact artifact = NcnnGpuModelStore.artifact;
          File archive = ModelStore.resolveFile(storeContext, artifact.key);
          ModelStore.ensureDownloaded(0, 70, artifact.size, operation, callback, storeContext, archive, artifact.key, artifact.description(), "GPU 模型");
          operation.checkNotClosed();
          File modelDir = new File(storeContext.getFilesDir(), "ncnn_zipdepth");
          ModelStore.extractArchive(archive, modelDir, artifact.key, false, operation);
          // The unpacked directory is verified with isComplete before success is reported; an
          // incomplete unpack fails here instead of being used.
          if (!NcnnGpuModelStore.isComplete(modelDir))
          {
            StateChecks.fail("ncnn GPU 模型解包不完整：" + modelDir.getAbsolutePath());
            return null;
          }
          Log.i("ArctrlNcnnDepth", "ncnn Vulkan ZipDepth ready dir=" + modelDir.getAbsolutePath());
          callback.invoke(new Progress("GPU 模型准备完成", 70));
          new File(modelDir, "zipdepth_672x384_fp16.ncnn.param");
          new File(modelDir, "zipdepth_672x384_fp16.ncnn.bin");
          new File(modelDir, "zipdepth_672x384_fp16.ncnn.spv-cache");
        }
        break;
      }
      case MTK:
      {
        String variant = spec.variant;
        if (variant == null)
        {
          KotlinChecks.illegalArgument("Required value was null.");
          return null;
        }
        operation.checkNotClosed();
        Context runtimeContext = applicationContext.getApplicationContext();
        NeuropilotTarget target = MtkNeuropilotRuntime.targetFor(variant);
        // A directory from findReady means the runtime for this variant is already prepared, so
        // nothing is downloaded or copied.
        File readyDir = MtkNeuropilotRuntime.findReady(runtimeContext, variant);
        if (readyDir != null)
        {
          Log.i("ArctrlMtkRuntime", "MTK runtime cache hit id=" + target.id + " dir=" + readyDir.getAbsolutePath());
          callback.invoke(new Progress("运行环境已下载", 70));
        }
        else
        {
          File blobFile = ModelStore.resolveFile(runtimeContext, target.blob.key);
          Log.i("ArctrlMtkRuntime", "Preparing MTK runtime id=" + target.id + " adapter=" + target.adapterName + " blob=" + blobFile.getAbsolutePath() + " on " + MtkNeuropilotRuntime.deviceDescription());
          ModelArtifact blob = target.blob;
          ModelStore.ensureDownloaded(0, 70, blob.size, operation, callback, runtimeContext, blobFile, blob.key, blob.description(), "运行环境");
          operation.checkNotClosed();
          File runtimeDir = new File(runtimeContext.getFilesDir(), target.directoryName);
          File adapterFile = new File(runtimeDir, target.adapterName);
          File completeMarker = new File(runtimeDir, ".extract_complete");
          // Extraction is a direct copy of the downloaded blob into the adapter file. The
          // directory is wiped first so leftovers from an earlier attempt can't mix in.
          if (!MtkNeuropilotRuntime.isExtracted(runtimeDir, target))
          {
            try
            {
              if (runtimeDir.exists()) FileUtils.deleteRecursively(runtimeDir);
              runtimeDir.mkdirs();
              FileInputStream input = new FileInputStream(blobFile);
              try
              {
                FileOutputStream output = new FileOutputStream(adapterFile);
                try
                {
                  // Copies in 1 MiB chunks and checks for cancellation before each read, so
                  // closing the operation stops a long copy within one chunk.
                  byte[] buffer = new byte[1048576];
                  while (true)
                  {
                    operation.checkNotClosed();
                    int read = input.read(buffer);
                    if (read == -1) break;
                    output.write(buffer, 0, read);
                  }
                }
                catch (Throwable throwable) { try { throw throwable; } finally { CloseUtils.closeSuppressed(output, throwable); } }
                output.close();
              }
              catch (Throwable throwable) { try { throw throwable; } finally { CloseUtils.closeSuppressed(input, throwable); } }
              input.close();
              operation.checkNotClosed();
              // The adapter is made owner-executable, and the marker holding the blob key is
              // written last, so a copy that stops midway leaves no marker.
              adapterFile.setExecutable(true, true);
              FileUtils.writeText(completeMarker, target.blob.key);
            }
            catch (Throwable throwable)
            {
              // A cancelled extraction leaves no half-written runtime behind
              if (operation.closed) FileUtils.deleteRecursively(runtimeDir);
              throw throwable;
            }
          }
          operation.checkNotClosed();
          // Re-checked both after a fresh extraction and when the directory already passed
          // isExtracted; if isExtracted still fails here, the call fails with the runtime path.
          if (!MtkNeuropilotRuntime.isExtracted(runtimeDir, target))
          {
            StateChecks.fail("联发科 NeuroPilot 运行时准备不完整：" + runtimeDir.getAbsolutePath());
            return null;
          }
          Log.i("ArctrlMtkRuntime", "MTK runtime ready id=" + target.id + " adapter=" + adapterFile.getAbsolutePath() + " bytes=" + adapterFile.length() + " cacheKey=" + MtkNeuropilotRuntime.cacheKeyOf(variant));
          callback.invoke(new Progress("运行环境准备完成", 70));
        }
        break;
      }
      default:
        KotlinChecks.noWhenBranch();
        return null;
    }
    operation.checkNotClosed();
    // Second phase: the model files, on top of the runtime. NCNN_VULKAN already got its model in
    // the first phase.
    switch (spec.backend)
    {
      case QNN_DIRECT:
      {
        QnnGraphSpec qnn = ZipDepthModels.qnnSpecForDevice();
        if (qnn == null)
        {
          KotlinChecks.illegalArgument("Required value was null.");
          return null;
        }
        Context weightsContext = applicationContext.getApplicationContext();
        File weightsFile = ModelStore.resolveFile(weightsContext, qnnWeights.key);
        Context downloadContext = applicationContext.getApplicationContext();
        // The QNN weights take progress 70 to 75; the library is then ensured at 76.
        ModelStore.ensureDownloaded(70, 75, qnnWeights.size, operation, callback, downloadContext, weightsFile, qnnWeights.key, qnnWeights.description(), "QNN 权重");
        callback.invoke(new Progress("准备 ZipDepth QNN 图", 76));
        ZipDepthModels.ensureQnnLibrary(applicationContext, qnn);
        break;
      }
      case QUALCOMM:
      case HIAI:
      case MTK:
        // QUALCOMM, HIAI and MTK all use the same ONNX file, downloaded with progress 70 to 80.
        ModelStore.ensureDownloaded(70, 80, onnxModel.size, operation, callback, applicationContext, ZipDepthModels.onnxModelFile(applicationContext), onnxModel.key, onnxModel.description(), "ZipDepth ONNX");
        break;
      case NCNN_VULKAN: break;
      default:
        KotlinChecks.noWhenBranch();
        return null;
    }
    callback.invoke(new Progress("模型已就绪，准备初始化", 80));
    return ZipDepthModels.buildCacheEntry(applicationContext, spec);
  }

  /**
   * Builds the backend-specific resolution from fixed paths without checking that the files exist,
   * which is validateCache's job. The exceptions: QNN_DIRECT calls ensureQnnLibrary, which may
   * copy the library, and NCNN_VULKAN fails when the model is not loaded. The HIAI and MTK
   * branches also create their cache directories.
   */
  public static AccelerationResolution buildCacheEntry(Context context, BackendSpec spec)
  {
    switch (spec.backend)
    {
      case QNN_DIRECT:
      {
        QnnGraphSpec qnn = ZipDepthModels.qnnSpecForDevice();
        if (qnn == null)
        {
          KotlinChecks.illegalArgument("Required value was null.");
          return null;
        }
        File libraryFile = ZipDepthModels.ensureQnnLibrary(context, qnn);
        Context applicationContext = context.getApplicationContext();
        File weights = ModelStore.resolveFile(applicationContext, qnnWeights.key);
        File cacheFile = ZipDepthModels.qnnContextCacheFile(context, qnn);
        return new QnnDirectResolution(libraryFile, weights, cacheFile);
      }
      case QUALCOMM:
      {
        File onnxFile = ZipDepthModels.onnxModelFile(context);
        return new HtpResolution(onnxFile);
      }
      case HIAI:
      {
        Context applicationContext = context.getApplicationContext();
        File descFile = ModelStore.resolveFile(applicationContext, hiaiGraph.key);
        File onnxFile = ZipDepthModels.onnxModelFile(context);
        String version = "";
        Object result;
        try
        {
          // SystemProperties is reached through reflection because it is not public API. Any
          // failure becomes a Failure, and the version stays empty.
          result = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, "ro.vendor.hiaiversion", "");
        }
        catch (Throwable throwable)
        {
          result = new Failure(throwable);
        }
        String property = (String) (result instanceof Failure ? null : result);
        if (property != null) version = property;
        // The version becomes part of the compiled-graph name, so a different version gets its own
        // cache. An empty version turns into "unknown", and each character other than a letter,
        // digit, dot, underscore or dash becomes "_"; for example, "100.500 (b)" becomes
        // "100.500__b_".
        String versionLabel = version.length() == 0 ? "unknown" : version;
        Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
        String safeVersion = pattern.matcher(versionLabel).replaceAll("_");
        File directory = new File(context.getFilesDir(), "hiai_cache");
        directory.mkdirs();
        // The first 16 characters of the graph key also go into the name, so a new graph
        // description never reuses an old compiled file.
        File cacheFile = new File(directory, "zipdepth_672x384_fp32_aa1_hiai_graph_v2_" + TextUtils2.prefix(16, hiaiGraph.key) + "_" + safeVersion + ".om");
        return new HiaiResolution(descFile, onnxFile, cacheFile);
      }
      case NCNN_VULKAN:
      {
        NcnnModelFiles files = NcnnGpuModelStore.load(context);
        if (files != null)
        {
          return new NcnnResolution(files);
        }
        KotlinChecks.illegalArgument("ncnn GPU 模型未下载");
        return null;
      }
      case MTK:
      {
        String runtimeVariant = spec.variant;
        if (runtimeVariant != null)
        {
          File onnxFile = ZipDepthModels.onnxModelFile(context);
          File jitCacheFile = ZipDepthModels.mtkJitCacheFile(context, runtimeVariant);
          return new MtkResolution(onnxFile, runtimeVariant, jitCacheFile);
        }
        KotlinChecks.illegalArgument("Required value was null.");
        return null;
      }
      default:
        KotlinChecks.noWhenBranch();
        return null;
    }
  }

  /**
   * Returns the backends in preference order for this device, and every branch ends with
   * NCNN_VULKAN. A fingerprint matching the first substring group or the mt-number pattern gets
   * MTK with a variant. The second group gets HIAI. Anything else gets QUALCOMM, then QNN_DIRECT
   * if qnnSpecForDevice matches.
   */
  public static List<BackendSpec> detectAccelerators()
  {
    String hardware = ZipDepthModels.deviceHardwareId();
    AccelerationBackend vulkan = AccelerationBackend.NCNN_VULKAN;
    // The pattern finds "mt" followed by four digits anywhere in the fingerprint; for example,
    // "mt6991" matches.
    if (TextUtils2.contains(hardware, "mediatek", false) ||
                TextUtils2.contains(hardware, "dimensity", false) ||
                Pattern.compile("mt[0-9]{4}").matcher(hardware).find())
    {
      String chip = ZipDepthModels.deviceHardwareId();
      // Only the listed substrings select "mt6993"; every other device in this branch gets
      // "mt6991".
      String runtimeVariant = TextUtils2.contains(chip, "mt6993", false) ||
                                      TextUtils2.contains(chip, "dimensity 9500", false) ||
                                      TextUtils2.contains(chip, "v2509a", false) ||
                                      TextUtils2.contains(chip, "x300", false) ? "mt6993" : "mt6991";
      return ArrayHashUtils.listOf(new BackendSpec[]
      {
        new BackendSpec(AccelerationBackend.MTK, runtimeVariant),
        new BackendSpec(vulkan)
      });
    }
    String huaweiHardware = ZipDepthModels.deviceHardwareId();
    if (TextUtils2.contains(huaweiHardware, "kirin", false) ||
                TextUtils2.contains(huaweiHardware, "hisilicon", false))
    {
      return ArrayHashUtils.listOf(new BackendSpec[] { new BackendSpec(AccelerationBackend.HIAI), new BackendSpec(vulkan) });
    }
    BuilderList list = BluetoothSupport.createBuilderList();
    list.add(new BackendSpec(AccelerationBackend.QUALCOMM));
    if (ZipDepthModels.qnnSpecForDevice() != null)
    {
      list.add(new BackendSpec(AccelerationBackend.QNN_DIRECT));
    }
    list.add(new BackendSpec(vulkan));
    return BluetoothSupport.freeze(list);
  }

  /**
   * Names the context cache after the graph name and the first 16 characters of both the runtime
   * key and the weights key, so changing either artifact gives a new file name. Cleanup in
   * checkModelStatus then removes the old name.
   */
  public static File qnnContextCacheFile(Context context, QnnGraphSpec spec)
  {
    Context applicationContext = context.getApplicationContext();
    File directory = new File(applicationContext.getFilesDir(), "qnn_context_cache");
    directory.mkdirs();
    return new File(directory, spec.graphName + "_zipdepth_qnn_direct_context_v2_" + TextUtils2.prefix(16, QnnRuntimeInstaller.RUNTIME_ARTIFACT.key) + "_" + TextUtils2.prefix(16, qnnWeights.key) + ".bin");
  }

  /**
   * Returns a graph spec only when the fingerprint contains one of two substring pairs, and the
   * first pair is tested first. Every other device gets null, which leaves QNN_DIRECT out of
   * detectAccelerators and makes its path lookups fail.
   */
  public static QnnGraphSpec qnnSpecForDevice()
  {
    String chip = ZipDepthModels.deviceHardwareId();
    if (TextUtils2.contains(chip, "neckband", false) ||
                TextUtils2.contains(chip, "v1231", false))
    {
      return new QnnGraphSpec("neckv68_fixqdq_full_50");
    }
    if (TextUtils2.contains(chip, "beam", false) ||
                TextUtils2.contains(chip, "x4000", false))
    {
      return new QnnGraphSpec("beamv73_fixqdq_full_50_rerun");
    }
    return null;
  }

  /**
   * Fixed ONNX path shared by QUALCOMM, HIAI and MTK. Its parent directory name is also the one
   * entry that cleanup keeps under depth_models.
   */
  public static File onnxModelFile(Context context)
  {
    return new File(context.getFilesDir(), "depth_models/zipdepth_672x384_fp32_aa1_v1/" + ONNX_FILENAME);
  }

  /**
   * Computes readiness flags for one spec without downloading anything: runtime installed; archive
   * downloaded, taken as true when the runtime is already ready; model usable; and an overall
   * flag. The first call in the process also runs the cleanup pass.
   */
  public static ModelStatus checkModelStatus(Context context, BackendSpec spec) throws IOException, NoSuchAlgorithmException
  {
    String variant = spec.variant;
    Context applicationContext = context.getApplicationContext();
    AccelerationBackend backend = spec.backend;
    File onnxFile = ZipDepthModels.onnxModelFile(applicationContext);
    File modelFile = ZipDepthModels.resolveModelFile(applicationContext, spec);
    if (cleanupStarted.compareAndSet(false, true))
    {
      // Once per process: drop artifacts that no candidate backend of this device uses
      File filesDir = applicationContext.getFilesDir();
      // The keep sets come from every candidate backend on this device, not just from spec, so
      // checking one backend never deletes the files of another candidate.
      List<BackendSpec> candidates = ZipDepthModels.detectAccelerators();
      LinkedHashSet<String> blobKeys = new LinkedHashSet<>();
      for (BackendSpec candidate : candidates)
      {
        String key;
        switch (candidate.backend)
        {
          case QNN_DIRECT: key = QnnRuntimeInstaller.RUNTIME_ARTIFACT.key; break;
          case QUALCOMM: key = QnnRuntimeInstaller.RUNTIME_ARTIFACT.key; break;
          case HIAI: key = hiaiGraph.key; break;
          case NCNN_VULKAN: key = NcnnGpuModelStore.artifact.key; break;
          case MTK:
            String candidateVariant = candidate.variant;
            if (candidateVariant == null)
            {
              KotlinChecks.illegalArgument("Required value was null.");
              return null;
            }
            key = MtkNeuropilotRuntime.targetFor(candidateVariant).blob.key;
            break;
          default:
            KotlinChecks.noWhenBranch();
            return null;
        }
        blobKeys.add(key);
      }
      // QNN weights and the HIAI SDK archive are kept only when their backend is a candidate.
      // Because these are LinkedHashSets, adding the same key twice does nothing.
      for (BackendSpec candidate : candidates)
      {
        if (candidate.backend == AccelerationBackend.QNN_DIRECT)
        {
          blobKeys.add(qnnWeights.key);
          break;
        }
      }
      for (BackendSpec candidate : candidates)
      {
        if (candidate.backend == AccelerationBackend.HIAI)
        {
          blobKeys.add(HiaiSdkInstaller.artifact.key);
          break;
        }
      }
      LinkedHashSet<String> contextCacheNames = new LinkedHashSet<>();
      for (BackendSpec candidate : candidates)
      {
        String name = null;
        if (candidate.backend == AccelerationBackend.QNN_DIRECT)
        {
          QnnGraphSpec qnn = ZipDepthModels.qnnSpecForDevice();
          if (qnn != null) name = ZipDepthModels.qnnContextCacheFile(applicationContext, qnn).getName();
        }
        if (name != null) contextCacheNames.add(name);
      }
      File depthModelsDir = new File(filesDir, "depth_models");
      File parentFile = onnxFile.getParentFile();
      String modelDirName = parentFile != null ? parentFile.getName() : null;
      Set keep = java.util.Collections.emptySet();
      // Only the current ONNX model directory survives under depth_models.
      removeStaleFiles(depthModelsDir, modelDirName != null ? SetUtils.setOf(new Object[] {modelDirName}) : keep);
      File blobsDir = new File(filesDir, "model_blobs");
      LinkedHashSet<String> blobNames = new LinkedHashSet<>();
      for (String key : blobKeys)
      {
        // Cleanup expects stored blobs to be named "<key>.blob", so the keep set is built with
        // that suffix.
        blobNames.add(key + ".blob");
      }
      removeStaleFiles(blobsDir, blobNames);
      removeStaleFiles(new File(filesDir, "qnn_context_cache"), contextCacheNames);
      File qnnDirectDir = new File(filesDir, "qnn_direct_zipdepth");
      for (BackendSpec candidate : candidates)
      {
        if (candidate.backend == AccelerationBackend.QNN_DIRECT)
        {
          // keep is still the empty set unless a QNN_DIRECT candidate exists, so without one every
          // child of qnn_direct_zipdepth is removed.
          keep = SetUtils.setOf(new Object[] {QNN_DIRECT_MODEL_KEY});
          break;
        }
      }
      removeStaleFiles(qnnDirectDir, keep);
      File jitCacheDir = new File(filesDir, "mtk_jit_cache");
      List<BackendSpec> mtkCandidates = new ArrayList<>();
      for (BackendSpec candidate : candidates)
      {
        if (candidate.backend == AccelerationBackend.MTK) mtkCandidates.add(candidate);
      }
      LinkedHashSet<String> jitCacheNames = new LinkedHashSet<>();
      for (BackendSpec candidate : mtkCandidates)
      {
        // For an MTK spec, resolveModelFile gives the .dla path, so its file name is what stays in
        // mtk_jit_cache.
        jitCacheNames.add(ZipDepthModels.resolveModelFile(applicationContext, candidate).getName());
      }
      removeStaleFiles(jitCacheDir, jitCacheNames);
      File[] children = filesDir.listFiles();
      if (children != null)
      {
        List<File> graphDirs = new ArrayList<>();
        for (File child : children)
        {
          // Every entry in the files directory whose name starts with mtk_graph_ is removed,
          // whatever the candidates are.
          if (child.getName().startsWith("mtk_graph_")) graphDirs.add(child);
        }
        for (File child : graphDirs)
        {
          removeObsoleteArtifact(child);
        }
      }
      BackendSpec mtkSpec = null;
      for (BackendSpec candidate : candidates)
      {
        if (candidate.backend == AccelerationBackend.MTK)
        {
          mtkSpec = candidate;
          break;
        }
      }
      // With an MTK candidate, the QNN runtime directory is removed, and of the two known MTK
      // runtime names only the first MTK candidate's directoryName is kept. Without an MTK
      // candidate, both MTK runtime directories are removed.
      if (mtkSpec != null)
      {
        removeObsoleteArtifact(new File(filesDir, "qnn_runtime"));
        String mtkVariant = mtkSpec.variant;
        if (mtkVariant == null)
        {
          KotlinChecks.illegalArgument("Required value was null.");
          return null;
        }
        String runtimeDirName = MtkNeuropilotRuntime.targetFor(mtkVariant).directoryName;
        List<String> runtimeDirs = ArrayHashUtils.listOf(new String[] { "mtk_runtime", "mtk_runtime_v8_mtk" });
        List<String> staleRuntimeDirs = new ArrayList<>();
        for (String name : runtimeDirs)
        {
          if (!name.equals(runtimeDirName)) staleRuntimeDirs.add(name);
        }
        for (String name : staleRuntimeDirs)
        {
          removeObsoleteArtifact(new File(filesDir, name));
        }
      }
      else
      {
        removeObsoleteArtifact(new File(filesDir, "mtk_runtime"));
        removeObsoleteArtifact(new File(filesDir, "mtk_runtime_v8_mtk"));
      }
    }
    // QNN_DIRECT and NCNN_VULKAN judge their primary file by resolveModelFile's file; every other
    // backend uses the shared ONNX file.
    File primaryFile = backend != AccelerationBackend.QNN_DIRECT && backend != AccelerationBackend.NCNN_VULKAN ? onnxFile : modelFile;
    boolean weightsReady;
    if (backend == AccelerationBackend.QNN_DIRECT)
    {
      Context weightsContext = applicationContext.getApplicationContext();
      weightsReady = isUsableFile(ModelStore.resolveFile(weightsContext, qnnWeights.key));
    }
    else
    {
      weightsReady = true;
    }
    boolean runtimeReady;
    switch (backend)
    {
      case QNN_DIRECT:
      case QUALCOMM:
        runtimeReady = QnnRuntimeInstaller.findInstalledRuntime(applicationContext) != null;
        break;
      case HIAI:
        runtimeReady = new File(HiaiSdkInstaller.installDir(applicationContext), ".extract_complete").isFile();
        break;
      case NCNN_VULKAN:
        runtimeReady = NcnnGpuModelStore.load(applicationContext) != null;
        break;
      case MTK:
        if (variant == null)
        {
          KotlinChecks.illegalArgument("Required value was null.");
          return null;
        }
        runtimeReady = MtkNeuropilotRuntime.findReady(applicationContext, variant) != null;
        break;
      default:
        KotlinChecks.noWhenBranch();
        return null;
    }
    boolean downloaded;
    if (!runtimeReady)
    {
      switch (backend)
      {
        case QNN_DIRECT:
        {
          Context storeContext = applicationContext.getApplicationContext();
          ModelArtifact runtime = QnnRuntimeInstaller.RUNTIME_ARTIFACT;
          // QNN_DIRECT counts as downloaded only when both the runtime archive and the weights are
          // stored with their expected sizes.
          downloaded = ModelStore.isDownloaded(storeContext, runtime.key, runtime.size) && ModelStore.isDownloaded(applicationContext, qnnWeights.key, qnnWeights.size);
          break;
        }
        case QUALCOMM:
        {
          Context storeContext = applicationContext.getApplicationContext();
          ModelArtifact runtime = QnnRuntimeInstaller.RUNTIME_ARTIFACT;
          downloaded = ModelStore.isDownloaded(storeContext, runtime.key, runtime.size);
          break;
        }
        case HIAI:
        {
          ModelArtifact sdk = HiaiSdkInstaller.artifact;
          downloaded = ModelStore.isDownloaded(applicationContext, sdk.key, sdk.size);
          break;
        }
        case NCNN_VULKAN:
        {
          Context storeContext = applicationContext.getApplicationContext();
          ModelArtifact artifact = NcnnGpuModelStore.artifact;
          downloaded = ModelStore.isDownloaded(storeContext, artifact.key, artifact.size);
          break;
        }
        case MTK:
        {
          if (variant == null)
          {
            KotlinChecks.illegalArgument("Required value was null.");
            return null;
          }
          NeuropilotTarget target = MtkNeuropilotRuntime.targetFor(variant);
          Context storeContext = applicationContext.getApplicationContext();
          ModelArtifact blob = target.blob;
          downloaded = ModelStore.isDownloaded(storeContext, blob.key, blob.size);
          break;
        }
        default:
          KotlinChecks.noWhenBranch();
          return null;
      }
    }
    else
    {
      downloaded = true;
    }
    boolean modelReady;
    switch (backend)
    {
      case QNN_DIRECT: modelReady = isUsableFile(modelFile) && weightsReady; break;
      case QUALCOMM: modelReady = isUsableFile(onnxFile); break;
      case HIAI: modelReady = isUsableFile(modelFile); break;
      case NCNN_VULKAN: modelReady = NcnnGpuModelStore.load(applicationContext) != null; break;
      case MTK: modelReady = isUsableFile(modelFile); break;
      default:
        KotlinChecks.noWhenBranch();
        return null;
    }
    boolean primaryReady = isUsableFile(primaryFile);
    // allReady needs all four conditions. For example, MTK with the ONNX file and runtime in place
    // but no compiled .dla has primaryReady and runtimeReady true, while modelReady and allReady
    // are false.
    boolean allReady = isUsableFile(primaryFile) && weightsReady && modelReady && runtimeReady;
    String label;
    switch (backend)
    {
      // The QNN_DIRECT label depends on whether qnnSpecForDevice recognizes the device.
      case QNN_DIRECT: label = ZipDepthModels.qnnSpecForDevice() != null ? "ZipDepth Base QNN C API HTP shared graph 672x384" : "ZipDepth Base QNN C API HTP 672x384"; break;
      case QUALCOMM: label = "ZipDepth Base HTP FP16 672x384"; break;
      case HIAI: label = "ZipDepth Base HiAI NPU FP16 672x384"; break;
      case NCNN_VULKAN: label = "ZipDepth Base Vulkan FP16 672x384"; break;
      case MTK: label = "ZipDepth Base FP32/FP16 672x384"; break;
      default:
        KotlinChecks.noWhenBranch();
        return null;
    }
    return new ModelStatus(backend, primaryReady, modelReady, downloaded, runtimeReady, allReady, label);
  }
}
