/*
 * Drives a pair of glasses through their Android USB host HID interfaces. The constructor claims
 * each HID interface and starts one reader thread per IN endpoint. In IMU modes it then loads
 * calibration, sets up the display and enables the IMU. Commands go out through sendCommand or
 * sendCalibrationWrite, and replies are handled in onPacket, which stores status bytes and parsed
 * replies in fields and maps and then wakes waiters on registerLock. Each request method therefore
 * clears a field, sends, and polls through awaitCondition or awaitResponse with a short deadline,
 * while IMU packets become samples handed to the callback executor and close reverses the setup.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VitureV2Device implements DeviceSession {
    public final UsbDevice usbDevice;
    public final DeviceInfo deviceInfo;
    public final Executor callbackExecutor;
    public final DeviceCallback sink;
    /**
     * Control read replies keyed by packet id (read opcode + 0x5000), written by onPacket and read
     * by queryControlValue, which removes its key before each request so an older reply cannot
     * satisfy the wait.
     */
    public final ConcurrentHashMap<Integer, ControlReply> registerValues = new ConcurrentHashMap<>();
    /**
     * First payload byte, unsigned, of write acknowledgements keyed by packet id; only 0x2143 is
     * stored, and start() reads it under dofKey 8515, which is the same number.
     */
    public final ConcurrentHashMap<Integer, Integer> byteValues = new ConcurrentHashMap<>();
    /**
     * Cleared by close; every wait loop checks it, so pending requests end early once the session
     * shuts down.
     */
    public final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Lets close run its body at most once, through compareAndSet.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final UsbConnection usbTransport;
    public final boolean rawCapture;
    public final boolean singleBufferTracking;
    public final boolean gen2Raw;
    public final boolean imuMode;
    public final boolean beastDevice;
    /**
     * HID interfaces that have at least one IN or OUT endpoint, in device order; not changed after
     * construction.
     */
    public final ArrayList<UsbChannel> hidEndpoints;
    /**
     * Only the interfaces that were actually claimed, so close releases exactly those even when
     * claiming stopped partway.
     */
    public final ArrayList<UsbInterface> claimedInterfaces = new ArrayList<>();
    /**
     * One thread per HID IN endpoint; close interrupts and joins each of them.
     */
    public final CopyOnWriteArrayList<Thread> readerThreads = new CopyOnWriteArrayList<>();
    /**
     * Monitor for the reply handoff: onPacket writes reply fields and pendingRequest under it and
     * calls notifyAll, and awaitCondition and awaitResponse wait on it.
     */
    public final Object registerLock = new Object();
    public final ClockSync clockSync = new ClockSync();
    public final MultiWrapper sampler = new MultiWrapper(25, false);
    /**
     * Counted down once by updateClockPeriod when the first device-clock period is known; the
     * constructor waits up to 5 s on it when tracking is enabled.
     */
    public final CountDownLatch clockReady = new CountDownLatch(1);
    /**
     * Null until updateClockPeriod derives a period, then deviceInfo with that timing attached;
     * this is what getState returns.
     */
    public volatile DeviceInfo deviceSpec;
    public volatile boolean imuEnabled;
    /**
     * imuStatus, displayStatus and nativeModeStatus hold the unsigned first byte of the matching
     * acknowledgement packet, or null; each sender sets its field to null before writing so only a
     * fresh reply counts.
     */
    public volatile Integer imuStatus;
    public volatile Integer displayStatus;
    public volatile Integer nativeModeStatus;
    /**
     * Set once start() has confirmed native mode and DOF off; guarded by this, and it makes later
     * start() calls skip the switching sequence.
     */
    public boolean beastNativeActive;
    /**
     * Parsed status and value replies to the display and native-mode queries; getCurrent and
     * queryNativeMode clear them before each query.
     */
    public volatile ControlReply displayReply;
    public volatile ControlReply nativeModeReply;
    public volatile GlassesDisplayProfile currentDisplay;
    /**
     * The single in-flight segmented calibration request, guarded by registerLock; only
     * readSegmentedPacket sets and clears it, and onPacket stores the first matching frame in its
     * data.
     */
    public ByteGrid pendingRequest;
    /**
     * Set by startImu and cleared by close; it decides whether close sends the IMU stop command.
     */
    public boolean imuRequested;
    /**
     * Set by enqueue when a display change is sent during single-buffer tracking with the IMU
     * requested; the next start() resends the IMU start and clears it.
     */
    public boolean needsImuRestart;

    /**
     * Setup order matters: the reader threads must be running before any command, because every
     * acknowledgement wait below depends on onPacket seeing the reply packets.
     */
    public VitureV2Device(UsbManager manager,
                          UsbDevice device,
                          DeviceInfo profile,
                          DeviceMode observationMode,
                          Executor executor,
                          DeviceCallback sink) throws InterruptedException {
        super();
        // Throws NullPointerException at once when sink is null.
        sink.getClass();

        this.usbDevice = device;
        this.deviceInfo = profile;
        this.callbackExecutor = executor;
        this.sink = sink;

        this.usbTransport = new UsbConnection(manager, device);
        // gen2Raw covers both RAW modes; imuMode is true for IMU, ALL and either RAW mode.
        this.rawCapture = observationMode == DeviceMode.VENDOR_RAW_CAPTURE;
        this.singleBufferTracking = observationMode == DeviceMode.SINGLE_BUFFER_TRACKING;
        this.gen2Raw = rawCapture || singleBufferTracking;
        this.imuMode = observationMode == DeviceMode.IMU
                || observationMode == DeviceMode.ALL
                || gen2Raw;

        // beastDevice is true only for a registered product whose nativeDof flag is set; an
        // unknown product id gives false.
        VitureProduct product = (VitureProduct) ProductRegistry.products.get(device.getProductId());
        this.beastDevice = product != null && product.nativeDof;

        // Collects every interface of the device, then keeps only those of USB class 3 (HID).
        SteppedRange interfaceRange = MathUtils.range(0, device.getInterfaceCount());
        ArrayList usbInterfaces = new ArrayList(CollectionSizes.sizeOrDefault(interfaceRange, 10));
        Iterator iterator = interfaceRange.iterator();
        while (((IntProgressionIterator) iterator).hasNext) {
            usbInterfaces.add(device.getInterface(((IntIterator) iterator).nextInt()));
        }
        ArrayList<UsbInterface> hidInterfaces = new ArrayList<>();
        for (Object obj : usbInterfaces) {
            if (((UsbInterface) obj).getInterfaceClass() == 3) {
                hidInterfaces.add((UsbInterface) obj);
            }
        }
        ArrayList hidEndpointPairs = new ArrayList(CollectionSizes.sizeOrDefault(hidInterfaces, 10));
        for (Object obj : hidInterfaces) {
            UsbInterface usbInterface = (UsbInterface) obj;
            SteppedRange endpointRange = MathUtils.range(0, usbInterface.getEndpointCount());
            ArrayList usbEndpoints = new ArrayList(CollectionSizes.sizeOrDefault(endpointRange, 10));
            Iterator epIterator = endpointRange.iterator();
            while (((IntProgressionIterator) epIterator).hasNext) {
                usbEndpoints.add(usbInterface.getEndpoint(((IntIterator) epIterator).nextInt()));
            }
            Object inObj = null;
            for (Object o : usbEndpoints) {
                // Direction 128 is the USB IN bit (0x80) and 0 is OUT; the first endpoint of each
                // direction is taken, and either one may stay null.
                if (((UsbEndpoint) o).getDirection() == 128) {
                    inObj = o;
                    break;
                }
            }
            UsbEndpoint inEndpoint = (UsbEndpoint) inObj;
            Object outObj = null;
            for (Object o : usbEndpoints) {
                if (((UsbEndpoint) o).getDirection() == 0) {
                    outObj = o;
                    break;
                }
            }
            UsbEndpoint outEndpoint = (UsbEndpoint) outObj;
            hidEndpointPairs.add(new UsbChannel(usbInterface, inEndpoint, outEndpoint, ChannelKind.HID));
        }
        // Interfaces with neither endpoint are dropped; one with only IN or only OUT is kept, and
        // transferRaw falls back to a control transfer when OUT is missing.
        ArrayList filteredPairs = new ArrayList();
        for (Object o : hidEndpointPairs) {
            UsbChannel pair = (UsbChannel) o;
            if (!(pair.inputEndpoint == null && pair.outputEndpoint == null)) {
                filteredPairs.add(o);
            }
        }
        this.hidEndpoints = filteredPairs;

        // Resources are taken from here on, so the catch closes the session: claimed interfaces
        // are released and started readers are stopped before the error propagates.
        try {
            VitureProduct v = (VitureProduct) ProductRegistry.products.get(usbDevice.getProductId());
            // Only products registered with family GEN2_V2 are accepted; an unregistered product
            // id also fails this check.
            boolean isGen2 = (v != null ? v.family : null) == ProtocolGeneration.GEN2_V2;
            if (!isGen2) {
                throw new IllegalStateException("Check failed.");
            }
            if (hidEndpoints.isEmpty()) {
                throw new IllegalStateException((deviceInfo.displayName() + " has no HID protocol interfaces").toString());
            }
            for (Object o : hidEndpoints) {
                UsbChannel pair = (UsbChannel) o;
                if (!usbTransport.claimInterface(pair.usbInterface)) {
                    throw new IllegalStateException(("Cannot claim VITURE HID interface " + pair.usbInterface.getId()).toString());
                }
                claimedInterfaces.add(pair.usbInterface);
            }
            ArrayList inEndpoints = new ArrayList();
            for (Object o : hidEndpoints) {
                UsbEndpoint ep = ((UsbChannel) o).inputEndpoint;
                if (ep != null) {
                    inEndpoints.add(ep);
                }
            }
            // One named thread per IN endpoint, started before any command is written so replies
            // can be received.
            for (Object o : inEndpoints) {
                UsbEndpoint endpoint = (UsbEndpoint) o;
                Thread thread = new Thread(new ReceiverTask(20, this, endpoint),
                        "viture-v2-hid-" + endpoint.getAddress());
                readerThreads.add(thread);
                thread.start();
            }
            if (imuMode) {
                if (gen2Raw) {
                    // Calibration is read in both RAW modes; single-buffer tracking refuses to
                    // continue without a DEVICE_FACTORY source, while raw capture accepts any
                    // result, including null.
                    Calibration cal = loadCalibration();
                    boolean needFactory = singleBufferTracking
                            && (cal != null ? cal.source : null) != CalibrationSource.DEVICE_FACTORY;
                    if (needFactory) {
                        throw new IllegalStateException((deviceInfo.displayName()
                                + ": Gen2 RAW factory IMU calibration unavailable").toString());
                    }
                    if (cal != null) {
                        // The calibration is handed over on the callback executor, not on this
                        // thread.
                        callbackExecutor.execute(new ReceiverTask(21, this, cal));
                    }
                }
                // beastDevice products switch to native mode through start(); others keep the
                // device's current display only if it is MONO_2D and otherwise use
                // DisplayModes.DEFAULT, while raw capture leaves currentDisplay unset.
                if (!rawCapture && beastDevice) start();
                if (!rawCapture && !beastDevice) {
                    GlassesDisplayProfile curr = getCurrent();
                    GlassesDisplayProfile seed = curr != null
                            ? (curr.layout == DisplayKind.MONO_2D ? curr : null)
                            : null;
                    if (seed == null) seed = DisplayModes.DEFAULT;
                    currentDisplay = seed;
                }
                // startImu throws when the device does not acknowledge, which reaches close
                // through the catch.
                startImu();
                // When tracking is configured, waits up to 5 s for updateClockPeriod to derive a
                // period from incoming IMU timestamps; raw capture never feeds updateClockPeriod,
                // so it skips the wait.
                if (!rawCapture && deviceInfo.track != null && deviceInfo.track.isEnabled()
                        && !clockReady.await(5L, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("VITURE did not establish a stable device-clock sample period");
                }
                String msg;
                if (rawCapture) {
                    msg = deviceInfo.displayName() + " diagnostic V2 RAW requested";
                } else if (singleBufferTracking) {
                    msg = deviceInfo.displayName() + " Gen2 RAW IMU and device VSync enabled for single-buffer ATW";
                } else {
                    msg = deviceInfo.displayName() + " device POSE enabled; USB 0x0301 mode=1, report=0x7308; host EKF bypassed";
                }
                status(msg);
            }
        } catch (Throwable t) {
            close();
            throw t;
        }
    }

    @Override
    public GlassesDisplayProfile getLocalDescription() {
        return getHead();
    }

    @Override
    public DeviceInfo getState() {
        return deviceSpec;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setPaused(boolean v) {
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public GlassesDisplayProfile getHead() {
        return currentDisplay;
    }

    /**
     * beastDevice products offer only the native profile. Single-buffer tracking offers each
     * MONO_2D profile whose height matches the current display, so it offers nothing when
     * currentDisplay is null. Other modes offer just the current display, or an empty list.
     */
    @Override
    public List<GlassesDisplayProfile> getPending() {
        if (beastDevice) {
            return BluetoothSupport.singletonList(DisplayModes.nativeProfile);
        }
        if (singleBufferTracking) {
            List<GlassesDisplayProfile> out = new ArrayList<>();
            for (Object o : deviceInfo.profiles) {
                GlassesDisplayProfile p = (GlassesDisplayProfile) o;
                if (p.layout == DisplayKind.MONO_2D
                        && currentDisplay != null
                        && p.height == currentDisplay.height) {
                    out.add(p);
                }
            }
            return out;
        }
        return currentDisplay != null
                ? BluetoothSupport.singletonList(currentDisplay)
                : EmptyCollections.EMPTY;
    }

    /**
     * beastDevice products return the native profiles and single-buffer tracking returns the
     * device's default profile if there is one; other modes return null rather than an empty list.
     */
    @Override
    public List<GlassesDisplayProfile> getItems() {
        if (beastDevice) {
            return DisplayModes.nativeProfiles;
        }
        if (singleBufferTracking) {
            GlassesDisplayProfile base = deviceInfo.defaultProfile;
            return base != null
                    ? BluetoothSupport.singletonList(base)
                    : EmptyCollections.EMPTY;
        }
        return null;
    }

    @Override
    public McuEndpoint getSink() {
        return null;
    }

    @Override
    public Capabilities getReader() {
        // getCurrent queries the device on every call, so this method issues USB requests and
        // returns null when the device does not answer.
        GlassesDisplayProfile profile = getCurrent();
        if (profile != null) {
            int h = profile.height;
            // Full side-by-side profiles carry both eyes, so the width is halved per eye:
            // 3840x1080 becomes 1920x1080.
            boolean stereo = profile.layout == DisplayKind.FULL_SBS_3D;
            int w = stereo ? profile.width / 2 : profile.width;
            if (!beastDevice) {
                // Products without beastDevice use the per-product FOV lookup for 2D profiles, and
                // for stereo profiles only during single-buffer tracking; other stereo cases
                // return null.
                if (!stereo || singleBufferTracking) {
                    return ArDeviceHelper.vitureFov(this.usbDevice.getProductId(), w, h, true);
                }
            } else if (w == 1920 && h == 1200) {
                // Split the nominal 58 degree diagonal FOV into horizontal/vertical tangents.
                double fovRad = 0.5 * Math.toRadians(58.0);
                // For 1920x1200: the 29 degree half angle has tangent 0.5543, aspect is 1.6 and
                // the divisor is sqrt(3.56) = 1.8868, so fy is about 0.2938 and fx is 1.6 times
                // that, about 0.4701; any other beastDevice resolution returns null.
                double tan = Math.tan(fovRad);
                double aspect = (double) w / (double) h;
                double divisor = Math.sqrt(aspect * aspect + 1.0);
                float fy = (float) (tan / divisor);
                float fx = (float) (aspect * fy);
                status(this.deviceInfo.displayName() + "");
                return new Capabilities(
                        new SensorInfo(-fx, fx, fy, -fy),
                        FovSource.NOMINAL_SPEC_APPROXIMATION,
                        "viture.beast.nominal-diagonal-58-degrees.full-panel",
                        w, h);
            }
        }
        return null;
    }

    @Override
    public CommandReply getChannel() {
        return null;
    }

    @Override
    public String getName() {
        // Only the RAW modes have a source name, and onPacket's single-buffer path stops if it is
        // null.
        return gen2Raw ? "viture.v2.raw-display-vsync" : null;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public SensorInfo getConfig() {
        return null;
    }

    /**
     * Apart from a pending IMU restart, this does nothing once beastNativeActive is set. For
     * beastDevice products it reads the native mode and switches if needed, then sets the native
     * display and turns native DOF off. Each step is confirmed by readback, and any rejection
     * throws IllegalStateException.
     */
    @Override
    public void start() {
        // 8515 is 0x2143, the key under which onPacket stores the DOF write acknowledgement.
        Integer dofKey = 8515;
        synchronized (this) {
            // Resending the IMU start restores the stream after a display change made during
            // single-buffer tracking.
            if (needsImuRestart) {
                startImu();
                needsImuRestart = false;
            }
            if (!beastDevice || beastNativeActive) return;

            ArDeviceHelper helper = ArDeviceHelper.variantSeven;
            // running.get and queryNativeMode are passed as DispatchTask6 references for
            // ArDeviceHelper.awaitValue, and this first readback accepts any value.
            boolean nativeActive = (Boolean) ArDeviceHelper.awaitValue(helper,
                    "Beast Native/Bypass available",
                    new DispatchTask6(0, running, AtomicBoolean.class, "get", "get()Z", 12),
                    new DispatchTask6(0, this, VitureV2Device.class, "queryNativeMode",
                            "queryNativeMode()Ljava/lang/Boolean;", 13),
                    accepting(v -> true));
            if (!nativeActive) {
                // Cleared before sending opcode 320 with payload {1}, so the check reads only the
                // new acknowledgement, which onPacket stores from packet 8512 (320 + 0x2000).
                nativeModeStatus = null;
                byte[] selectNative = ArDeviceHelper.buildCommand(
                        320,
                        new byte[]{1});
                if (!sendCommand(selectNative)
                        || !awaitCondition(new FieldPresenceCheck(this, 5))
                        || nativeModeStatus == null
                        || nativeModeStatus != 0) {
                    throw new IllegalStateException("Beast rejected switching to Native display transport");
                }
                // After the acknowledgement, waits until native mode reads back as TRUE.
                ArDeviceHelper.awaitValue(helper,
                        "Beast Native",
                        new DispatchTask6(0, running, AtomicBoolean.class, "get", "get()Z", 7),
                        new DispatchTask6(0, this, VitureV2Device.class, "queryNativeMode",
                                "queryNativeMode()Ljava/lang/Boolean;", 8),
                        accepting(Boolean.TRUE::equals));
            }

            GlassesDisplayProfile nativeDisplay = DisplayModes.nativeProfile;
            GlassesDisplayProfile currentDisplay;
            // After a fresh switch, the native display is requested once and awaited by reading
            // the display profile back; when native mode was already on, negotiate receives
            // enqueue as the way to request it and logs its messages through status.
            if (!nativeActive) {
                if (!enqueue(nativeDisplay)) {
                    throw new IllegalStateException("Beast Native display request rejected");
                }
                currentDisplay = (GlassesDisplayProfile) ArDeviceHelper.awaitValue(helper,
                        nativeDisplay.id,
                        new DispatchTask6(0, running, AtomicBoolean.class, "get", "get()Z", 9),
                        new DispatchTask6(0, this, VitureV2Device.class, "queryDisplayProfile",
                                "queryDisplayProfile()Lcom/nortevo/arglass/GlassesDisplayProfile;", 10),
                        accepting(nativeDisplay::equals));
            } else {
                currentDisplay = helper.negotiate(nativeDisplay,
                        new DispatchTask6(0, running, AtomicBoolean.class, "get", "get()Z", 4),
                        new DispatchTask6(0, this, VitureV2Device.class, "queryDisplayProfile",
                                "queryDisplayProfile()Lcom/nortevo/arglass/GlassesDisplayProfile;", 5),
                        () -> enqueue(nativeDisplay),
                        accepting(message -> {
                            status((String) message);
                            return true;
                        }),
                        false);
            }
            // Stored only after the display was confirmed, so getHead reports the confirmed
            // profile.
            this.currentDisplay = currentDisplay;

            ControlSelector nativeDof = ControlSelector.NATIVE_DOF;
            // Any DOF value ends this wait; a nonzero value means native DOF is on and must be
            // turned off.
            int dofPresent = ((Number) ArDeviceHelper.awaitValue(helper,
                    "Beast DOF available",
                    new DispatchTask6(0, running, AtomicBoolean.class, "get", "get()Z", 11),
                    () -> queryControlValue(nativeDof),
                    accepting(v -> true))).intValue();
            if (dofPresent != 0) {
                // Removes the old acknowledgement so only the reply to this opcode 323 write
                // (packet 0x2143) can satisfy the check.
                byteValues.remove(dofKey);
                byte[] disableDof = ArDeviceHelper.buildCommand(
                        323,
                        new byte[]{0});
                if (!sendCommand(disableDof)
                        || !awaitCondition(new FieldPresenceCheck(this, 0))
                        || byteValues.get(dofKey) == null
                        || byteValues.get(dofKey) != 0) {
                    throw new IllegalStateException("Beast rejected disabling Native DOF");
                }
                ArDeviceHelper.awaitValue(helper,
                        "Beast DOF off",
                        new DispatchTask6(0, running, AtomicBoolean.class, "get", "get()Z", 6),
                        () -> queryControlValue(nativeDof),
                        accepting(v -> ((Number) v).intValue() == 0));
            }
            // Set last, so a failure at any earlier step leaves it false and a later start()
            // repeats the sequence.
            beastNativeActive = true;
            status("Beast Native mode=1, DOF=0 confirmed; display=" + nativeDisplay.id
                    + "; ATW remains on phone");
        }
    }

    /**
     * Requests a display mode change and reports whether the device confirmed it.
     */
    @Override
    public synchronized boolean enqueue(GlassesDisplayProfile profile) {
        profile.getClass();
        // The native mode decides both the opcode and the code table, and this readback accepts
        // any result.
        boolean nativeActive = (Boolean) ArDeviceHelper.awaitValue(ArDeviceHelper.variantSeven,
                "VITURE Native/Bypass available",
                new DispatchTask6(0, running, AtomicBoolean.class, "get", "get()Z", 14),
                new DispatchTask6(0, this, VitureV2Device.class, "queryNativeMode",
                        "queryNativeMode()Ljava/lang/Boolean;", 15),
                accepting(v -> true));
        // beastDevice products also require the code to be in the allowed list for the current
        // mode.
        if (beastDevice) {
            Integer code = DisplayModes.codeForProfile(profile, nativeActive);
            List<Integer> allowed = nativeActive ? DisplayModes.nativeCodes : DisplayModes.standardCodes;
            if (code == null || !allowed.contains(code)) {
                return false;
            }
        }
        Integer codeNullable = DisplayModes.codeForProfile(profile, nativeActive);
        if (codeNullable == null) return false;
        int code = codeNullable;
        // Cleared before the write; onPacket refills it from packet 8513 or 8514, which are 321
        // and 322 plus 0x2000.
        displayStatus = null;
        // Opcode 322 in native mode and 321 otherwise, with the profile code as the only payload
        // byte.
        int opcode = nativeActive ? 322 : 321;
        byte[] request = ArDeviceHelper.buildCommand(opcode, new byte[]{(byte) code});
        boolean accepted = sendCommand(request);
        boolean acknowledged = accepted && awaitCondition(new FieldPresenceCheck(this, 3));
        StringBuilder msg = new StringBuilder();
        msg.append(deviceInfo.displayName()).append(" display request=").append(profile.id)
           .append(" command=0x").append(Integer.toString(opcode, 16))
           .append(" code=0x").append(Integer.toString(code, 16))
           .append(" sent=").append(accepted)
           .append(" replied=").append(acknowledged)
           .append(" status=").append(displayStatus);
        status(msg.toString());
        // The write alone schedules the IMU restart, even when the device does not confirm the
        // change.
        if (accepted && singleBufferTracking && imuRequested) {
            needsImuRestart = true;
        }
        // Success needs a reply within awaitCondition's 1.5 s and a status byte of 0.
        return acknowledged && displayStatus != null && displayStatus == 0;
    }

    /**
     * Returns null when native mode is not confirmed (except for TRANSPORT), when the write or the
     * 1.5 s wait fails, when the reply status is nonzero, or when the value is outside
     * selector.range.
     */
    public synchronized Integer queryControlValue(ControlSelector selector) {
        selector.getClass();
        if (!beastDevice) {
            throw new IllegalStateException("Beast controls are not supported by this product");
        }
        if (selector != ControlSelector.TRANSPORT && !StringUtils.same(queryNativeMode(), Boolean.TRUE)) {
            return null;
        }
        int opcode;
        // Switches on the ordinal, so reordering ControlSelector changes which opcode each
        // selector reads.
        switch (selector.ordinal()) {
            case 0: opcode = 320; break;
            case 1: opcode = 323; break;
            case 2: opcode = 324; break;
            case 3: opcode = 295; break;
            case 4: opcode = 296; break;
            default: throw new IllegalArgumentException("Unsupported control " + selector);
        }
        // For opcode 323 the read request goes out as 0x3143, and onPacket stores the reply under
        // 0x5143.
        int requestKey = opcode + 0x3000;
        int replyKey = opcode + 0x5000;
        // Removing the key first stops a reply from an earlier read from satisfying this wait.
        registerValues.remove(Integer.valueOf(replyKey));
        if (!sendCommand(ArDeviceHelper.buildCommand(requestKey, new byte[0]))
                || !awaitCondition(() -> registerValues.containsKey(replyKey))) {
            return null;
        }
        ControlReply reply = registerValues.get(Integer.valueOf(replyKey));
        Integer value = reply != null && reply.status == 0 ? reply.value : null;
        return value != null && value >= selector.range.first && value <= selector.range.last ? value : null;
    }

    @Override
    public synchronized void close() {
        // Only the first call proceeds; later calls return at once.
        if (!closed.compareAndSet(false, true)) return;
        running.set(false);
        imuEnabled = false;
        // Wakes each thread waiting on registerLock, so in-flight requests see running false and
        // end without waiting out their deadline.
        synchronized (registerLock) {
            registerLock.notifyAll();
        }
        // Sends opcode 0x0301 with payload {0, 0} on the same path startImu uses; any failure is
        // ignored so cleanup continues.
        if (imuRequested) {
            try {
                byte[] stop = ArDeviceHelper.buildCommand(0x0301, new byte[]{0x00, 0x00});
                if (gen2Raw) {
                    sendCalibrationWrite(primaryHidInterface(), stop);
                } else {
                    sendCommand(stop);
                }
            } catch (Throwable ignored) { }
        }
        imuRequested = false;
        boolean interrupted = false;
        try {
            // Interrupts all readers first, then joins each for up to 1.2 s. The current thread is
            // skipped because close can run on a reader thread, and an interrupt during a join is
            // remembered rather than ending cleanup.
            for (Object t : readerThreads) ((Thread) t).interrupt();
            for (Object thread : readerThreads) {
                if (Thread.currentThread() == thread) continue;
                Thread t = (Thread) thread;
                long deadline = System.nanoTime() + 1200L * 1000000L;
                while (t.isAlive()) {
                    long remaining = deadline - System.nanoTime();
                    if (remaining <= 0) break;
                    try {
                        t.join(remaining / 1000000L, (int) (remaining % 1000000L));
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
            }
        } finally {
            // The nested finally blocks close the USB connection even if releasing an interface
            // throws, and then restore the caller's interrupt flag.
            try {
                for (Object u : claimedInterfaces) {
                    usbTransport.releaseInterface((UsbInterface) u);
                }
            } finally {
                usbTransport.close();
                if (interrupted) Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Prefers the first channel with an OUT endpoint; otherwise it falls back to the first
     * channel, whose writes then use control transfers.
     */
    public UsbChannel primaryHidInterface() {
        for (Object o : hidEndpoints) {
            UsbChannel pair = (UsbChannel) o;
            if (pair.outputEndpoint != null) return pair;
        }
        return (UsbChannel) CollectionUtils2.first(hidEndpoints);
    }

    /**
     * Handles one received packet. The IMU branch for the active mode returns once it delivers a
     * sample, and anything the IMU branches leave falls through to reply handling under
     * registerLock.
     */
    public void onPacket(long hostReceiveNs, int declaredSize, byte[] bytes) {
        // Raw capture forwards the unparsed payload and its first two little-endian u32 words,
        // widened to unsigned longs, together with the decoded sample fields.
        if (imuEnabled && rawCapture) {
            VitureFrame packet = ArDeviceHelper.parseFrame(declaredSize, bytes);
            VitureImuSample sample = packet != null ? decodeRawImu(packet) : null;
            if (sample != null) {
                var buffer = ByteBuffer.wrap(packet.payload)
                        .order(ByteOrder.LITTLE_ENDIAN);
                sink.onRawSample(new VendorRawImuSample(
                        "viture.v2.raw",
                        packet.id,
                        packet.payload,
                        0xFFFFFFFFL & (long) buffer.getInt(0),
                        0xFFFFFFFFL & (long) buffer.getInt(4),
                        Boolean.TRUE,
                        hostReceiveNs,
                        sample.firstTimeNs,
                        sample.secondTimeNs,
                        sample.first,
                        sample.second,
                        sample.third,
                        sample.temperature));
                return;
            }
        }
        if (imuEnabled && singleBufferTracking) {
            VitureFrame packet = ArDeviceHelper.parseFrame(declaredSize, bytes);
            VitureImuSample sample = packet != null ? decodeRawImu(packet) : null;
            if (sample != null) {
                String name = getName();
                if (name == null) {
                    Logger2.warnNull("Required value was null.");
                    return;
                }
                // The sampler may yield a token built from the device and host times; the token is
                // delivered separately from the sample.
                AcquireToken token = sampler.tryAcquire(
                        sample.firstTimeNs, sample.secondTimeNs, hostReceiveNs, name);
                if (token != null) {
                    callbackExecutor.execute(new ReceiverTask(17, this, token));
                }
                float[] acc = sample.first;
                float[] accel = sample.second;
                boolean finite = true;
                // Math.abs(x) <= Float.MAX_VALUE is false for NaN and infinity, so a sample with a
                // non-finite axis is dropped, and such a packet does not reach reply handling
                // either.
                for (int i = 0; i < 3; i++) {
                    if (!(Math.abs(accel[i]) <= Float.MAX_VALUE)) { finite = false; break; }
                }
                if (finite) {
                    for (int i = 0; i < 3; i++) {
                        if (!(Math.abs(acc[i]) <= Float.MAX_VALUE)) { finite = false; break; }
                    }
                    if (finite) {
                        // sample.second is scaled by standard gravity, so 1.0 becomes 9.80665,
                        // while sample.first is kept as it is; both have Y and Z negated.
                        SensorSample u = new SensorSample(
                                sample.firstTimeNs,
                                new float[]{accel[0] * 9.80665f, -accel[1] * 9.80665f, -accel[2] * 9.80665f},
                                new float[]{acc[0] * 1.0f, -acc[1] * 1.0f, -acc[2] * 1.0f},
                                null,
                                sample.temperature,
                                2,
                                hostReceiveNs,
                                null,
                                new ImuTransportMetadata(null, null, null, null, null, null, null,
                                        null, null, null, null, sample.secondTimeNs, null, null, 14335),
                                null,
                                null,
                                640);
                        // The device timestamp feeds the clock-period estimate before the sample
                        // goes to the executor.
                        updateClockPeriod(u.timestamp);
                        callbackExecutor.execute(new ReceiverTask(18, this, u));
                        return;
                    }
                }
                return;
            }
        }
        if (imuEnabled && !gen2Raw) {
            VitureFrame packet = ArDeviceHelper.parseFrame(declaredSize, bytes);
            long poseNs = 0L;
            float[] quaternion = null;
            // Packet 29448 is 0x7308, the report named in the constructor's status text; it needs
            // 24 bytes: two u32 time words and four little-endian floats at 8, 12, 16 and 20.
            if (packet != null && packet.id == 29448 && packet.payload.length >= 24) {
                var buffer = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN);
                // Time is word 4 in milliseconds plus word 0 in microseconds: word 4 = 5 and word
                // 0 = 250 give 5,000,000 + 250,000 = 5,250,000 ns.
                long time = (0xFFFFFFFFL & (long) buffer.getInt(0)) * 1000L;
                long hostNs = (0xFFFFFFFFL & (long) buffer.getInt(4)) * 1_000_000L + time;
                float[] values = new float[4];
                for (int i = 0; i < values.length; i++) {
                    values[i] = buffer.getFloat(8 + i * 4);
                }
                poseNs = hostNs;
                quaternion = values;
            }
            if (quaternion != null) {
                QuaternionReport report = EcInitializer.fromQuaternion(
                        poseNs,
                        hostReceiveNs,
                        "viture.gen2.sdk-quaternion",
                        bytes,
                        quaternion);
                if (report != null) {
                    updateClockPeriod(report.timestampNs);
                    callbackExecutor.execute(new ReceiverTask(19, this, report));
                }
                // A pose packet returns here even when fromQuaternion gives no report.
                return;
            }
        }
        VitureFrame packet = ArDeviceHelper.parseFrame(declaredSize, bytes);
        // Packets with id 29449 (0x7309) are dropped before reply handling.
        if (packet == null || packet.id == 29449) return;
        synchronized (registerLock) {
            // Replies to the Beast control reads: read opcode + 0x5000 (queryControlValue).
            if (java.util.Set.of(0x5140, 0x5143, 0x5144, 0x5127, 0x5128).contains(packet.id)) {
                ControlReply reply = parseReply(packet.payload);
                if (reply != null) registerValues.put(packet.id, reply);
            }
            // The Native DOF write acknowledgement (323 + 0x2000), which start() waits for.
            if (java.util.Set.of(0x2143).contains(packet.id)) {
                Byte value = ArrayByteUtil.firstOrNull(packet.payload);
                if (value != null) byteValues.put(packet.id, value & 0xFF);
            }
            ByteGrid request = pendingRequest;
            if (request != null) {
                // A segmented request is answered by 0xA000 combined with the opcode's low 12
                // bits, so 0x3101 gives 0xA101, or rejected by opcode + 0x2000 with a nonzero
                // first byte; only the first matching frame is kept.
                int registerPoll = 0xA000 | (request.width & 0x0FFF);
                boolean matchesRegister = packet.id == registerPoll;
                boolean matchesAck = packet.id == request.width + 0x2000
                        && (ArrayByteUtil.firstOrNull(packet.payload) != null
                        && (ArrayByteUtil.firstOrNull(packet.payload) & 0xFF) != 0);
                if ((matchesRegister || matchesAck)
                        && (VitureFrame) request.data == null) {
                    request.data = packet;
                }
            }
            // 8512, 8513/8514 and 8961 are 0x2140, 0x2141/0x2142 and 0x2301: the write opcodes
            // 320, 321/322 and 0x0301 plus 0x2000. 20800 to 20802 are opcodes 320 to 322 plus
            // 0x5000.
            switch (packet.id) {
                case 8512: {
                    Byte b = ArrayByteUtil.firstOrNull(packet.payload);
                    nativeModeStatus = b != null ? (b & 0xFF) : null;
                    break;
                }
                case 8513:
                case 8514: {
                    Byte b = ArrayByteUtil.firstOrNull(packet.payload);
                    displayStatus = b != null ? (b & 0xFF) : null;
                    break;
                }
                case 8961: {
                    Byte b = ArrayByteUtil.firstOrNull(packet.payload);
                    imuStatus = b != null ? (b & 0xFF) : null;
                    break;
                }
                case 20800: nativeModeReply = parseReply(packet.payload); break;
                case 20801:
                case 20802: displayReply = parseReply(packet.payload); break;
                default:
                    break;
            }
            // Notifies after every packet that reaches this point, so each waiter rechecks its
            // condition.
            registerLock.notifyAll();
        }
    }

    /**
     * Checks the latch before and after locking, so once the period is known no lock is taken and
     * only one thread publishes deviceSpec; clockSync.observe returns null until it yields a
     * period.
     */
    public void updateClockPeriod(long timestamp) {
        if (clockReady.getCount() == 0) return;
        synchronized (clockSync) {
            if (clockReady.getCount() == 0) return;
            Long period = clockSync.observe(timestamp);
            if (period == null) return;
            long p = period;
            // Single-buffer tracking builds new ProfileOptions with the period; other modes copy
            // deviceInfo.track with the period, which requires that track to be a ProfileOptions.
            TrackInfo timing = singleBufferTracking
                    ? new ProfileOptions(
                            null,
                            Long.valueOf(p),
                            "Gen2 RAW package frame and device VSync; optical stability awaits hardware validation",
                            5)
                    : ProfileOptions.withPeriod((ProfileOptions) deviceInfo.track, Long.valueOf(p));
            deviceSpec = DeviceInfo.withTrack(deviceInfo, timing);
            status(deviceInfo.displayName() + " "
                    + (singleBufferTracking ? "RAW" : "POSE")
                    + " device-clock period=" + p + "");
            // Counting down after publishing deviceSpec means any thread released from clockReady
            // sees the new value.
            clockReady.countDown();
        }
    }

    /**
     * Polls probe for up to 1.5 s, waiting at most 25 ms at a time on registerLock so a notifyAll
     * from onPacket ends the wait early. It returns the probe's final value, so a reply that
     * arrives right at the deadline still counts. InterruptedException is rethrown unchecked
     * through sneakyThrow.
     */
    public boolean awaitCondition(ValueSupplier probe) {
        try {
            long deadline = System.nanoTime() + 1500L * 1_000_000L;
            while (running.get() && !(Boolean) probe.isPresent() && System.nanoTime() < deadline) {
                synchronized (registerLock) {
                    // Rechecked under the lock, so a reply that landed after the outer check does
                    // not cost a 25 ms wait.
                    if (!(Boolean) probe.isPresent()) registerLock.wait(25L);
                }
            }
            return (Boolean) probe.isPresent();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Waits up to 2 s for onPacket to attach a frame to request. It returns the segment payload
     * only if the frame is not a rejection and carries a plausible total and the expected index,
     * which is request.height.
     */
    public byte[] awaitResponse(ByteGrid request) throws InterruptedException {
        long deadline = System.nanoTime() + 2000L * 1_000_000L;
        VitureFrame response;
        synchronized (registerLock) {
            for (;;) {
                if (!running.get() || (VitureFrame) request.data != null) break;
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) break;
                registerLock.wait(remaining / 1000000L, (int) (remaining % 1000000L));
            }
            response = (VitureFrame) request.data;
        }
        if (response == null) return null;
        // A frame with id opcode + 0x2000 is the rejection onPacket matched by its nonzero first
        // byte, and that byte is logged as the status.
        if (response.id == request.width + 0x2000) {
            status(deviceInfo.displayName()
                    + " calibration command=0x"
                    + Integer.toString(request.width, 16)
                    + " rejected status=" + (response.payload[0] & 0xFF));
            return null;
        }
        byte[] p = response.payload;
        // The payload holds a type byte, a u16 total at 1 and a u16 index at 3, so bytes 07 02 00
        // 00 00 give total 2 and index 0. Totals over 1024 are refused except 65535, which
        // readSegmentedPacket then rejects.
        if (p.length < 5) return null;
        int total = readU16LE(1, p);
        if (total == 65535 || total <= 1024) {
            int sequence = readU16LE(3, p);
            if (sequence == request.height) return p;
        }
        return null;
    }

    /**
     * Reads the 0x3101, 0x3302 and 0x3303 packets; it also reads 0x3305 when 0x3303 arrived or in
     * raw capture, which adds 0x3304 and 0x3306. A throwable becomes a Failure whose message goes
     * to status. If no calibration was built but packets were read, it returns one holding only
     * the raw packets with source UNAVAILABLE; otherwise it returns null.
     */
    public Calibration loadCalibration() {
        CalibrationSource source = CalibrationSource.UNAVAILABLE;
        java.util.ArrayList<EyeSample> raw = new java.util.ArrayList<>();
        Object result;
        try {
            byte[] monocular = readSegmentedPacket(this, raw, 0x3101);
            byte[] left = readSegmentedPacket(this, raw, 0x3302);
            byte[] right = readSegmentedPacket(this, raw, 0x3303);
            result = null;
            // Outside raw capture and without the 0x3303 packet, no calibration is parsed and
            // result stays null.
            if (rawCapture || right != null) {
                if (rawCapture) readSegmentedPacket(this, raw, 0x3304);
                byte[] alignment = readSegmentedPacket(this, raw, 0x3305);
                if (rawCapture) readSegmentedPacket(this, raw, 0x3306);
                if (rawCapture) {
                    // Diagnostic capture: the packets are kept as they came, plus the header's profile parameters.
                    result = new Calibration(source, new SpacePair(7), null, null, null, null, null, null, null,
                            null, null, false, CollectionUtils2.toList(raw), null, null, null, null,
                            AirModeFactory.fromBytes(monocular), 0);
                } else {
                    SpacePair monoIdentity = DisplayCalibration.defaultSpacePair;
                    result = DepthProcessorFactory.parseCalibration(
                            right, left, alignment, monocular).buildDisplayConfig();
                }
            }
        } catch (Throwable t) {
            result = new Failure(t);
        }
        Throwable failure = ResultFailures.exceptionOrNull(result);
        if (failure != null) {
            status(deviceInfo.displayName() + "" + failure.getMessage());
        }
        Calibration out = (Calibration) (result instanceof Failure ? null : result);
        if (out == null && !raw.isEmpty()) {
            out = new Calibration(source, new SpacePair(7), null, null, null, null, null, null, null, null, null,
                    false, CollectionUtils2.toList(raw), null, null, null, null, null, 0);
        }
        return out;
    }

    /**
     * Writes the same payload to every HID channel, continuing after failures, and reports success
     * if at least one channel took the full length.
     */
    public boolean sendCommand(byte[] payload) {
        boolean ok = false;
        for (Object o : hidEndpoints) {
            int written = transferRaw((UsbChannel) o, payload);
            if (written == payload.length) ok = true;
        }
        return ok;
    }

    /**
     * Writes to one channel only, and logs the interface, the endpoint address (0 when there is
     * none) and both byte counts on a short or failed write.
     */
    public boolean sendCalibrationWrite(UsbChannel ubuntuResult, byte[] payload) {
        int written = transferRaw(ubuntuResult, payload);
        if (written != payload.length) {
            status(deviceInfo.displayName()
                    + " calibration transfer interface=" + ubuntuResult.usbInterface.getId()
                    + " endpoint=" + (ubuntuResult.outputEndpoint != null ? ubuntuResult.outputEndpoint.getAddress() : 0)
                    + " result=" + written
                    + " expected=" + payload.length);
        }
        return written == payload.length;
    }

    /**
     * Uses a bulk transfer with a 1 s timeout when the channel has an OUT endpoint and returns the
     * transferred count.
     */
    public int transferRaw(UsbChannel ubuntuResult, byte[] payload) {
        if (ubuntuResult.outputEndpoint != null) {
            return usbTransport.bulkTransfer(ubuntuResult.outputEndpoint, payload, 1000, false);
        }
        // No OUT endpoint: fall back to a HID SET_REPORT control transfer (output report).
        int reportId = payload[0] & 0xFF;
        // bmRequestType 0x21 is host-to-device, class, interface, and request 0x09 is HID
        // SET_REPORT. wValue puts report type 2 (output) above the report id from payload[0], so
        // 0x05 gives 0x0205, and wIndex is the interface number.
        int wValue = (0x02 << 8) | reportId;
        return usbTransport.controlTransfer(0x21, 0x09, wValue, ubuntuResult.usbInterface.getId(),
                payload, 1000);
    }

    /**
     * Marks the IMU as requested first, so close sends the stop even if this fails. A write
     * failure only logs, but a missing or nonzero acknowledgement throws IllegalStateException and
     * leaves imuEnabled false.
     */
    public void startImu() {
        imuEnabled = false;
        imuRequested = true;
        // A product missing from ProductRegistry only logs and returns, leaving the IMU off.
        if (!ProductRegistry.products.containsKey(usbDevice.getProductId())) {
            Logger2.warn("Check failed.");
            return;
        }
        byte[] request = ArDeviceHelper.buildCommand(0x0301, new byte[]{});
        imuStatus = null;
        // RAW modes send only through primaryHidInterface, while other modes write to every
        // channel.
        boolean sent = gen2Raw ? sendCalibrationWrite(primaryHidInterface(), request) : sendCommand(request);
        if (!sent) {
            Logger2.warn("Cannot write VITURE IMU start command");
            return;
        }
        boolean acknowledged = awaitCondition(new FieldPresenceCheck(this, 2)) && imuStatus != null
                && imuStatus == 0;
        if (!acknowledged) {
            throw new IllegalStateException((deviceInfo.displayName()
                    + " did not confirm enabling IMU (status=" + imuStatus + ")").toString());
        }
        imuEnabled = true;
    }

    /**
     * Returns TRUE for reply value 1 and FALSE for 0. A failed write, no reply, a nonzero status
     * or any other value gives null, which callers must handle. Products without beastDevice get
     * FALSE with no USB traffic. Opcode 12608 is 0x3140, answered by packet 20800 (0x5140).
     */
    public Boolean queryNativeMode() {
        if (!beastDevice) return Boolean.FALSE;
        nativeModeReply = null;
        byte[] query = ArDeviceHelper.buildCommand(12608, new byte[0]);
        if (!sendCommand(query) || !awaitCondition(new FieldPresenceCheck(this, 1))) {
            return null;
        }
        ControlReply reply = nativeModeReply;
        Integer value = reply != null && reply.status == 0 ? reply.value : null;
        if (value != null && value == 1) return Boolean.TRUE;
        if (value != null && value == 0) return Boolean.FALSE;
        return null;
    }

    /**
     * Asks for the native mode first, then queries 12610 (0x3142) in native mode or 12609 (0x3141)
     * otherwise, and maps the reply code through DisplayModes.profileForCode; it returns null when
     * either query fails or no profile matches.
     */
    @Override
    public synchronized GlassesDisplayProfile getCurrent() {
        Boolean nativeMode = queryNativeMode();
        if (nativeMode == null) return null;
        displayReply = null;
        int opcode = nativeMode ? 12610 : 12609;
        byte[] query = ArDeviceHelper.buildCommand(opcode, new byte[0]);
        if (!sendCommand(query) || !awaitCondition(new FieldPresenceCheck(this, 4))) {
            return null;
        }
        ControlReply reply = displayReply;
        Integer code = reply != null && reply.status == 0 ? reply.value : null;
        if (code == null) return null;
        GlassesDisplayProfile profile = DisplayModes.profileForCode(code, nativeMode);
        StringBuilder line = new StringBuilder();
        line.append(deviceInfo.displayName()).append("")
            .append(nativeMode ? "Native" : "Standard/Bypass")
            .append("")
            .append(profile != null && profile.id != null ? profile.id : "")
            .append(" code=0x")
            .append(Integer.toString(code, 16));
        status(line.toString());
        return profile;
    }

    /**
     * Messages reach the sink through the callback executor, so they are delivered asynchronously,
     * in whatever order the executor runs them.
     */
    public void status(String message) {
        callbackExecutor.execute(new ReceiverTask(16, this, message));
    }

    /**
     * Reads a long packet that the device returns in segments, then verifies its
     * length header and CRC.
     */
    public static byte[] readSegmentedPacket(VitureV2Device device, ArrayList<EyeSample> raw, int opcode) throws InterruptedException {
        // Loops until the segment total from the first reply is reached; state.count is both the
        // next expected index and the number of segments read so far.
        PacketState state = new PacketState();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int packetType = -1;
        int segmentTotal = -1;
        while (segmentTotal < 0 || state.count < segmentTotal) {
            byte[] request = ArDeviceHelper.buildCommand(opcode, new byte[]{});
            // Only one request may be pending at a time, because onPacket matches replies against
            // pendingRequest alone; the finally clears it only if it still holds this request.
            ByteGrid pending = new ByteGrid(opcode, state.count, 3);
            boolean written;
            byte[] segment = null;
            synchronized (device.registerLock) {
                if (device.pendingRequest != null) {
                    throw new IllegalStateException("Overlapping VITURE calibration requests");
                }
                device.pendingRequest = pending;
            }
            try {
                written = device.sendCalibrationWrite(device.primaryHidInterface(), request);
                if (written) {
                    segment = device.awaitResponse(pending);
                }
            } finally {
                synchronized (device.registerLock) {
                    if (device.pendingRequest == pending) {
                        device.pendingRequest = null;
                    }
                }
            }
            if (!written) {
                reportCalibrationError(device, opcode, state, "request write failed");
                return null;
            }
            if (segment == null) {
                reportCalibrationError(device, opcode, state, "no valid long-packet response (timeout or device rejection)");
                return null;
            }
            // Each segment starts with a 5-byte header (type, u16 total, u16 index), and the
            // remaining bytes are body.
            int sliceType = segment[0] & 0xFF;
            int sliceTotal = readU16LE(1, segment);
            int sliceIndex = readU16LE(3, segment);
            if (sliceTotal == 0) {
                reportCalibrationError(device, opcode, state, "device returned empty packet");
                return null;
            }
            if (sliceTotal == 65535 || sliceIndex != state.count) {
                reportCalibrationError(device, opcode, state,
                        "invalid segment total=" + sliceTotal + " index=" + sliceIndex);
                return null;
            }
            // The first segment fixes the type and total, and later segments must repeat them; a
            // total of 3 means indices 0, 1 and 2 are requested in turn.
            if (packetType < 0) packetType = sliceType;
            if (segmentTotal < 0) segmentTotal = sliceTotal;
            if (sliceType != packetType || sliceTotal != segmentTotal) {
                reportCalibrationError(device, opcode, state, "segment sequence/total changed");
                return null;
            }
            body.write(segment, 5, segment.length - 5);
            state.count++;
        }
        // The assembled packet begins with a 6-byte header: the u32 body length split into a low
        // u16 at 0 and a high u16 at 2, then the u16 CRC at 4.
        byte[] completePacket = body.toByteArray();
        if (completePacket.length < 8) {
            reportCalibrationError(device, opcode, state, "assembled packet too short: " + completePacket.length);
            return null;
        }
        int stored = readU16LE(4, completePacket);
        // CRC-16 (polynomial 0x1021, initial value 0) over everything after the 6-byte header.
        int calculated = 0x0;
        for (int i = 6; i < completePacket.length; i++) {
            calculated ^= (completePacket[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                boolean msb = (calculated & 0x8000) != 0;
                calculated <<= 1;
                if (msb) calculated ^= 0x1021;
            }
            calculated &= 0xFFFF;
        }
        if (stored != calculated) {
            reportCalibrationError(device, opcode, state,
                    "CRC mismatch stored=" + stored + " calculated=" + calculated);
            return null;
        }
        // Bytes 0A 00 00 00 at offset 0 give length 10, which must equal the packet length minus
        // 6, so a 16-byte packet.
        long length = ((0xFFFFL & (long) readU16LE(2, completePacket))
                << 16) | (0xFFFFL & (long) readU16LE(0, completePacket));
        if (length < 2 || length != completePacket.length - 6) {
            reportCalibrationError(device, opcode, state,
                    "invalid body length=" + length + " received=" + completePacket.length);
            return null;
        }
        // A copy is stored, so later changes to the returned array leave the raw record unchanged.
        raw.add(new EyeSample("viture.v2-packet", opcode,
                Arrays.copyOf(completePacket, completePacket.length)));
        return completePacket;
    }

    /**
     * Logs through status with the opcode in hex, the primary interface id and the segment index
     * reached.
     */
    public static void reportCalibrationError(VitureV2Device device, int opcode,
                                              PacketState state, String detail) {
        device.status(device.deviceInfo.displayName()
                + " 校准 command=0x"
                + Integer.toString(opcode, 16)
                + " interface=" + device.primaryHidInterface().usbInterface.getId()
                + " segment=" + state.count
                + ": " + detail);
    }

    /**
     * Little-endian, so bytes 34 12 give 0x1234; an offset within one byte of the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int readU16LE(int offset, byte[] value) {
        return (value[offset] & 0xFF)
                | ((value[offset + 1] & 0xFF) << 8);
    }

    /** A register reply: status byte, then the value byte when there is one; null when empty. */
    public static ControlReply parseReply(byte[] payload) {
        // Both bytes are read unsigned, so {00, 01} gives status 0 and value 1, and a one-byte
        // payload gives a null value.
        if (payload.length == 0) return null;
        return new ControlReply(payload[0] & 0xFF, payload.length > 1 ? Integer.valueOf(payload[1] & 0xFF) : null);
    }

    /** The Gen2 RAW IMU payload layout is not in this build, so RAW packets decode to nothing. */
    public static VitureImuSample decodeRawImu(VitureFrame packet) {
        return null;
    }

    /** A readback test for ArDeviceHelper.awaitValue/negotiate. */
    public static Transform accepting(java.util.function.Predicate<Object> test) {
        return new Transform() {
            @Override
            public Object apply(Object value) {
                return test.test(value);
            }
        };
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, is thrown unchanged without a
     * throws clause at the call site; the RuntimeException return type lets callers write throw
     * sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
