/*
 * Runs one of many small jobs, chosen by kind, on whatever thread or executor receives the
 * Runnable; target and payload are cast to whatever that kind expects. Some kinds are long-running
 * USB read loops for VITURE V1/V2 and Rokid devices that turn packets into samples or command
 * replies. Those loops hand each result to listeners by posting a new ReceiverTask of another
 * kind, such as 6 or 18, so callbacks run on the device's executor. Other kinds forward errors and
 * samples, restart a flushed decoder, tear down video output before a continuation runs, or build
 * calibrations. Work that needs another thread is queued the same way, for example 22 posts 24 and
 * 25 posts 27.
 */
package unnamed;

import android.app.Activity;
import android.hardware.usb.UsbEndpoint;
import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.nortevo.arctrl.UltrawideRenderer;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

public final class ReceiverTask implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 28 takes the default branch, which
     * treats target as a ConfigDispatcher.
     */
    public final int kind;
    /**
     * What target and payload hold depends on kind; a mismatched pair fails with a
     * ClassCastException only when run() executes.
     */
    public final Object target;
    public final Object payload;

    public ReceiverTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Reads HID packets until device.running is cleared. A read failure ends the loop. If the
     * device was not closed on purpose, the catch block marks it stopped, turns IMU delivery off,
     * wakes waiters on device.registerLock and reports the cause.
     */
    private void readHidLoop() {
        VitureV2Device device = (VitureV2Device) target;
        UsbEndpoint endpoint = (UsbEndpoint) payload;
        // The buffer is at least 64 bytes even if the endpoint reports a smaller max packet size,
        // and it is reused for every read.
        byte[] buffer = new byte[Math.max(64, endpoint.getMaxPacketSize())];
        try {
            while (device.running.get()) {
                int length = device.usbTransport.bulkTransfer(endpoint, buffer, 750, true);
                long timestamp = System.nanoTime();
                // A result of -7 or 0 is treated as no data and the loop simply reads again; any
                // other non-positive value is thrown so the catch block below handles it as a
                // failure.
                if (length == -7 || length == 0) continue;
                if (length <= 0) throw new IllegalStateException("VITURE V2 HID read failed: " + length);
                // UsbConnection reads straight into this buffer and holds no request of its own, so
                // there is no transfer buffer to hand back before the next read.
                // The listener gets a copy trimmed to length, because the next read overwrites the
                // shared buffer.
                device.onPacket(timestamp, length, Arrays.copyOf(buffer, length));
            }
        } catch (Throwable t) {
            // When the device was closed deliberately, a read failure is expected and ends the
            // loop without any status report.
            if (!device.closed.get()) {
                device.running.set(false);
                device.imuEnabled = false;
                synchronized (device.registerLock) {
                    device.registerLock.notifyAll();
                }
                device.status(device.deviceInfo.displayName() + " V2 HID receive stopped: " + t.getMessage());
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 hands the decoder handle to the activity's static close-and-release
                // routine.
                ReceiverPlayerActivity.closeAndRelease((ReceiverPlayerActivity) target, (DecoderHandle) payload);
                break;
            case 1: {
                // Kind 1 tears down the activity's video output and runs the continuation only
                // after any spatial renderer has finished releasing.
                ReceiverPlayerActivity activity = (ReceiverPlayerActivity) target;
                Runnable continuation = (Runnable) payload;
                VideoOutputController output = activity.videoOutput;
                // With no output there is nothing to release, so the continuation runs at once on
                // this thread.
                if (output == null) {
                    continuation.run();
                    break;
                }
                if (output.errorDialog != null) {
                    output.errorDialog.dismiss();
                }
                if (output.decoder != null) {
                    output.decoder.close();
                }
                // Decoder and surface are cleared even when the decoder was already null, so later
                // code never sees a closed decoder.
                output.decoder = null;
                output.surface = null;
                CompletableFuture cleanupFuture;
                if (output.spatialRenderer != null) {
                    UltrawideController renderer = output.spatialRenderer;
                    // Setting stopped makes kind 10 ignore a render surface that arrives after
                    // this teardown.
                    renderer.stopped = true;
                    renderer.displayManager.unregisterDisplayListener(renderer);
                    renderer.renderer.cancelPendingStart();
                    renderer.renderer.cancelOneStartup();
                    UltrawideRenderer spatial = renderer.ultrawideRenderer;
                    CompletableFuture releaseFuture;
                    // The released flag makes release happen once: a second teardown reuses the
                    // existing releaseFuture instead of posting another release task to the render
                    // handler.
                    if (spatial.released) {
                        releaseFuture = spatial.releaseFuture;
                    } else {
                        spatial.released = true;
                        spatial.renderHandler.post(new UltrawideRendererTask(spatial, 1));
                        releaseFuture = spatial.releaseFuture;
                    }
                    RendererShutdownAction handler = new RendererShutdownAction(renderer, 0);
                    // handleAsync runs shutdown action 0 whether the release succeeded or failed,
                    // and whenComplete then runs action 1, so both steps happen before
                    // cleanupFuture completes.
                    cleanupFuture = releaseFuture.handleAsync(new ErrorHandlerFunction(handler))
                            .whenComplete(new CompletionAction(new RendererShutdownAction(renderer, 1)));
                    cleanupFuture.getClass();
                    output.spatialRenderer = null;
                } else {
                    // Without a spatial renderer an empty future stands in, so the continuation
                    // always goes through the same whenDone path.
                    cleanupFuture = FutureUtils.emptyFuture();
                    cleanupFuture.getClass();
                }
                // The continuation is wrapped with the activity and runs only when cleanupFuture
                // is done.
                FutureUtils.whenDone(cleanupFuture, new ContinueAction(activity, continuation));
                break;
            }
            case 2:
                ((Activity) target).runOnUiThread((ReceiverTask) payload);
                break;
            case 3: {
                // Kind 3 logs a failed close as a warning when there is one; the continuation runs
                // in either case.
                Throwable failure = (Throwable) target;
                Runnable continuation2 = (Runnable) payload;
                if (failure != null) {
                    Log.w("ReceiverSpatial", "Cannot close enhanced output", failure);
                }
                continuation2.run();
                break;
            }
            case 4: {
                // Kind 4 is the Rokid read loop; it runs on the current thread until started is
                // cleared, and each sample is passed to the device executor as a kind 6 task.
                RokidPassiveHidDevice hidDevice = (RokidPassiveHidDevice) target;
                Executor executor = hidDevice.executor;
                UsbEndpoint endpoint = (UsbEndpoint) payload;
                int bufferSize = Math.max(64, endpoint.getMaxPacketSize());
                byte[] buffer = new byte[bufferSize];
                while (hidDevice.started.get()) {
                    int length = hidDevice.connection.bulkTransfer(endpoint, buffer, 750, true);
                    long timestamp = System.nanoTime();
                    // Unlike the V2 and V1 loops, every non-positive length, errors included, is
                    // just retried, so this loop ends only when started is cleared.
                    if (length <= 0) continue;
                    // Report 0x11 carries accelerometer, gyroscope and magnetometer in one packet.
                    SensorSample fullSample = null;
                    parseFull:
                    if (47 <= length && length <= bufferSize && (buffer[0] & 0xff) == 17) {
                        ByteBuffer data = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
                        float[] values = new float[9];
                        for (int i = 0; i < 9; i++) {
                            values[i] = data.getFloat(i * 4 + 9);
                        }
                        // Each value in this range must be finite; NaN fails the <= comparison as
                        // well as infinity does, and either abandons the 0x11 parse.
                        SteppedRange checked = MathUtils.until(0, 6);
                        for (int i = checked.first; i <= checked.last; i++) {
                            if (!(Math.abs(values[i]) <= Float.MAX_VALUE)) {
                                break parseFull;
                            }
                        }
                        long sensorTimestamp = data.getLong(1);
                        // A negative device timestamp drops the whole packet.
                        if (sensorTimestamp >= 0L) {
                            float[] accelerometer = Arrays.copyOfRange(values, 0, 3);
                            float[] gyroscope = Arrays.copyOfRange(values, 3, 6);
                            float[] magnetic = Arrays.copyOfRange(values, 6, 9);
                            int magneticLength = magnetic.length;
                            // A non-finite magnetometer value only sets magnetic to null; the
                            // accelerometer and gyroscope sample is still delivered.
                            for (int i = 0; i < magneticLength; i++) {
                                if (!(Math.abs(magnetic[i]) <= Float.MAX_VALUE)) {
                                    magnetic = null;
                                    break;
                                }
                            }
                            ImuTransportMetadata metadata;
                            // Packets of 56 bytes or more carry a host timestamp at bytes 48 to
                            // 55; zero or negative values become null in the metadata.
                            if (length >= 56 && bufferSize >= 56) {
                                long hostTimestamp = data.getLong(48);
                                Long positiveTimestamp = hostTimestamp > 0L ? Long.valueOf(hostTimestamp) : null;
                                metadata = new ImuTransportMetadata(
                                        null, null, null, null, null, null, null, null, null, null,
                                        null, positiveTimestamp, null, null, 14335);
                            } else {
                                metadata = null;
                            }
                            byte[] raw = Arrays.copyOf(buffer, length);
                            fullSample = new SensorSample(sensorTimestamp, accelerometer, gyroscope, magnetic,
                                    Float.NaN, 17, timestamp, null, metadata, raw,
                                    new TimestampSource(TimestampDomain.DEVICE_COUNTER, "rokid.hid-report-0x11"), 128);
                        }
                    }
                    if (fullSample != null) {
                        executor.execute((Runnable)
                                new ReceiverTask(6, hidDevice, fullSample));
                        // A parsed 0x11 packet skips the 0x04 parse; a failed one falls through,
                        // where its first byte of 17 fails the 0x04 check and the packet is
                        // dropped.
                        continue;
                    }
                    // Report 0x04 carries one sensor vector per packet; type 1..3 tells which.
                    SensorReading reading = null;
                    parseSplit:
                    if (33 <= length && length <= bufferSize && (buffer[0] & 0xff) == 4) {
                        int type = buffer[1] & 0xff;
                        if (1 <= type && type < 4) {
                            ByteBuffer data = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
                            float[] vector = new float[3];
                            for (int i = 0; i < 3; i++) {
                                vector[i] = data.getFloat(i * 4 + 21);
                            }
                            for (int i = 0; i < 3; i++) {
                                if (!(Math.abs(vector[i]) <= Float.MAX_VALUE)) {
                                    break parseSplit;
                                }
                            }
                            long micros = data.getLong(9);
                            // 9223372036854775 is Long.MAX_VALUE / 1000, so the multiplication by
                            // 1000 below cannot overflow; larger or negative timestamps are
                            // dropped.
                            if (micros >= 0L && micros <= 9223372036854775L) {
                                reading = new SensorReading(type, micros * 1000L, vector);
                            }
                        }
                    }
                    if (reading == null) continue;
                    // Type 1 is stored in currentMode and later used as the accelerometer, type 2
                    // in requestedMode as the gyroscope, and type 3 as the latest magnetometer
                    // vector with running set.
                    switch (reading.type) {
                        case 1:
                            hidDevice.currentMode = reading;
                            break;
                        case 2:
                            hidDevice.requestedMode = reading;
                            break;
                        case 3:
                            hidDevice.lastSample = reading.vector;
                            hidDevice.running = true;
                            break;
                    }
                    SensorReading currentMode = hidDevice.currentMode;
                    SensorReading requestedMode = hidDevice.requestedMode;
                    // A sample is emitted only when the type 1 and type 2 vectors carry the same
                    // timestamp; both slots are then cleared, so each pair is emitted once, and a
                    // newer unpaired vector replaces the older one.
                    if (currentMode != null
                            && requestedMode != null
                            && currentMode.timestampNanos == requestedMode.timestampNanos) {
                        long timestampNanos = currentMode.timestampNanos;
                        hidDevice.currentMode = null;
                        hidDevice.requestedMode = null;
                        float[] accelerometer = currentMode.vector;
                        float[] gyroscope = requestedMode.vector;
                        float[] magnetic = hidDevice.lastSample;
                        TimestampSource key = new TimestampSource(TimestampDomain.DEVICE_COUNTER, "rokid.hid-report-0x04");
                        Integer recoveryMode;
                        // running is true only if a type 3 vector arrived since the last emitted
                        // sample, which picks 7 rather than 3; magnetic still holds the last
                        // vector, or null if none ever came.
                        if (hidDevice.running) {
                            recoveryMode = 7;
                        } else {
                            recoveryMode = 3;
                        }
                        Boolean isHandlerThread = hidDevice.running;
                        Object imuSample =
                                new SensorSample(
                                        timestampNanos,
                                        accelerometer,
                                        gyroscope,
                                        magnetic,
                                        Float.NaN,
                                        4,
                                        timestamp,
                                        null,
                                        new ImuTransportMetadata(
                                                null, null, recoveryMode, isHandlerThread, null,
                                                null, null, null, null, null, null, null, null,
                                                null, 16371),
                                        null,
                                        key,
                                        640);
                        executor.execute((Runnable)
                                new ReceiverTask(6, hidDevice, imuSample));
                        // Clearing running makes the next sample report no fresh magnetometer
                        // unless another type 3 vector arrives first.
                        hidDevice.running = false;
                    }
                }
                break;
            }
            case 5:
                ((RokidPassiveHidDevice) target).listener.onError((String) payload);
                break;
            case 6:
                ((RokidPassiveHidDevice) target)
                        .listener.onSample((SensorSample) payload);
                break;
            case 7: {
                // Kind 7 passes each vendor sample in the list to the listener in list order.
                Iterable samples = (List) target;
                DeviceCallback callback = ((RokidMax2ImuDevice) payload).listener;
                Iterator sampleIterator = samples.iterator();
                while (sampleIterator.hasNext()) {
                    VendorRawImuSample sample = (VendorRawImuSample) sampleIterator.next();
                    callback.onVendorSample(sample);
                }
                break;
            }
            case 8:
                ((RokidMax2ImuDevice) target).listener.onError((String) payload);
                break;
            case 9:
                ((UltrawideController) target).complete(new Failure((Throwable) payload));
                break;
            case 10: {
                UltrawideController controller = (UltrawideController) target;
                Surface surface = (Surface) payload;
                // Kind 10 installs the render surface and starts rendering unless kind 1 has
                // already stopped the controller.
                if (!controller.stopped) {
                    controller.renderSurface = surface;
                    controller.startRendering();
                }
                break;
            }
            case 11: {
                VulkanStereoDepthHost host = (VulkanStereoDepthHost) target;
                CastController controller = (CastController) payload;
                // Kind 11 invokes the cast controller only while the host is still open.
                if (!host.closed.get()) {
                    controller.invoke();
                }
                break;
            }
            case 12: {
                UsbTouchFallback receiver = (UsbTouchFallback) target;
                TouchSession session = (TouchSession) payload;
                // Kind 12 clears the session only if it is still the active one; registry entries
                // receive dispatch(3) when there are any, and the list is emptied either way.
                if (receiver.activeSession == session) {
                    receiver.activeSession = null;
                    SessionRegistry sessionRegistry = receiver.sessionRegistry;
                    ArrayList list = (ArrayList) sessionRegistry.entries;
                    if (!list.isEmpty()) {
                        sessionRegistry.dispatch(3);
                    }
                    list.clear();
                }
                if (receiver.stoppedSession == session) {
                    receiver.stoppedSession = null;
                }
                // Scanning for a touchscreen happens whether or not the session matched.
                receiver.scanForTouchscreen();
                break;
            }
            case 13: {
                VideoDecoder decoder = (VideoDecoder) target;
                MediaCodec codec = (MediaCodec) payload;
                // Kind 13 restarts a flushed codec under the decoder lock; the identity check
                // makes a restart queued for a codec that was since replaced do nothing, and
                // clearing flushing makes it happen once.
                ReentrantLock lock = decoder.lock;
                lock.lock();
                try {
                    if (decoder.codec == codec && decoder.flushing) {
                        decoder.flushing = false;
                        try {
                            codec.start();
                        } catch (RuntimeException e) {
                            Log.println(
                                    5,
                                    "OpenHC-Video",
                                    "flush 后重新开始失败，释放解码器\n" + Log.getStackTraceString(e));
                            // A failed restart logs a warning and resets the decoder with
                            // DECODER_ERROR.
                            decoder.resetDecoder(DecodeError.DECODER_ERROR);
                        }
                    }
                } finally {
                    lock.unlock();
                }
                break;
            }
            case 14: {
                // Kind 14 is the VITURE V1 read loop with a 500 ms timeout; it runs while the
                // connection is open and not closed.
                UsbV1Connection connection = (UsbV1Connection) target;
                UsbEndpoint endpoint2 =
                        ((UsbChannel) payload).inputEndpoint;
                byte[] buffer2 =
                        new byte[Math.max(64, endpoint2.getMaxPacketSize())];
                try {
                    while (!connection.closed.get() && connection.open.get()) {
                        int length =
                                connection.usbTransport.bulkTransfer(
                                        endpoint2, buffer2, 500, true);
                        if (length == -7 || length == 0) continue;
                        if (length <= 0) {
                            int address = endpoint2.getAddress();
                            // The endpoint address is shown in hexadecimal in the failure message,
                            // e.g. 0x81 for address 129.
                            RadixChecker.checkRadix(16);
                            throw new IllegalStateException(
                                    "V1 read failed ep=0x"
                                            + Integer.toString(address, 16)
                                            + ": "
                                            + length);
                        }
                        VitureFrame frame = ArDeviceHelper.parseFrame(length, buffer2);
                        // Packets that do not parse into a frame are skipped.
                        if (frame == null) continue;
                        // 65280 is 0xFF00 and 768 is 0x0300. Frames with high header byte 0x03 go
                        // to both the vendor IMU parser and the head-pose parser.
                        if ((frame.id & 65280) == 768) {
                            VitureImuSample vendorSample = ArDeviceHelper.parseImuSample(frame);
                            if (vendorSample != null) {
                                connection.outbound.invoke(vendorSample, frame);
                            }
                            Pose standardSample = ArDeviceHelper.parseHeadPose(frame);
                            if (standardSample != null) {
                                connection.fallback.invoke(standardSample, frame);
                            }
                            continue;
                        }
                        // Any other frame can answer the pending command. Only the first frame
                        // matching its id is stored, and the waiter on monitor is woken. The
                        // frame's bytes are already copied, so the read buffer is free again.
                        synchronized (connection.monitor) {
                            CommandReply pending = connection.pendingCommand;
                            if (pending != null
                                    && frame.id == pending.command
                                    && pending.response == null) {
                                pending.response = frame.payload;
                                connection.monitor.notifyAll();
                            }
                        }
                    }
                } catch (Throwable t) {
                    // As in readHidLoop, a deliberate close ends the loop silently; otherwise the
                    // connection is marked not open, waiters on monitor are woken so none blocks
                    // forever, and the listener gets the cause.
                    if (!connection.closed.get()) {
                        connection.open.set(false);
                        synchronized (connection.monitor) {
                            connection.monitor.notifyAll();
                        }
                        connection.listener.invoke(t);
                    }
                }
                break;
            }
            case 15: {
                DeviceCallback callback2 = (DeviceCallback) target;
                Throwable error2 = (Throwable) payload;
                // Kind 15 reports a V1 display connection failure with the throwable's message.
                callback2.onError(
                        "VITURE V1 display connection failed: " + error2.getMessage());
                break;
            }
            case 16: {
                VitureV2Device device = (VitureV2Device) target;
                // Kind 16 forwards an error to the V2 sink regardless of IMU state.
                device.sink.onError((String) payload);
                break;
            }
            case 17: {
                VitureV2Device device2 = (VitureV2Device) target;
                // Kinds 17 to 19 drop events, samples and reports once imuEnabled is false, which
                // readHidLoop sets after a read failure.
                if (device2.imuEnabled) {
                    device2.sink.onEvent((AcquireToken) payload);
                }
                break;
            }
            case 18: {
                VitureV2Device device3 = (VitureV2Device) target;
                if (device3.imuEnabled) {
                    device3.sink.onSample((SensorSample) payload);
                }
                break;
            }
            case 19: {
                VitureV2Device device4 = (VitureV2Device) target;
                if (device4.imuEnabled) {
                    device4.sink.onReport((QuaternionReport) payload);
                }
                break;
            }
            case 20:
                readHidLoop();
                break;
            case 21: {
                VitureV2Device device5 = (VitureV2Device) target;
                Calibration calibration2 = (Calibration) payload;
                // Calibration is delivered whether or not IMU delivery is enabled.
                device5.sink.onCalibration(calibration2);
                break;
            }
            case 22: {
                // Kind 22 feeds fresh magnetometer readings to the host calibrator when a storeKey
                // exists; every sample is still forwarded to the callback at the end.
                AirImuSession calibrator = (AirImuSession) target;
                SensorSample sample2 = (SensorSample) payload;
                DeviceCallback listener = calibrator.callback;
                boolean freshMagnetic =
                        sample2.metadata != null
                                && ObjectUtils.equal(
                                        sample2.metadata.magneticFieldFresh, true);
                if (freshMagnetic
                        && calibrator.storeKey != null
                        && sample2.magnetic != null) {
                    HostMagneticUpdate update =
                            calibrator.calibrator.calculate(sample2.magnetic);
                    CalibrationProgress progress = update.progress;
                    CalibrationStage stage = progress.stage;
                    int percent = progress.percent;
                    // Progress is posted when the stage changes or the percent has risen by 100 or
                    // more since the last post; with lastPercent 10 and the stage unchanged, 60
                    // posts nothing and 110 posts.
                    if (stage != calibrator.lastStage
                            || percent - calibrator.lastPercent >= 100) {
                        calibrator.lastStage = stage;
                        calibrator.lastPercent = percent;
                        calibrator.executor.execute(
                                new ReceiverTask(24, calibrator, progress));
                    }
                    // Only the first finished calibration is kept, saved under storeKey and
                    // announced; later ones are ignored because calibration is no longer null.
                    if (update.calibration != null && calibrator.calibration == null) {
                        calibrator.calibration = update.calibration;
                        ArDeviceHelper.variantSeven.saveCalibration(
                                calibrator.storeKey, update.calibration);
                        calibrator.executor.execute(
                                new ImuWorker(calibrator, 2));
                        calibrator.postStatus(
                                calibrator.device.displayName()
                                        .concat(" 磁力计 host 三轴椭球校准完成并已保存"));
                    }
                }
                listener.onSample(sample2);
                break;
            }
            case 23:
                ((AirImuSession) target).callback.onError((String) payload);
                break;
            case 24:
                ((AirImuSession) target).callback.onProgress((CalibrationProgress) payload);
                break;
            case 25: {
                // Kind 25 works like kind 22 but posts the whole update as kind 27, which passes
                // on only its progress.
                AirImuSession calibrator2 = (AirImuSession) target;
                SensorSample sample3 = (SensorSample) payload;
                DeviceCallback callback3 = calibrator2.callback;
                boolean freshMagnetic2 =
                        sample3.metadata != null
                                && ObjectUtils.equal(
                                        sample3.metadata.magneticFieldFresh, true);
                if (freshMagnetic2
                        && calibrator2.storeKey != null
                        && sample3.magnetic != null) {
                    HostMagneticUpdate update2 =
                            calibrator2.calibrator.calculate(sample3.magnetic);
                    CalibrationProgress magProgress = update2.progress;
                    CalibrationStage stage = magProgress.stage;
                    int percent = magProgress.percent;
                    if (stage != calibrator2.lastStage
                            || percent - calibrator2.lastPercent >= 100) {
                        calibrator2.lastStage = stage;
                        calibrator2.lastPercent = percent;
                        calibrator2.executor.execute(
                                new ReceiverTask(27, calibrator2, update2));
                    }
                    if (update2.calibration != null && calibrator2.calibration == null) {
                        calibrator2.calibration = update2.calibration;
                        ArDeviceHelper.variantSeven.saveCalibration(
                                calibrator2.storeKey, update2.calibration);
                        calibrator2.executor.execute(
                                new ImuWorker(calibrator2, 2));
                        calibrator2.postStatus(
                                calibrator2.device.displayName()
                                        .concat(" 磁力计 host 三轴椭球校准完成并已保存"));
                    }
                }
                callback3.onSample(sample3);
                break;
            }
            case 26:
                ((AirImuSession) target).callback.onError((String) payload);
                break;
            case 27:
                ((AirImuSession) target).callback.onProgress(((HostMagneticUpdate) payload).progress);
                break;
            case 28: {
                // Kind 28 builds a device-factory calibration from the config and hands it to the
                // dispatcher's listener.
                ConfigDispatcher dispatcher = (ConfigDispatcher) target;
                FactoryConfig config = (FactoryConfig) payload;
                ErrorListener dispatcherListener = dispatcher.listener;
                CalibrationSource source = CalibrationSource.DEVICE_FACTORY;
                SpacePair spacePair = FactoryConfig.spacePair;
                // Arrays.copyOf keeps exactly three values, dropping extras or padding with zeros,
                // and gives the calibration its own arrays.
                float[] bias = Arrays.copyOf(config.bias, 3);
                float[] scale = Arrays.copyOf(config.scale, 3);
                dispatcherListener.onCalibration(
                        new Calibration(
                                source,
                                spacePair,
                                bias,
                                scale,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                false,
                                ExceptionUtils.listOf(
                                        new EyeSample[] {
                                            new EyeSample(
                                                    "xreal-light.ov580-config",
                                                    Integer.valueOf(21),
                                                    Arrays.copyOf(config.ov580Config, config.ov580Config.length)),
                                            new EyeSample(
                                                    "xreal.factory-json",
                                                    null,
                                                    Arrays.copyOf(config.factoryJson, config.factoryJson.length))
                                        }),
                                null,
                                null,
                                null,
                                null,
                                null,
                                1036256));
                break;
            }
            default: {
                // Every kind not listed above forwards the payload as a sample to the dispatcher's
                // listener.
                ConfigDispatcher dispatcher2 = (ConfigDispatcher) target;
                dispatcher2.listener.onSample((SensorSample) payload);
            }
        }
    }
}
