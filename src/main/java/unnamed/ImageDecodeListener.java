/*
 * Receives frames from an ImageReader and hands each frame's HardwareBuffer, crop rectangle and
 * three integer colour codes to the renderer's importHardwareBuffer. On API 33 and later it first
 * waits on the image's fence and derives the codes from the image's data space; earlier versions
 * pass zeros. A non-null status string from the import, or the message of a runtime exception,
 * reaches onError only when it differs from lastStatus, so a repeating failure is reported once.
 * The fence, buffer and image are each closed through CodecSupport.closeResource with any pending
 * throwable, even when a step fails.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.DataSpace;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;

public final class ImageDecodeListener implements ImageReader.OnImageAvailableListener {
    public final CarlinkRenderer decoder;

    public ImageDecodeListener(CarlinkRenderer carlinkRenderer) {
        this.decoder = carlinkRenderer;
    }

    public final void onImageAvailable(ImageReader imageReader) {
        // Frames arriving after release are neither acquired nor imported.
        if (this.decoder.released.get()) {
            return;
        }
        try {
            // acquireLatestImage yields only the newest queued image; null means nothing is
            // waiting, and lastStatus is left unchanged.
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Throwable imageError = null;
            try {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 33) {
                    // wait until the decoder has finished writing the frame
                    SyncFence fence;
                    try {
                        fence = image.getFence();
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                    boolean ready;
                    Throwable fenceError = null;
                    try {
                        // An invalid fence counts as already signalled; otherwise the thread
                        // blocks in awaitForever, and a false result skips the frame.
                        ready = !fence.isValid() || fence.awaitForever();
                    } catch (Throwable th) {
                        fenceError = th;
                        // The throwable is recorded so closeResource receives it while it still
                        // propagates.
                        throw th;
                    } finally {
                        CodecSupport.closeResource(fence, fenceError);
                    }
                    // The unready frame is not imported, but the outer finally still closes the
                    // image.
                    if (!ready) {
                        return;
                    }
                }
                HardwareBuffer hardwareBuffer = image.getHardwareBuffer();
                if (hardwareBuffer == null) {
                    // This exception reaches the RuntimeException handler below and is reported
                    // with its message as the status.
                    throw new IllegalStateException("Decoder did not provide a HardwareBuffer");
                }
                Throwable bufferError = null;
                try {
                    String status;
                    if (sdk >= 33) {
                        // map the image data space to the decoder's color standard, range and transfer codes
                        int dataSpace = image.getDataSpace();
                        int standard = DataSpace.getStandard(dataSpace);
                        int colorStandard;
                        // Unlisted standards map to 0; e.g. a standard of 196608 yields
                        // colorStandard 1.
                        if (standard == 65536) {
                            colorStandard = 2;
                        } else if (standard == 131072 || standard == 196608 || standard == 262144 || standard == 327680) {
                            colorStandard = 1;
                        } else if (standard == 393216) {
                            colorStandard = 3;
                        } else {
                            colorStandard = 0;
                        }
                        int range = DataSpace.getRange(dataSpace);
                        int colorRange;
                        // Two specific range values map to 1 and 2, and anything else to 0.
                        if (range == 134217728) {
                            colorRange = 1;
                        } else if (range == 268435456) {
                            colorRange = 2;
                        } else {
                            colorRange = 0;
                        }
                        int colorTransfer;
                        // With HDR disabled the transfer code is 0 regardless of the data space.
                        if (decoder.hdrEnabled) {
                            int transfer = DataSpace.getTransfer(dataSpace);
                            if (transfer == 29360128) {
                                colorTransfer = 1;
                            } else if (transfer == 33554432) {
                                colorTransfer = 2;
                            } else {
                                colorTransfer = 0;
                            }
                        } else {
                            colorTransfer = 0;
                        }
                        Rect cropRect = image.getCropRect();
                        status = decoder.importHardwareBuffer(hardwareBuffer, cropRect, colorStandard, colorRange, colorTransfer);
                    } else {
                        Rect cropRect = image.getCropRect();
                        status = decoder.importHardwareBuffer(hardwareBuffer, cropRect, 0, 0, 0);
                    }
                    // Buffer details are logged once, on the first successful import, and the flag
                    // is then cleared so later frames stay quiet.
                    if (status == null && decoder.logImportDetails) {
                        Log.i("ArctrlVulkanDecoder", "Imported decoder HardwareBuffer format=" + hardwareBuffer.getFormat() + " size=" + hardwareBuffer.getWidth() + "x" + hardwareBuffer.getHeight() + " crop=" + image.getCropRect());
                        decoder.logImportDetails = false;
                    }
                    // Only a change is reported: two frames failing with the same string call
                    // onError once, while a success between them stores null, so the next failure
                    // is reported again.
                    if (status != null && !status.equals(decoder.lastStatus)) {
                        decoder.onError(status);
                    }
                    decoder.lastStatus = status;
                } catch (Throwable th) {
                    bufferError = th;
                    throw th;
                } finally {
                    CodecSupport.closeResource(hardwareBuffer, bufferError);
                }
            } catch (Throwable th) {
                imageError = th;
                throw th;
            } finally {
                CodecSupport.closeResource(image, imageError);
            }
        } catch (RuntimeException error) {
            String message = error.getMessage();
            // An exception without a message falls back to its simple class name, so deduplication
            // still has a key.
            if (message == null) {
                message = error.getClass().getSimpleName();
            }
            if (!message.equals(this.decoder.lastStatus)) {
                this.decoder.onError(message);
            }
            this.decoder.lastStatus = message;
        }
    }
}
