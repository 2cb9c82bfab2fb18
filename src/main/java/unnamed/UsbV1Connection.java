/*
 * Opens a USB link to a registered glasses product, finds the channel that answers a status
 * request, claims the needed interfaces and starts one receive thread per distinct input endpoint.
 * If any step in the claim-and-start phase fails, close is called and the error is rethrown.
 * exchange sends one command at a time and waits on monitor until the pending reply has a
 * response. The multi-step operations (queryStatus, applyMode, startTracking, createExchange) hold
 * stateLock around it. close runs its shutdown once: it wakes waiters, sends a stop frame if
 * tracking commands were sent, joins the threads, releases the interfaces and closes the
 * transport.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsbV1Connection implements Closeable {
    /**
     * Set by startTracking when it sends any command other than id 24; tells close to write a stop
     * frame.
     */
    public boolean needsReset;
    /**
     * Holds at most one in-flight command; guarded by monitor and cleared in exchange's finally
     * block.
     */
    public CommandReply pendingCommand;
    public boolean trackingStarted;
    /**
     * Records which command set startTracking used, so close can pick the matching stop command.
     */
    public boolean highRate;
    public final Invoker outbound;
    public final Transform listener;
    public final Invoker fallback;
    public final VitureProduct deviceSpec;
    public final int productId;
    public final ArrayList<UsbChannel> hidCandidates;
    /**
     * closed flips from false to true once, which makes close run only once; open is cleared there
     * too, and exchange checks both.
     */
    public final AtomicBoolean closed;
    public final AtomicBoolean open;
    /**
     * The lock and wait/notify object for pendingCommand and its response, kept apart from
     * stateLock so close can wake a waiter without taking stateLock.
     */
    public final Object monitor;
    /**
     * Serializes the multi-step operations against each other and against the stop frame in close.
     */
    public final Object stateLock;
    public final ArrayList<UsbInterface> claimedInterfaces;
    public final ArrayList<Thread> receiveThreads;
    public final UsbConnection usbTransport;
    /**
     * The channel all writes go to; it is replaced by the probed channel when probing finds one
     * that answers.
     */
    public UsbChannel commandPort;
    public CryptoContext probeResult;
    public ArrayList<UsbChannel> receivePorts;

    public UsbV1Connection(UsbManager manager, UsbDevice device, Invoker traceLogger, Transform callback, Invoker debugLogger) {
        this.outbound = traceLogger;
        this.listener = callback;
        this.fallback = debugLogger;
        // The product id must be registered; otherwise construction fails before any USB resource
        // is opened.
        Object spec = ProductRegistry.products.get(device.getProductId());
        if (spec == null) {
            Failures.requireFailed("Required value was null.");
            throw null;
        }
        this.deviceSpec = (VitureProduct) spec;
        this.productId = device.getProductId();
        ArrayList<UsbChannel> hidList = new ArrayList<>();
        for (Object candidate : UsbDeviceHelper.findChannels(device)) {
            if (((UsbChannel) candidate).kind == ChannelKind.HID) {
                hidList.add((UsbChannel) candidate);
            }
        }
        this.hidCandidates = hidList;
        this.closed = new AtomicBoolean(false);
        this.open = new AtomicBoolean(true);
        this.monitor = new Object();
        this.stateLock = new Object();
        this.claimedInterfaces = new ArrayList<>();
        this.receiveThreads = new ArrayList<>();
        // Only a fixed vendor id together with the GEN1_V1 protocol family is accepted. This is
        // checked before the transport is created, so nothing has to be released on failure.
        if (device.getVendorId() != 13770 || this.deviceSpec.family != ProtocolGeneration.GEN1_V1) {
            Failures.requireFailed("Failed requirement.");
            throw null;
        }
        if (this.hidCandidates.isEmpty()) {
            Failures.checkFailed(this.deviceSpec.name.concat(" has no V1 HID input interface"));
            throw null;
        }
        this.usbTransport = new UsbConnection(manager, device);

        // Prefer a HID channel with an output endpoint, else the first HID channel
        UsbChannel withOutput = null;
        for (UsbChannel candidate : this.hidCandidates) {
            if (candidate.outputEndpoint != null) {
                withOutput = candidate;
                break;
            }
        }
        // Example: candidates [A without output, B with output] give B; [A, C] with neither give
        // A.
        this.commandPort = withOutput == null ? (UsbChannel) CollectionUtils2.first(this.hidCandidates) : withOutput;

        // Probing claims and releases interfaces on its own; only the answering channel stays
        // claimed, which is why it is added to claimedInterfaces below.
        CryptoContext probe = probeChannels(this.usbTransport, device);
        UsbChannel selected = (UsbChannel) probe.primary;
        this.probeResult = probe;
        RadixChecker.checkRadix(16);
        String vidHex = Integer.toString(device.getVendorId(), 16);
        RadixChecker.checkRadix(16);
        String pidHex = Integer.toString(device.getProductId(), 16);
        String selectedText = selected != null ? selected.describe() : "none";
        // The probe notes are joined with "; " for the diagnostic log line.
        String probeText = CollectionUtils2.joinToString((ArrayList) this.probeResult.secondary, "; ", null, null, null, 62);
        DebugNotifier.log("viture v1 channel probe vid=0x" + vidHex + " pid=0x" + pidHex + " selected=" + selectedText + " " + probeText);
        // When no channel replied, the default commandPort chosen above is kept and gets claimed
        // in the loop below like any other receive port.
        if (selected != null) {
            this.commandPort = selected;
            this.claimedInterfaces.add(selected.usbInterface);
        }

        UsbChannel port = this.commandPort;
        if (port == null) {
            StringUtils.throwUninitialized("commandPort");
            throw null;
        }
        // Command port first, then the HID channels, one per input endpoint address
        List ordered = CollectionUtils2.plus(new ArrayList(BluetoothSupport.listOf(port)), this.hidCandidates);
        // Example: if the command port and a HID candidate share input endpoint address 0x81, only
        // the command port is kept, so no endpoint gets two reader threads.
        HashSet<Integer> seenAddresses = new HashSet<>();
        ArrayList<UsbChannel> unique = new ArrayList<>();
        for (Object item : ordered) {
            UsbChannel channel = (UsbChannel) item;
            if (seenAddresses.add(channel.inputEndpoint.getAddress())) {
                unique.add(channel);
            }
        }
        this.receivePorts = unique;

        try {
            for (UsbChannel receivePort : this.receivePorts) {
                boolean alreadyClaimed = false;
                // Matching by interface id skips the probed interface, which is already claimed,
                // and any interface shared by two receive ports.
                for (UsbInterface claimed : this.claimedInterfaces) {
                    if (claimed.getId() == receivePort.usbInterface.getId()) {
                        alreadyClaimed = true;
                        break;
                    }
                }
                if (alreadyClaimed) {
                    continue;
                }
                // Failing to claim an interface aborts construction; the catch below then closes
                // whatever was opened.
                if (!this.usbTransport.claimInterface(receivePort.usbInterface)) {
                    String kindName = receivePort.kind.name().toLowerCase(Locale.ROOT);
                    throw new IllegalStateException("Cannot claim V1 " + kindName + " interface " + receivePort.usbInterface.getId());
                }
                this.claimedInterfaces.add(receivePort.usbInterface);
            }

            for (UsbChannel receivePort : this.receivePorts) {
                // Threads start only after every interface has been claimed, so no receiver runs
                // on an unclaimed interface.
                ReceiverTask task = new ReceiverTask(14, this, receivePort);
                String kindName = receivePort.kind.name().toLowerCase(Locale.ROOT);
                Thread thread = new Thread(task, "viture-v1-" + kindName + "-" + receivePort.inputEndpoint.getAddress());
                this.receiveThreads.add(thread);
                thread.start();
            }
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    // Opens the CDC lines, then claims each candidate channel and sends a status request to find the one that answers
    private static CryptoContext probeChannels(UsbConnection transport, UsbDevice device) {
        // notes gets one diagnostic per step and becomes the result's secondary list. held tracks
        // interfaces that are claimed but not yet handed over, so finally can release them.
        ArrayList<String> notes = new ArrayList<>();
        ArrayList<UsbInterface> held = new ArrayList<>();
        CryptoContext result;
        try {
            ArrayList interfaces = UsbDeviceHelper.getCdcAcmInterfaces(device);
            for (Object item : interfaces) {
                UsbInterface usbInterface = (UsbInterface) item;
                int status;
                try {
                    // A class request to each CDC-ACM interface: in the CDC standard, request 34
                    // with value 3 sets the control line state (DTR and RTS). A failure is
                    // recorded as -1 instead of aborting.
                    status = transport.controlTransfer(33, 34, 3, usbInterface.getId(), new byte[0], 1000);
                } catch (Throwable e) {
                    status = -1;
                }
                notes.add("cdc-open iface" + usbInterface.getId() + "=" + status);
            }
            // The status request, command id 7, is written to each candidate; a channel counts as
            // answering only if it returns a frame with the same id.
            byte[] request = ArDeviceHelper.buildCommandWithDefaults(7, 6, null);
            CryptoContext found = null;
            Iterator channels = UsbDeviceHelper.findChannels(device).iterator();
            // The loop stops at the first channel that answers.
            while (found == null && channels.hasNext()) {
                UsbChannel channel = (UsbChannel) channels.next();
                UsbEndpoint input = channel.inputEndpoint;
                ChannelKind kind = channel.kind;
                UsbInterface channelInterface = channel.usbInterface;
                // Channels that can neither bulk-write nor take a HID report are skipped.
                if (channel.outputEndpoint == null && kind != ChannelKind.HID) {
                    continue;
                }
                boolean claimed;
                try {
                    claimed = transport.claimInterface(channelInterface);
                } catch (Throwable e) {
                    claimed = false;
                }
                if (!claimed) {
                    notes.add(channel.describe() + " claim-failed");
                    continue;
                }
                held.add(channelInterface);
                if (kind == ChannelKind.HID) {
                    try {
                        // In the HID standard, class request 10 is SET_IDLE; errors are ignored.
                        transport.controlTransfer(33, 10, 0, channelInterface.getId(), new byte[0], 1000);
                    } catch (Throwable ignored) {
                    }
                }
                UsbEndpoint output = channel.outputEndpoint;
                int written;
                if (output == null) {
                    // Without an output endpoint the request goes as a HID SET_REPORT control
                    // transfer: the value's high byte 2 selects an output report, and the low byte
                    // is the report id taken from request[0].
                    written = transport.controlTransfer(33, 9, request[0] & 0xff | 0x200, channelInterface.getId(), request, 1000);
                } else {
                    written = transport.bulkTransfer(output, request, 1000, false);
                }
                // The write must report exactly 64 bytes. Any other count, including -1, releases
                // the interface and moves on to the next channel.
                if (written != 64) {
                    notes.add(channel.describe() + " write-failed");
                    transport.releaseInterface(channelInterface);
                    held.remove(channelInterface);
                    continue;
                }
                // The buffer is at least 64 bytes even if the endpoint reports a smaller max
                // packet size.
                byte[] buffer = new byte[Math.max(64, input.getMaxPacketSize())];
                ArrayList<String> attempts = new ArrayList<>();
                boolean replied = false;
                // Up to two reads of 500 ms each. An invalid frame or one with another id is
                // noted, and the next read is tried.
                for (int attempt = 0; attempt < 2; attempt++) {
                    if (!replied) {
                        int read;
                        try {
                            read = transport.bulkTransfer(input, buffer, 500, false);
                        } catch (Throwable e) {
                            read = -1;
                        }
                        if (read <= 0) {
                            attempts.add("res=" + read);
                        } else {
                            VitureFrame frame = ArDeviceHelper.parseFrame(read, buffer);
                            if (frame == null) {
                                attempts.add("frame=" + read + "b-invalid");
                            } else if (frame.id == 7) {
                                replied = true;
                            } else {
                                RadixChecker.checkRadix(16);
                                attempts.add("id=0x" + Integer.toString(frame.id, 16));
                            }
                        }
                    }
                }
                notes.add(channel.describe() + " " + (replied ? "reply"
                        : "no-reply(" + CollectionUtils2.joinToString(attempts, ",", null, null, null, 62) + ")"));
                if (replied) {
                    // Removing it from held keeps this interface claimed after finally, and the
                    // constructor takes ownership of it.
                    held.remove(channelInterface);
                    found = new CryptoContext(24, channel, notes);
                } else {
                    transport.releaseInterface(channelInterface);
                    held.remove(channelInterface);
                }
            }
            result = found != null ? found : new CryptoContext(24, null, notes);
        } catch (Throwable e) {
            notes.add("probe-error=" + e.getMessage());
            result = new CryptoContext(24, null, notes);
        } finally {
            // Releases every interface still claimed, including one left mid-channel by an
            // exception.
            for (UsbInterface usbInterface : held) {
                try {
                    transport.releaseInterface(usbInterface);
                } catch (Throwable ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Sends command 7 with no payload. Byte 0 of the reply is a status (0 means success) and byte
     * 1 is a mode code mapped to a profile. Returns null on timeout, on a nonzero status, or on a
     * reply shorter than 2 bytes.
     */
    public final GlassesDisplayProfile queryStatus() {
        GlassesDisplayProfile profile;
        synchronized (this.stateLock) {
            byte[] response = this.exchange(7, new byte[0]);
            profile = null;
            if (response != null && response.length >= 2 && response[0] == 0) {
                profile = DisplayModes.profileForCode(response[1] & 255, false);
            }
        }
        return profile;
    }

    @Override
    public final void close() {
        try {
            // Only the first call does the shutdown; later calls do nothing.
            if (this.closed.compareAndSet(false, true)) {
                this.open.set(false);
                // Wakes any exchange waiting on monitor before taking stateLock. That waiter holds
                // stateLock through its wait, so without this wake-up close would block until the
                // 2 s timeout ran out.
                synchronized (this.monitor) {
                    this.monitor.notifyAll();
                }

                boolean interrupted = false;
                try {
                    synchronized (this.stateLock) {
                        // If tracking commands were sent, a stop frame is written on a best-effort
                        // basis. Its command id depends on highRate and legacyRawEnable, and
                        // errors are ignored.
                        if (this.needsReset) {
                            try {
                                byte[] reset;
                                if (this.highRate) {
                                    reset = ArDeviceHelper.buildCommandWithDefaults(21, 4, new byte[]{0});
                                } else {
                                    VitureProduct spec = this.deviceSpec;
                                    if (spec.family != ProtocolGeneration.GEN1_V1) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    reset = ArDeviceHelper.buildCommand(!spec.legacyRawEnable ? 83 : 21, new byte[]{0});
                                }
                                this.writeBytes(reset);
                            } catch (Throwable ignored) {
                            }
                        }

                        // Reset whether or not the stop write succeeded.
                        this.trackingStarted = false;
                        this.needsReset = false;
                    }

                    for (Thread thread : this.receiveThreads) {
                        thread.interrupt();
                    }

                    for (Thread thread : this.receiveThreads) {
                        // A receive thread that calls close itself is skipped, since joining
                        // itself would never finish.
                        if (thread != Thread.currentThread()) {
                            // Each other thread gets its own 1.2 s deadline, and join takes the
                            // remainder split into ms and ns: for example, 1250000 ns left gives
                            // join(1, 250000).
                            long deadline = System.nanoTime() + 1200L * 1000000L;
                            while (thread.isAlive()) {
                                long remaining = deadline - System.nanoTime();
                                if (remaining <= 0L) {
                                    break;
                                }
                                try {
                                    thread.join(remaining / 1000000L, (int) (remaining % 1000000L));
                                } catch (InterruptedException e) {
                                    // An interrupt during join does not cut the wait short; it is
                                    // remembered and restored on this thread after cleanup.
                                    interrupted = true;
                                }
                            }
                        }
                    }
                } finally {
                    // The nested finally makes sure the transport is closed even if releasing an
                    // interface throws.
                    try {
                        for (UsbInterface usbInterface : this.claimedInterfaces) {
                            this.usbTransport.releaseInterface(usbInterface);
                        }
                    } finally {
                        this.usbTransport.close();
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any throwable propagates unchanged, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends one command and waits up to 2 s for its response. Returns null if the connection is
     * closed, if the write fails, or on timeout. Throws if another command is already pending.
     */
    public final byte[] exchange(int commandId, byte[] payload) {
        try {
            if (!this.closed.get() && this.open.get()) {
                CommandReply pending = new CommandReply(commandId);
                synchronized (this.monitor) {
                    // Only one command may be outstanding; a concurrent caller that does not hold
                    // stateLock gets an exception instead of waiting in a queue.
                    if (this.pendingCommand != null) {
                        throw new IllegalStateException("Overlapping V1 commands");
                    }
                    this.pendingCommand = pending;
                }

                try {
                    if (!this.writeBytes(ArDeviceHelper.buildCommandWithDefaults(commandId, 4, payload))) {
                        return null;
                    }

                    long deadline = System.nanoTime() + 2000L * 1000000L;
                    synchronized (this.monitor) {
                        // The loop absorbs spurious wakeups and exits early once close sets closed
                        // or clears open.
                        while (!this.closed.get() && this.open.get() && pending.response == null) {
                            long remaining = deadline - System.nanoTime();
                            if (remaining <= 0L) {
                                break;
                            }
                            // The remaining time is split into ms and ns: for example, 1999000500
                            // ns left gives wait(1999, 500).
                            this.monitor.wait(remaining / 1000000L, (int) (remaining % 1000000L));
                        }
                        // Still null after a timeout or a close.
                        return pending.response;
                    }
                } finally {
                    synchronized (this.monitor) {
                        // The identity check ensures a caller never clears a slot that a later
                        // command has already taken.
                        if (this.pendingCommand == pending) {
                            this.pendingCommand = null;
                        }
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads a firmware image through ImuPacketCodec, passing it a callback built from this
     * connection and exchange's name and signature. stateLock is held throughout, so no other
     * operation interleaves its commands. Fails at once if the connection is closed.
     */
    public final FactoryReadResult createExchange() {
        FactoryReadResult result;
        synchronized (this.stateLock) {
            if (this.closed.get() || !this.open.get()) {
                throw new IllegalStateException("V1 connection is closed");
            }
            result = ImuPacketCodec.readFirmwareImage(new ReceiverCallback(2, this, UsbV1Connection.class, "exchange", "exchange(I[B)[B", 4));
        }
        return result;
    }

    /**
     * Sends each command from the chosen list through exchange, and marks tracking as started only
     * if every command is accepted. A rejected reply or a missing reply throws and leaves
     * trackingStarted false.
     */
    public final void startTracking(boolean highRate) {
        synchronized (this.stateLock) {
            if (this.trackingStarted) {
                throw new IllegalStateException("V1 tracking stream already started");
            }

            List requests = highRate ? ArDeviceHelper.defaultFrequencyCommands(this.productId) : ArDeviceHelper.rawFrequencyCommands(this.productId);
            // Stored before any command is sent, so close picks the matching stop frame even if a
            // later command fails.
            this.highRate = highRate;

            for (byte[] request : (List<byte[]>) requests) {
                // Each request is a whole frame: the command id is read little-endian from bytes
                // 14 and 15, and a length from bytes 4 and 5. Example: bytes 14 and 15 = 0x15,
                // 0x00 give id 0x15 (21).
                int commandId = request[14] & 255 | (request[15] & 255) << 8;
                int commandLength = request[4] & 255 | (request[5] & 255) << 8;
                // Set before the exchange, so close still sends a stop frame if this command fails
                // partway.
                if (commandId != 24) {
                    this.needsReset = true;
                }

                // Only the payload slice is passed on; exchange wraps it in a new frame with the
                // same command id.
                byte[] response = this.exchange(commandId, ByteArrayUtil.copyRange(18, commandLength + 6, request));
                if (response != null) {
                    // A reply counts as accepted only when it is nonempty and its status byte is
                    // 0. An empty reply is rejected with no status byte to report.
                    if (response.length != 0 && response[0] == 0) {
                        continue;
                    }
                    RadixChecker.checkRadix(16);
                    throw new IllegalStateException(this.deviceSpec.name + " rejected V1 IMU command 0x" + Integer.toString(commandId, 16) + " status=" + (response.length != 0 ? String.valueOf(response[0] & 255) : "none"));
                }

                // Reaching here means exchange returned null: no reply within 2 s, a failed write,
                // or a closed connection.
                RadixChecker.checkRadix(16);
                String commandHex = Integer.toString(commandId, 16);
                UsbChannel port = this.commandPort;
                if (port == null) {
                    StringUtils.throwUninitialized("commandPort");
                    throw null;
                }
                CryptoContext probe = this.probeResult;
                if (probe == null) {
                    StringUtils.throwUninitialized("probe");
                    throw null;
                }
                // The probe notes are appended only when probing found no answering channel, that
                // is, when commandPort is the unprobed default.
                throw new IllegalStateException(this.deviceSpec.name + " no reply to V1 IMU command 0x" + commandHex + " within 2s on " + port.describe() + (probe.primary == null ? " (probe: " + CollectionUtils2.joinToString((ArrayList) probe.secondary, "; ", null, null, null, 62) + ")" : ""));
            }

            this.trackingStarted = true;
        }
    }

    /**
     * Writes one frame on commandPort: as a bulk transfer if it has an output endpoint, otherwise
     * as a HID SET_REPORT control transfer with bytes[0] as the report id. Returns true only when
     * the whole array was written; short writes and negative counts are logged and return false.
     */
    public final boolean writeBytes(byte[] bytes) {
        UsbChannel port = this.commandPort;
        if (port == null) {
            StringUtils.throwUninitialized("commandPort");
            throw null;
        }
        int written = port.outputEndpoint != null ? this.usbTransport.bulkTransfer(port.outputEndpoint, bytes, 1000, false) : this.usbTransport.controlTransfer(33, 9, bytes[0] & 255 | 512, port.usbInterface.getId(), bytes, 1000);
        if (written != bytes.length) {
            DebugNotifier.log("viture v1 write failed " + port.describe() + " bytes=" + bytes.length + " res=" + written);
        }

        return written == bytes.length;
    }

    /**
     * Maps the profile to a mode code and sends it with command 8. Returns false when the profile
     * has no code, on timeout, or on a nonzero status. The code is narrowed to a byte, so only its
     * low 8 bits are sent.
     */
    public final boolean applyMode(GlassesDisplayProfile mode) {
        boolean applied;
        synchronized (this.stateLock) {
            applied = false;
            Integer code = DisplayModes.codeForProfile(mode, false);
            if (code != null) {
                byte[] response = this.exchange(8, new byte[]{(byte) code.intValue()});
                if (response != null && response.length != 0 && response[0] == 0) {
                    applied = true;
                }
            }
        }
        return applied;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
