/*
 * Picks a video size and frame rate that an H.264 decoder accepts, then repeatedly looks for a USB
 * accessory or a single attached USB device, gets permission, opens it and hands its file
 * descriptor to the native receiver that decodes onto the Surface. The constructor fixes
 * videoConfig and starts one worker thread; runConnectionLoop polls every 250 ms and calls
 * runReceiver, which polls native state every 60 ms and posts changes to the main thread. Both
 * loops stop once close() sets the volatile closed flag, and close() also interrupts the worker
 * thread.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.nortevo.usbvideo.NativeUsbVideo;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程里接收 USB-C 视频输入，并解码到 [Surface] 上。
 */
public final class UsbVideoSink implements Closeable {

    public final Surface surface;
    public final VideoSink sink;
    public final Context context;
    public final UsbManager usbManager;
    public final VideoSize videoConfig;
    public final Handler handler;
    public final ExecutorService executor;
    /**
     * Written by close() on any thread and read by both polling loops; volatile so the loops see
     * the change without locking.
     */
    public volatile boolean closed;

    public UsbVideoSink(
            ReceiverPlayerActivity activity,
            Surface surface,
            int width,
            int height,
            int encodingBitrateKbps,
            VideoSink sink
    ) {
        this.surface = surface;
        this.sink = sink;
        this.context = activity.getApplicationContext();
        Object systemService = context.getSystemService("usb");
        systemService.getClass();
        this.usbManager = (UsbManager) systemService;

        // 缩到长边不超过 1920、短边不超过 1080，不放大
        double limitScale = Math.min(1.0, Math.min(
                1920.0 / Math.max(width, height),
                1080.0 / Math.min(width, height)
        ));
        // For 3840x2160, 1920/3840 and 1080/2160 are both 0.5, so limitScale is 0.5; for 1280x720
        // both ratios are 1.5 and the outer min caps the scale at 1.0. The same scale is passed
        // with alignment arguments 2 and 16 to get the base and codec sizes.
        int baseWidth = AbstractError.scaleAligned(limitScale, 2, width);
        int baseHeight = AbstractError.scaleAligned(limitScale, 2, height);
        VideoSize baseSize = new VideoSize(baseWidth, baseHeight, 30);
        int codecWidth = AbstractError.scaleAligned(limitScale, 16, width);
        int codecHeight = AbstractError.scaleAligned(limitScale, 16, height);
        VideoSize codecSize = new VideoSize(codecWidth, codecHeight, 30);

        // Candidates: each distinct size, at each of FRAME_RATES up to the requested rate.
        ArrayList<VideoSize> candidates = new ArrayList<>();
        // When both alignments give the same width and height only one size is tried; otherwise
        // every base-size rate is tried before any codec-size rate.
        for (VideoSize size : codecWidth == baseWidth && codecHeight == baseHeight
                ? new VideoSize[] {baseSize} : new VideoSize[] {baseSize, codecSize}) {
            for (int rate : UsbVideoUtils.FRAME_RATES) {
                // encodingBitrateKbps is compared against frame rates here, so it caps which
                // FRAME_RATES entries are kept; if it is below all of them the list stays empty
                // and the codecSize fallback at 30 fps is used.
                if (rate <= encodingBitrateKbps) candidates.add(new VideoSize(size.width, size.height, rate));
            }
        }

        // 取第一个有硬件 H.264 解码器支持的尺寸，找不到时用 codecSize
        VideoSize supportedSize = null;
        for (VideoSize candidate : candidates) {
            if (UsbVideoUtils.findAvcDecoder(candidate, true) != null) {
                supportedSize = candidate;
                break;
            }
        }
        videoConfig = supportedSize != null ? supportedSize : codecSize;

        // The main-looper Handler carries state events to the UI thread while the single-thread
        // executor runs the blocking USB work; the WorkerTask is submitted last, after every field
        // is set.
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        executor.execute(new WorkerTask(17, this));
    }

    @Override
    public final void close() {
        closed = true;
        executor.shutdownNow();
    }

    public final void runReceiver(int androidAoaFd, EndpointPair identity, String[] decoderArgs) throws InterruptedException {
        long receiver = NativeUsbVideo.INSTANCE.receiver(
                androidAoaFd,
                identity.inAddress,
                identity.outAddress,
                surface,
                videoConfig.width,
                videoConfig.height,
                videoConfig.fps,
                decoderArgs
        );
        if (receiver == 0L) {
            Logger2.warn("Cannot start USB-C video input");
            return;
        }
        try {
            // lastState starts at 0, so an initial state of 0 is never posted; only changes reach
            // the handler.
            int lastState = 0;
            while (!closed) {
                int state = NativeUsbVideo.INSTANCE.state(receiver);
                if (state < 0) {
                    return;
                }
                if (lastState != state) {
                    handler.post(new ReceiverTaskRunnable(state, 3, this, null));
                    lastState = state;
                }
                // An interrupt during this sleep throws InterruptedException, and the finally
                // block still closes the native handle.
                Thread.sleep(60L);
            }
        } finally {
            NativeUsbVideo.INSTANCE.close(receiver);
        }
    }

    public final void runConnectionLoop(UsbPermissionWaiter progress) throws IOException, InterruptedException {
        // Prefers a decoder found with the true flag and falls back to the false one; with
        // neither, no USB work starts.
        MediaCodecInfo requestedDecoder = UsbVideoUtils.findAvcDecoder(videoConfig, true);
        if (requestedDecoder == null) {
            requestedDecoder = UsbVideoUtils.findAvcDecoder(videoConfig, false);
        }
        if (requestedDecoder == null) {
            ErrorLogger.error("Hardware H.264 decoder unavailable for ", videoConfig);
            return;
        }

        MediaCodecInfo decoder = CodecSupport.findCodecInfo(requestedDecoder.getName(), "video/avc");
        // A decoder whose capabilities reject the chosen width, height and fps is set to null, so
        // buildDecoderOptions receives null plus the requested decoder's name.
        if (decoder != null && !CodecSupport.supportsVideoSize(
                decoder,
                "video/avc",
                videoConfig.width,
                videoConfig.height,
                videoConfig.fps
        )) {
            decoder = null;
        }
        String[] decoderArgs = MathUtils.buildDecoderOptions(decoder, requestedDecoder.getName());
        // The first option slot must hold a decoder name; if buildDecoderOptions left it null, the
        // requested decoder's name fills it.
        if (decoderArgs[0] == null) {
            decoderArgs[0] = requestedDecoder.getName();
        }

        // Name of the device already asked to switch to accessory mode, so it is not switched
        // again on the next pass; cleared whenever a session ends or no usable device is present.
        String preparedDeviceName = null;
        while (!closed) {
            UsbManager manager = usbManager;
            Context androidContext = context;
            androidContext.getClass();
            UsbAccessory accessory = UsbVideoUtils.findAccessory(manager, androidContext);
            Collection deviceValues = usbManager.getDeviceList().values();
            deviceValues.getClass();
            UsbDevice rawDevice = null;
            // A device is taken only when exactly one is attached: a List of size one is read
            // directly, otherwise the iterator's first entry is cleared again if a second exists,
            // so zero or several devices leave rawDevice null.
            if (deviceValues instanceof List && ((List) deviceValues).size() == 1) {
                rawDevice = (UsbDevice) ((List) deviceValues).get(0);
            } else {
                Iterator deviceIt = deviceValues.iterator();
                if (deviceIt.hasNext()) {
                    rawDevice = (UsbDevice) deviceIt.next();
                    if (deviceIt.hasNext()) {
                        rawDevice = null;
                    }
                }
            }
            // 只保留已知的 USB-C 视频设备，或带有 6/239/255 类接口的设备
            UsbDevice videoDevice = rawDevice;
            boolean usable = false;
            if (videoDevice != null) {
                // The product check admits only ids 11520 and 11521, the half-open range 11520 <=
                // id < 11522.
                if (videoDevice.getVendorId() == 0x18d1) {
                    int productId = videoDevice.getProductId();
                    usable = 11520 <= productId && productId < 11522;
                }
                if (!usable) {
                    for (int intf = 0; intf < videoDevice.getInterfaceCount(); intf++) {
                        int interfaceClass = videoDevice.getInterface(intf).getInterfaceClass();
                        if (interfaceClass == 6 || interfaceClass == 239 || interfaceClass == 255) {
                            usable = true;
                            break;
                        }
                    }
                }
            }
            if (!usable) {
                videoDevice = null;
            }

            if (accessory != null) {
                UsbManager accessoryManager = usbManager;
                accessoryManager.getClass();
                progress.post(
                        new AppCallback(11, accessoryManager, accessory),
                        new PermissionRequest(accessoryManager, accessory, progress, 11)
                );
                // closed is checked again after the permission post, so a close() that arrived
                // meanwhile stops the loop before the accessory is opened.
                if (closed) {
                    return;
                }
                ParcelFileDescriptor descriptor = usbManager.openAccessory(accessory);
                if (descriptor == null) {
                    Logger2.warn("Cannot open the BiggerDroid USB accessory");
                    return;
                }
                try {
                    // The accessory path passes -1 for both endpoint addresses, whereas the device
                    // path claims real ones.
                    runReceiver(descriptor.getFd(), new EndpointPair(-1, -1), decoderArgs);
                } finally {
                    descriptor.close();
                }
                UsbManager currentManager = usbManager;
                Context currentContext = context;
                currentContext.getClass();
                // If the accessory is still listed after the receiver ends, the link counts as
                // stopped and the loop exits; if it has gone, state 0 is posted and polling
                // continues.
                if (UsbVideoUtils.findAccessory(currentManager, currentContext) != null) {
                    Logger2.warn("USB Direct link stopped. Reconnect the cable.");
                    return;
                }
                handler.post(new ReceiverTaskRunnable(0, 3, this, null));
                preparedDeviceName = null;
            } else if (videoDevice != null && videoDevice.getVendorId() == 0x18d1 &&
                    11520 <= videoDevice.getProductId() && videoDevice.getProductId() < 11522) {
                // A device with the known ids is opened directly and its video interface claimed,
                // with no switch to accessory mode.
                UsbManager deviceManager = usbManager;
                deviceManager.getClass();
                progress.post(
                        new AppCallback(10, deviceManager, videoDevice),
                        new PermissionRequest(deviceManager, videoDevice, progress, 10)
                );
                if (closed) {
                    return;
                }
                UsbDeviceConnection connection = usbManager.openDevice(videoDevice);
                if (connection == null) {
                    Logger2.warn("Cannot open the USB-C video device");
                    return;
                }
                try {
                    EndpointPair endpoints = UsbVideoUtils.claimVideoInterface(connection, videoDevice);
                    // claimVideoInterface has logged why; the connection is still closed below.
                    if (endpoints == null) {
                        return;
                    }
                    runReceiver(connection.getFileDescriptor(), endpoints, decoderArgs);
                } finally {
                    connection.close();
                }
                if (usbManager.getDeviceList().containsKey(videoDevice.getDeviceName())) {
                    Logger2.warn("USB Direct link stopped. Reconnect the cable.");
                    return;
                }
                handler.post(new ReceiverTaskRunnable(0, 3, this, null));
                preparedDeviceName = null;
            } else if (videoDevice != null &&
                    !Objects.equals(videoDevice.getDeviceName(), preparedDeviceName)) {
                UsbManager deviceManager = usbManager;
                deviceManager.getClass();
                progress.post(
                        new AppCallback(10, deviceManager, videoDevice),
                        new PermissionRequest(deviceManager, videoDevice, progress, 10)
                );
                if (closed) {
                    return;
                }
                UsbDeviceConnection preparation = usbManager.openDevice(videoDevice);
                if (preparation == null) {
                    Logger2.warn("Cannot open the connected USB device");
                    return;
                }
                try {
                    // Any other usable device is asked to switch to accessory mode; failure throws
                    // IllegalStateException out of runConnectionLoop after the connection is
                    // closed.
                    boolean accessoryEntered = NativeUsbVideo.INSTANCE.switchAccessory(
                            preparation.getFileDescriptor(),
                            "USB-C H.264 Receiver",
                            "BiggerDroid TV USB video"
                    );
                    if (!accessoryEntered) {
                        throw new IllegalStateException("The connected device did not enter Android USB Accessory mode");
                    }
                } finally {
                    preparation.close();
                }
                // Recording the name keeps the same device from being switched again while it
                // stays listed under that name.
                preparedDeviceName = videoDevice.getDeviceName();
            } else if (videoDevice == null) {
                // With no usable device the name is cleared, so a device reattached under the same
                // name is prepared again.
                preparedDeviceName = null;
            }
            Thread.sleep(250L);
        }
    }
}
