/*
 * Runs one of several unrelated callbacks, chosen by kind, against the owner object. apply sends a
 * buffer to a USB endpoint through the native bridge. onResult counts incoming chunks and hands
 * them to the session's platform. invoke does the rest: it checks HTTP statuses, forwards car data
 * and HID reports, sends and probes control commands, appends packets, searches text for
 * delimiters, paces decoded video frames, and turns IMU readings into raw samples or quaternion
 * reports. Any throwable raised inside invoke is rethrown unchanged through sneakyThrow, so
 * callers see checked exceptions that are not declared.
 */
package unnamed;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.nortevo.arglass.NativeBridge;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Callback whose behaviour is selected by {@code kind}; {@code owner} is the object it acts on. */
public final class DispatchTask2 implements Invoker, ResultListener {
    /**
     * Picks the invoke branch; kinds 6 to 9, 14, 16 and above, and negative values all reach the
     * default IMU branch. Each branch casts owner to its own type, so pairing a kind with the
     * wrong owner fails with ClassCastException at that cast.
     */
    public final int kind;
    public final Object owner;

    public DispatchTask2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Ignores kind and always treats owner as a USB endpoint device. All arguments arrive boxed,
     * and the result is whatever the native transfer returns.
     */
    public Object apply(Object type, Object buffer, Object length) {
        UsbEndpointDevice device = (UsbEndpointDevice) this.owner;
        int endpointType = ((Integer) type).intValue();
        byte[] data = (byte[]) buffer;
        int size = ((Integer) length).intValue();
        UsbConnection connection = device.connection;
        UsbEndpoint endpoint;
        // An endpoint type of 4 selects alternateEndpoint; any other value falls back to
        // defaultEndpoint.
        if (endpointType == 4) {
            endpoint = device.alternateEndpoint;
        } else {
            endpoint = device.defaultEndpoint;
        }
        // The getClass calls act as null checks, so a missing connection or endpoint throws
        // NullPointerException before any native call is made.
        connection.getClass();
        endpoint.getClass();
        return NativeBridge.INSTANCE.usbEndpointTransfer(connection.handle, endpoint.getAddress(), false, data, size, false);
    }

    /**
     * Unboxes data and packetType into the types the selected branch expects, and returns Unit, a
     * Boolean or a span, depending on that branch.
     */
    @Override
    public Object invoke(Object data, Object packetType) {
        try {
            switch (kind) {
            case 1: {
                HttpURLConnection connection = (HttpURLConnection) data;
                int httpStatus = ((Integer) packetType).intValue();
                connection.getClass();
                // A 200 status returns false and nothing is reported. Any other status, for
                // example 404, calls handleFailure(connection, 404, 0, 0) and returns true.
                if (httpStatus == 200) {
                    return false;
                }
                ((HttpRequestHandler) owner).handleFailure(connection, httpStatus, 0L, 0L);
                return true;
            }
            case 2: {
                // A car data message from the player's channel goes to the phone over the running
                // session; with no session it is dropped.
                HicarPlayer player = (HicarPlayer) owner;
                int type = ((Integer) data).intValue();
                byte[] message = (byte[]) packetType;
                message.getClass();
                ConnectionState session = player.session;
                if (session != null) {
                    session.send(new CarDataMessage(type, message));
                }
                return UnitValue.INSTANCE;
            }
            case 3: {
                UsbHidSource source = (UsbHidSource) owner;
                int controlCommand = ((Integer) data).intValue();
                int controlValue = ((Integer) packetType).intValue();
                // The request bytes are built natively from the command and value before the lock
                // is taken, so the lock covers only the check and the transfer.
                byte[] request = NativeBridge.INSTANCE.buildIvrControlCommand(controlCommand, controlValue);
                SessionHandler claim = source.transport;
                int transferred;
                // Holding the transport's monitor means the closed check and the transfer cannot
                // interleave with other code that locks the same object. A transport marked closed
                // before this point fails with IllegalStateException and sends nothing.
                synchronized (claim) {
                    request.getClass();
                    if (claim.closed) {
                        throw new IllegalStateException(((String) claim.handler) + " session closed");
                    }
                    // The interface id of the claimed interface is passed as the index. The other
                    // constants go through unchanged.
                    transferred = ((UsbConnection) claim.session).controlTransfer(
                            33,
                            9,
                            770,
                            ((UsbInterface) claim.iface).getId(),
                            request,
                            1000);
                }
                // Success only when the transferred count equals the request length; a short or
                // failed transfer returns false.
                return transferred == request.length;
            }
            case 4: {
                IvrControlChannel probe = (IvrControlChannel) owner;
                int probeCommand = ((Integer) data).intValue();
                int probeValue = ((Integer) packetType).intValue();
                // The pending entry is placed on the channel before the command is sent, and the
                // latch it carries is what the wait below blocks on.
                PendingControl pending = new PendingControl(probeCommand);
                probe.pendingResponse = pending;
                try {
                    int transferred = probe.sendControl(probeCommand, probeValue);
                    // Waits at most 200 ms. A timeout is not an error: it only sets
                    // responseSeen=false in the log line.
                    boolean responded = ((CountDownLatch) pending.responseLatch).await(200L, TimeUnit.MILLISECONDS);
                    String channelFormat = probe.format;
                    // The command is logged in hexadecimal, so command 26 appears as 0x1a.
                    DebugNotifier.log("IVR control format=" + channelFormat + " command=0x" + Integer.toString(probeCommand, 16)
                            + " value=" + probeValue + " transferred=" + transferred + " responseSeen=" + responded
                            + "; no mode readback");
                } finally {
                    // Cleared in finally, so a failed send or an interrupted wait still leaves no
                    // stale pending entry.
                    probe.pendingResponse = null;
                }
                // Returns TRUE whenever the probe finishes without throwing, whether or not a
                // response was seen.
                return Boolean.TRUE;
            }
            case 5: {
                MoonlightHidController controller = (MoonlightHidController) owner;
                int hidLength = ((Integer) data).intValue();
                byte[] payload = (byte[]) packetType;
                payload.getClass();
                BluetoothHidClassicDevice active = controller.activeHid;
                // Returns false when no HID device is active; otherwise it returns the device's
                // own sendReport result.
                return active != null && active.sendReport(hidLength, payload);
            }
            case 10: {
                KeyValueList sink = (KeyValueList) owner;
                int labelSize = ((Integer) data).intValue();
                byte[] packet = (byte[]) packetType;
                packet.getClass();
                // Each packet is wrapped with a fixed first value of 1 and the given size, then
                // appended in arrival order.
                DeviceData incoming = new DeviceData(1L, labelSize, packet);
                sink.items.add(incoming);
                return UnitValue.INSTANCE;
            }
            case 11: {
                // Finds the earliest position at or after the start where any delimiter begins,
                // and returns the pair (position, delimiter length), or null when there is none.
                List<String> delimiters = (List<String>) owner;
                CharSequence sequence = (CharSequence) data;
                int indexInput = ((Integer) packetType).intValue();
                sequence.getClass();
                FrameSpan directMatch = null;
                // A single delimiter takes a direct case-sensitive index search instead of testing
                // every position.
                if (delimiters.size() == 1) {
                    String delimiter = kotlin.collections.CollectionsKt.single(delimiters);
                    int location = TextUtils2.indexOf(sequence, delimiter, indexInput, false, 4);
                    if (location >= 0) {
                        directMatch = new FrameSpan(Integer.valueOf(location), delimiter);
                    }
                } else {
                    // A negative start is clamped to 0 before the position range is built.
                    int startIndex2 = indexInput < 0 ? 0 : indexInput;
                    SteppedRange indices = new SteppedRange(startIndex2, sequence.length(), 1);
                    int step = indices.step;
                    int last = indices.last;
                    // Strings use String.regionMatches directly; other CharSequences go through
                    // the case-sensitive TextUtils2 comparison. Both loops otherwise follow the
                    // same steps.
                    if (sequence instanceof String) {
                        // If the start is already past the range's last index the loop is skipped,
                        // and the result is null.
                        if ((step > 0 && startIndex2 <= last) || (step < 0 && last <= startIndex2)) {
                            while (true) {
                                // At each position the delimiters are tried in list order, and the
                                // first one that matches wins. With delimiters ["\r\n", "\n"],
                                // text "ab\r\n" and start 0, position 2 matches "\r\n" and yields
                                // (2, 2).
                                Iterator<String> iterator = delimiters.iterator();
                                String delimiter = null;
                                while (iterator.hasNext()) {
                                    String candidate = iterator.next();
                                    // String.regionMatches returns false when the candidate would
                                    // run past the end of the text, so testing near the tail
                                    // throws nothing.
                                    if (candidate.regionMatches(0, (String) sequence, startIndex2, candidate.length())) {
                                        delimiter = candidate;
                                        break;
                                    }
                                }
                                if (delimiter != null) {
                                    directMatch = new FrameSpan(Integer.valueOf(startIndex2), delimiter);
                                    break;
                                }
                                if (startIndex2 == last) {
                                    break;
                                }
                                startIndex2 += step;
                            }
                        }
                    } else if ((step > 0 && startIndex2 <= last) || (step < 0 && last <= startIndex2)) {
                        while (true) {
                            Iterator<String> iterator = delimiters.iterator();
                            String delimiter = null;
                            while (iterator.hasNext()) {
                                String candidate = iterator.next();
                                if (TextUtils2.regionMatches(candidate, 0, sequence, startIndex2, candidate.length(), false)) {
                                    delimiter = candidate;
                                    break;
                                }
                            }
                            if (delimiter != null) {
                                directMatch = new FrameSpan(Integer.valueOf(startIndex2), delimiter);
                                break;
                            }
                            if (startIndex2 == last) {
                                break;
                            }
                            startIndex2 += step;
                        }
                    }
                }
                if (directMatch == null) {
                    return null;
                }
                // Replaces the matched delimiter string with its length, so callers get (index,
                // length).
                return new FrameSpan(directMatch.first, Integer.valueOf(((String) directMatch.second).length()));
            }
            case 12: {
                char[] delimiters = (char[]) owner;
                CharSequence text = (CharSequence) data;
                int startIndex = ((Integer) packetType).intValue();
                text.getClass();
                // The span length is always 1, because each delimiter is a single char. With
                // delimiters {',', ';'}, text "a;b" and start 0, the result is (1, 1).
                int location = kotlin.text.StringsKt.indexOfAny(text, delimiters, startIndex, false);
                if (location >= 0) {
                    return new FrameSpan(Integer.valueOf(location), Integer.valueOf(1));
                }
                return null;
            }
            case 13: {
                VideoDecoder codec = (VideoDecoder) owner;
                int outputIndex = ((Integer) data).intValue();
                boolean render = ((Boolean) packetType).booleanValue();
                // A frame that should not be rendered is released at once with a false flag, and
                // no timing state changes.
                if (!render) {
                    codec.releaseOutput(outputIndex, false);
                    return UnitValue.INSTANCE;
                }
                long now = System.nanoTime();
                codec.lastPresentTime = now;
                codec.scheduleVsync();
                boolean realtime = codec.paceRendering;
                FrameTimes frames;
                // Render queued frames whose release time has come.
                while (true) {
                    frames = codec.timeline;
                    if (frames.count <= 0) {
                        break;
                    }
                    // With pacing off, every queued frame is rendered now. With pacing on, the
                    // loop stops at the first entry whose release time in times[0] is still in the
                    // future.
                    if (realtime && (frames.count > 0 ? frames.times[0] : Long.MIN_VALUE) > now) {
                        break;
                    }
                    codec.renderFrame(now);
                }
                RefreshClock frameRate = codec.frameRate;
                // The period is read before update(now) runs, and this earlier value is later
                // given to alignToPeriod as its base.
                long recoveryStartGroup = frameRate.periodNanos();
                long[] encodedGroups = frames.arrivalTimes;
                long[] groups = frames.frameTimes;
                // steady is reset before the clock update, so a failed update leaves it false.
                frames.steady = false;
                // When the refresh clock cannot update, both reference times are cleared, the
                // whole queue is flushed, and this buffer is released with the true flag. Stats
                // record the reset case.
                if (!frameRate.update(now)) {
                    frames.scheduledTime = Long.MIN_VALUE;
                    frames.lastFrameTime = Long.MIN_VALUE;
                    while (codec.timeline.count > 0) {
                        codec.renderFrame(now);
                    }
                    codec.releaseOutput(outputIndex, true);
                    codec.stats.onFrame(false, false, true);
                    return UnitValue.INSTANCE;
                }
                long generation = frameRate.periodNanos();
                long group = CloseUtils.alignToPeriod(frameRate, recoveryStartGroup, now);
                long previousGroup = frames.lastFrameTime;
                // steady is true only when there was a previous aligned time within half a period.
                // With a 16 ms period the threshold is 8 ms, so a 5 ms difference counts as
                // steady.
                frames.steady = previousGroup != Long.MIN_VALUE && Math.abs(group - previousGroup) < generation / 2;
                frames.lastFrameTime = group;
                long latestDisplayTime = frames.scheduledTime;
                // Scheduling runs only when pacing is on and an earlier display time exists;
                // otherwise the frame is shown immediately below.
                if (realtime && latestDisplayTime != Long.MIN_VALUE) {
                    long frameInterval = generation / 2;
                    // If less than half a period has passed since the last scheduled time, the
                    // present time is pushed to the aligned value of last plus half a period.
                    // Example: period 16,000,000 ns, last scheduled 100,000,000, group
                    // 104,000,000. The gap of 4,000,000 is under 8,000,000, so the frame aligns
                    // from 108,000,000.
                    long minNextPresentTime = group - latestDisplayTime < frameInterval
                            ? CloseUtils.alignToPeriod(frameRate, recoveryStartGroup, latestDisplayTime + frameInterval)
                            : group;
                    // Allows a delay of at most one and a half periods; a later target falls to
                    // the branch that replaces the last queued frame.
                    long maxDelay = generation + frameInterval;
                    int queued;
                    // With exactly two frames queued, the new frame never enters the queue; the
                    // else branch overwrites the last entry instead.
                    if (minNextPresentTime - group < maxDelay && (queued = frames.count) != 2) {
                        long displayTime;
                        if (minNextPresentTime - latestDisplayTime < maxDelay) {
                            // The release is set half a period before the target present time,
                            // unless the gap since the last scheduled time already exceeds the
                            // allowed delay, in which case it is now.
                            displayTime = minNextPresentTime - frameInterval;
                        } else {
                            displayTime = now;
                        }
                        frames.scheduledTime = minNextPresentTime;
                        // A frame is queued when its release lies in the future or frames are
                        // already waiting, which keeps the order; its release time is clamped to
                        // no earlier than now.
                        if (displayTime > now || queued != 0) {
                            displayTime = Math.max(displayTime, now);
                            int group2 = frames.count;
                            // The slot index is the old queue length. inputSizes below uses the
                            // same slot because count has already been incremented.
                            frames.presentTimes[group2] = minNextPresentTime;
                            frames.times[group2] = displayTime;
                            groups[group2] = group;
                            encodedGroups[group2] = now;
                            frames.count = group2 + 1;
                            codec.inputSizes[codec.timeline.count - 1] = outputIndex;
                            codec.stats.onFrame(codec.timeline.steady, false, false);
                            codec.scheduleRender(now);
                            return UnitValue.INSTANCE;
                        }
                        // With an empty queue and a release time of now, the frame is recorded as
                        // immediate and falls through to be released below.
                        frames.recordImmediate(now, minNextPresentTime, group);
                    } else {
                        int index = frames.count;
                        // An empty queue means nothing can be replaced, so the frame is shown
                        // immediately and becomes the new scheduled reference.
                        if (index <= 0) {
                            frames.scheduledTime = group;
                            frames.recordImmediate(now, group, group);
                        } else {
                            int last2 = index - 1;
                            groups[last2] = group;
                            encodedGroups[last2] = now;
                            int last = codec.timeline.count - 1;
                            // The buffer held by the last queued entry is released unrendered, and
                            // the new buffer takes its slot; stats mark this frame as a
                            // replacement.
                            codec.releaseOutput(codec.inputSizes[last], false);
                            codec.inputSizes[last] = outputIndex;
                            codec.stats.onFrame(codec.timeline.steady, true, false);
                            return UnitValue.INSTANCE;
                        }
                    }
                } else {
                    frames.scheduledTime = group;
                    frames.recordImmediate(now, group, group);
                }
                // Every immediate path ends here. The buffer is released with the true flag, and
                // stats receive the frames counted since the last reset, for example 120 - 100 =
                // 20, along with the elapsed time.
                codec.releaseOutput(outputIndex, true);
                codec.stats.onFrame(codec.timeline.steady, false, false);
                codec.stats.onStats(codec.timeline.frameCount - codec.timeline.countAtReset, codec.timeline.elapsedNanos);
                return UnitValue.INSTANCE;
            }
            case 15: {
                DeviceCallback callback = (DeviceCallback) owner;
                VitureImuSample packet = (VitureImuSample) data;
                VitureFrame entry = (VitureFrame) packetType;
                packet.getClass();
                entry.getClass();
                // Builds a raw sample with a fixed format label, the frame's fields, the sample's
                // timings and readings, and a host timestamp taken at the time of the call.
                callback.onRawSample(
                        new VendorRawImuSample("viture.v1.raw", entry.id, entry.payload, entry.deviceCounter, entry.timestampMs, entry.crcValid, System.nanoTime(), packet.firstTimeNs, packet.secondTimeNs, packet.first, packet.second, packet.third, packet.temperature));
                return UnitValue.INSTANCE;
            }
            default: {
                UsbImuDevice device = (UsbImuDevice) owner;
                Pose angles = (Pose) data;
                VitureFrame imu = (VitureFrame) packetType;
                angles.getClass();
                imu.getClass();
                // Reports are dropped while the device is not running, and Unit is still returned.
                if (device.running) {
                    long timestampNanos = angles.deviceTimestampNanos;
                    float[] rollPitchYaw = angles.rollPitchYawDegrees;
                    long hostNanos = System.nanoTime();
                    byte[] gestureState = imu.payload;
                    // A frame without a payload is logged as an error, and null is returned
                    // instead of Unit.
                    if (gestureState == null) {
                        Logger2.error("Required value was null.");
                        return null;
                    }
                    boolean allFinite = true;
                    for (int i = 0; i < 3; i++) {
                        // The comparison is false for NaN and for both infinities, so any
                        // non-finite angle drops the whole report.
                        if (!(Math.abs(rollPitchYaw[i]) <= Float.MAX_VALUE)) {
                            allFinite = false;
                            break;
                        }
                    }
                    QuaternionReport euler;
                    if (allFinite) {
                        // Euler angles in degrees to a quaternion.
                        double roll2 = Math.toRadians(-(double) rollPitchYaw[0]) * 0.5;
                        double pitch2 = Math.toRadians(-(double) rollPitchYaw[1]) * 0.5;
                        double yaw2 = Math.toRadians(rollPitchYaw[2]) * 0.5;
                        double cr = Math.cos(roll2);
                        double sr = Math.sin(roll2);
                        double cp = Math.cos(pitch2);
                        double sp = Math.sin(pitch2);
                        double cy = Math.cos(yaw2);
                        double sy = Math.sin(yaw2);
                        euler = EcInitializer.fromQuaternion(timestampNanos, hostNanos, "viture.gen1.sdk-euler", gestureState,
                                new float[] {
                                        (float) (sy * sp * sr + cy * cp * cr),
                                        (float) (sy * cp * sr + cy * sp * cr),
                                        (float) (sy * cp * cr - cy * sp * sr),
                                        (float) (cy * cp * sr - sy * sp * cr)
                                });
                    } else {
                        euler = null;
                    }
                    if (euler != null) {
                        // Only the first reports do this, while the ready latch is still open. If
                        // the clock maps the timestamp to host microseconds, that value is stored
                        // as the track period in lastFrame and the latch is released. A null
                        // mapping leaves the latch open so the next report tries again.
                        if (device.readyLatch.getCount() != 0L) {
                            Number hostMicros = device.clock.toHostMicros(euler.timestampNs);
                            if (hostMicros != null) {
                                long hostMicros2 = hostMicros.longValue();
                                DeviceInfo config = device.config;
                                TrackInfo track = config.track;
                                track.getClass();
                                device.lastFrame = DeviceInfo.withTrack(config, ProfileOptions.withPeriod((ProfileOptions) track, hostMicros2));
                                device.readyLatch.countDown();
                            }
                        }
                        // Every converted report reaches the logger, whether or not the latch step
                        // ran.
                        device.logger.onReport(euler);
                    }
                }
                return UnitValue.INSTANCE;
            }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResult(ChunkHolder p) {
        // Ignores kind and always treats owner as a receiver session.
        ReceiverSession session = (ReceiverSession) this.owner;
        p.getClass();
        // The count increases and the chunk's owner is queued before forwarding, so both happen
        // even if the platform then throws.
        session.frameCount++;
        ChunkOwner handle = p.owner;
        if (handle != null) {
            session.pendingFrames.add(handle);
        }
        try {
            session.platform.onResult(p);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getClass().getSimpleName());
            String message = e.getMessage();
            // The message joins the exception's simple name and its message with a full-width
            // colon, so IOException("closed") becomes "IOException：closed". With no message only
            // the name is kept.
            sb.append(message != null ? "：".concat(message) : "");
            throw new DataException(sb.toString());
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable passes through unchanged.
        // The RuntimeException return type lets callers write throw sneakyThrow(...) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
