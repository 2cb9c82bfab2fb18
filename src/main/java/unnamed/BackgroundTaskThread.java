/*
 * Runs one of several background jobs on its own thread, chosen by a task type fixed at
 * construction; the untyped target is cast to whatever that job needs. The jobs read USB
 * controller reports and forward parsed state, drain a queue of manually entered hosts, poll a
 * paired host's app list and cache it, tear down the streaming connection, retry mDNS resolution,
 * recover a network session, or, by default, drain decoded video from a MediaCodec. The looping
 * jobs exit on an interrupt or a stop flag on their target, and app-list polling also exits when
 * waitForNextPoll returns false. Teardown and session recovery run once and return.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.SystemClock;

import com.limelight.Game;
import com.limelight.binding.input.driver.UsbDriverService;
import com.limelight.computers.ComputerManagerService;
import com.limelight.nvstream.jni.MoonBridge;
import com.limelight.preferences.AddComputerManually;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class BackgroundTaskThread extends Thread {
    /**
     * Selects the branch in run(): 0 USB reads, 1 manual-add queue, 2 app-list polling, 3
     * connection teardown, 4 mDNS retry, 5 session recovery, any other value the video output
     * drain.
     */
    public final int taskType;
    /**
     * Cast to a different type for each task type, so a target that does not match its type throws
     * ClassCastException as soon as run() casts it.
     */
    public final Object target;

    /**
     * Always builds the session recovery job (type 5), with the given thread name.
     */
    public BackgroundTaskThread(RemoteSession session, String name) {
        super(name);
        this.taskType = 5;
        this.target = session;
    }

    public BackgroundTaskThread(int taskType, Object target) {
        super();
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Marks the game's connection stopped and interrupts the native connection only if it is the
     * registered active one, so a newer connection is left alone.
     */
    private final void tearDownConnection() {
        InputSink connection = ((Game) this.target).q;
        connection.stopped = true;
        if (InputSink.activeConnection == connection) {
            MoonBridge.interruptConnection();
        }

        synchronized (MoonBridge.class) {
            // Testing connectionStarted inside the class lock means a second teardown finds it
            // false, so the bridge is not stopped twice and the permit is not released twice.
            if (connection.connectionStarted) {
                MoonBridge.stopConnection();
                MoonBridge.cleanupBridge();
                connection.connectionStarted = false;
                InputSink.activeConnection = null;
                InputSink.connectionPermit.release();
            }
        }
    }

    /**
     * Once per second, queries every resolver client and retries resolution for each pending
     * machine, handing each resolved entry to the discovery agent. The resolver is acquired once
     * and released in finally, even when a call throws.
     */
    private final void runMdnsRetryLoop() {
        MdnsResolver resolver = MdnsDiscoveryAgent.acquireResolver();

        try {
            while (!Thread.interrupted()) {
                for (MdnsClient client : resolver.getClients()) {
                    resolver.executor.submit(new MdnsQueryTask(client, 1000L));
                }

                ArrayList<String> pendingMachines;
                // The pending names are copied under the collection's lock, so the resolution
                // calls run without holding it and other threads can change the collection in the
                // meantime.
                synchronized (((MdnsDiscoveryAgent) this.target).pendingMachines) {
                    pendingMachines = new ArrayList<>(((MdnsDiscoveryAgent) this.target).pendingMachines);
                }

                for (String machine : pendingMachines) {
                    AppLogger.info("mDNS: Retrying service resolution for machine: " + machine);
                    PendingMessage[] services = resolver.resolveService(machine);
                    // For a null or empty result nothing is handed on in this pass, and the
                    // machine is tried again after the next sleep.
                    if (services != null && services.length != 0) {
                        AppLogger.info("mDNS: Resolved (retry) with " + services.length + " service entries");
                        for (PendingMessage service : services) {
                            ((MdnsDiscoveryAgent) this.target).handleResolvedService(service);
                        }
                    }
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } finally {
            MdnsDiscoveryAgent.releaseResolver();
        }
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        switch (taskType) {
            case 0: {
                UsbController controller = (UsbController) this.target;
                UsbDriverService driverService = controller.driverService;
                try {
                    // An interrupt during the one-second start delay ends the job before the
                    // controller is passed to the driver service.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return;
                }

                driverService.c(controller);
                while (!isInterrupted() && !controller.stopped) {
                    // Each pass reads up to 64 bytes into a fresh buffer through a bulk transfer
                    // with a 3000 ms timeout.
                    byte[] buffer = new byte[64];
                    int transferred;
                    // A failed transfer is retried only when it took at least 1000 ms. A timeout
                    // after about 3000 ms is retried, but a failure after 5 ms reports a device
                    // error and stops.
                    do {
                        long startTime = SystemClock.uptimeMillis();
                        transferred = controller.connection.bulkTransfer(controller.inEndpoint, buffer, 64, 3000);
                        // A zero-length transfer is treated as a failure (-1), so the timing check
                        // and the retry handle it the same way.
                        if (transferred == 0) {
                            transferred = -1;
                        }
                        // A failed transfer that returns long before the timeout means the device is gone
                        if (transferred == -1 && SystemClock.uptimeMillis() - startTime < 1000L) {
                            AppLogger.logWarning("Detected device I/O error");
                            controller.onDeviceError();
                            break;
                        }
                    } while (transferred == -1 && !isInterrupted() && !controller.stopped);

                    // -1 at this point means the fast failure fired or the retry loop was
                    // interrupted or stopped, and either way reading ends.
                    if (transferred == -1 || controller.stopped) {
                        break;
                    }

                    // The report is parsed little-endian over exactly the bytes received, and
                    // controller state is forwarded only when handleRead returns true.
                    if (controller.handleRead(ByteBuffer.wrap(buffer, 0, transferred).order(ByteOrder.LITTLE_ENDIAN))) {
                        driverService.a(controller.controllerId, controller.buttonFlags, controller.leftStickX,
                                controller.leftStickY, controller.rightStickX, controller.rightStickY,
                                controller.leftTrigger, controller.rightTrigger);
                    }
                }
                return;
            }
            case 1: {
                AddComputerManually activity = (AddComputerManually) this.target;

                // take() blocks until the activity's queue has an entry, and an interrupt during
                // the wait ends the job.
                while (!this.isInterrupted()) {
                    try {
                        AddComputerManually.a(activity, (String) activity.d.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                return;
            }
            case 2: {
                // Counts empty app lists in a row. It is reset to zero only after a non-empty list
                // has been stored.
                int emptyResponses = 0;

                do {
                    AppListPoller config = (AppListPoller) this.target;
                    PeerInfo details = (PeerInfo) config.details;
                    // Only a host in state 1 with pairState 2 is queried, and only when it has a
                    // uuid. Any other host only pushes its current details to the listener.
                    if (details.state == 1 && details.pairState == 2) {
                        if (details.uuid != null) {
                            PollingTuple session = AppListPoller.lookupSession(config, details);
                            try {
                                ComputerManagerService service = (ComputerManagerService) config.service;
                                SessionQuitter http = new SessionQuitter(CloseUtils.addressOf((PeerInfo) config.details),
                                        details.httpsPort, details.certificate, new UiHelper(service));
                                String appList;
                                if (session != null) {
                                    // When a polling session exists, the request runs under that
                                    // session's lock, so it cannot overlap other work that
                                    // synchronizes on it.
                                    synchronized (session.lock) {
                                        appList = http.requestString(http.httpsBaseUrl, http.clientParams(true), "applist", null);
                                    }
                                } else {
                                    appList = http.requestString(http.httpsBaseUrl, http.clientParams(true), "applist", null);
                                }

                                List<?> apps = SessionQuitter.parseAppList(new StringReader(appList));
                                if (apps.isEmpty()) {
                                    AppLogger.logWarning("Empty app list received from " + ((PeerInfo) config.details).uuid);
                                    ++emptyResponses;
                                }

                                // An empty list is only accepted after several attempts in a row
                                if (appList.isEmpty() || apps.isEmpty() && emptyResponses < 3) {
                                    if (appList.isEmpty()) {
                                        AppLogger.logWarning("Null app list received from " + ((PeerInfo) config.details).uuid);
                                    }
                                    // continue in a do-while jumps to the waitForNextPoll
                                    // condition, so a skipped response still waits before the next
                                    // request.
                                    continue;
                                }

                                // The raw XML is written to a cache file for each uuid. A write
                                // failure is only printed, and publishing still goes ahead.
                                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(
                                        CloseUtils.cacheFile(true, service.getCacheDir(), "applist",
                                                ((PeerInfo) config.details).uuid)))) {
                                    out.write(appList.getBytes("UTF-8"));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (!apps.isEmpty()) {
                                    emptyResponses = 0;
                                }

                                PeerInfo latest = (PeerInfo) config.details;
                                latest.serverVersion = appList;
                                config.appListReceived = true;
                                MultiWrapper listener = service.pollListener;
                                // The listener hears of the update only while the poller still
                                // holds a polling thread reference.
                                if (listener != null && config.pollingThread != null) {
                                    listener.onComputerUpdate(latest);
                                }
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        MultiWrapper listener = ((ComputerManagerService) config.service).pollListener;
                        if (listener != null) {
                            listener.onComputerUpdate(details);
                        }
                    }
                } while (AppListPoller.waitForNextPoll((AppListPoller) this.target));
                return;
            }
            case 3:
                this.tearDownConnection();
                return;
            case 4:
                this.runMdnsRetryLoop();
                return;
            // Cleans up completely first: socket, registered services, collectors, any host task,
            // timers and cache. Only if canRestart() allows is everything set back to probing and
            // started again.
            case 5: {
                ServiceState probing = ServiceState.PROBING_1;
                RemoteSession session = (RemoteSession) this.target;
                LocalHost localHost = session.localHost;
                SessionLogger log = RemoteSession.LOG;
                String name = session.name;
                log.debug("{}.recover() Cleanning up", name);
                log.trace("RECOVERING");
                session.closeSocket();
                // The services are copied before they are unregistered, so the same entries can be
                // restarted afterwards.
                ArrayList<PendingMessage> services = new ArrayList<>(session.services.values());
                session.unregisterServices();
                session.disposeCollectors();
                LocalHost currentHost = session.localHost;
                // A host that still has an owner task has that task finished first, so it does not
                // outlive the cleanup.
                if (currentHost.ownerTask != null) {
                    currentHost.state.finishTask();
                }

                session.purgeStateTimer();
                session.purgeTimer();
                session.cache.clear();
                log.debug("{}.recover() All is clean", name);
                if (session.canRestart()) {
                    for (PendingMessage service : services) {
                        ServiceEntryState entryState = service.state;
                        // Each state is changed under its own lock and unlocked in finally, so an
                        // exception cannot leave it locked.
                        entryState.lock();
                        try {
                            entryState.setState(probing);
                            entryState.setTask(null);
                        } finally {
                            entryState.unlock();
                        }
                    }

                    HostState hostState = localHost.state;
                    hostState.lock();
                    try {
                        hostState.setState(probing);
                        hostState.setTask(null);
                    } finally {
                        hostState.unlock();
                    }

                    // A failure to reopen the socket or restart the services is only logged, and
                    // the recovery message is still logged after it.
                    try {
                        session.openSocket(localHost);
                        session.startServices(services);
                    } catch (Exception e) {
                        log.warn(".recover() Start services exception ", name, e);
                    }

                    log.info("{}.recover() We are back!", name);
                } else {
                    log.info("{}.recover() Could not recover we are Down!", name);
                }
                return;
            }
            default: {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // The finally block runs recoverIfNeeded(2) after every pass, including passes cut
                // short by continue, return or a caught IllegalStateException.
                while (!((DecoderRenderer) this.target).stopping) {
                    try {
                        DecoderRenderer renderer = (DecoderRenderer) this.target;
                        // A pending error is reported before any buffer is dequeued, and the loop
                        // then starts over.
                        if (renderer.pendingError != null) {
                            DecoderRenderer.reportPendingError(renderer);
                            continue;
                        }

                        // The timeout is in microseconds, so each wait is at most 50 ms.
                        int outputIndex = renderer.codec.dequeueOutputBuffer(bufferInfo, 50000L);
                        if (outputIndex >= 0) {
                            long presentationTimeUs = bufferInfo.presentationTimeUs;
                            renderer.dequeuedFrames++;
                            if (renderer.prefs.framePacing == 1) {
                                // Keep at most two buffers queued, dropping the oldest one
                                if (renderer.outputBufferQueue.size() == 2) {
                                    try {
                                        // When two indices are already waiting, the oldest is
                                        // taken and released without rendering, so the queue never
                                        // holds more than two.
                                        renderer.codec.releaseOutputBuffer(
                                                ((Integer) renderer.outputBufferQueue.take()).intValue(), false);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                }
                                renderer.outputBufferQueue.add(outputIndex);
                            } else {
                                // Drop every buffer except the newest one available
                                while (true) {
                                    // Non-blocking dequeue. Each newer buffer replaces the one
                                    // held, which is released without rendering but still counted,
                                    // so with three buffers ready the first two are dropped and
                                    // only the third is shown.
                                    int nextIndex = renderer.codec.dequeueOutputBuffer(bufferInfo, 0L);
                                    if (nextIndex >= 0) {
                                        renderer.codec.releaseOutputBuffer(outputIndex, false);
                                        renderer.dequeuedFrames++;
                                        presentationTimeUs = bufferInfo.presentationTimeUs;
                                        outputIndex = nextIndex;
                                        continue;
                                    }

                                    int framePacing = renderer.prefs.framePacing;
                                    // Pacing modes 2 and 3 release with timestamp 0, and the
                                    // others with the current System.nanoTime(); the buffer is
                                    // rendered either way.
                                    if (framePacing != 3 && framePacing != 2) {
                                        renderer.codec.releaseOutputBuffer(outputIndex, System.nanoTime());
                                    } else {
                                        renderer.codec.releaseOutputBuffer(outputIndex, 0L);
                                    }
                                    renderer.stats.renderedFrames++;
                                    break;
                                }
                            }
                            // The presentation time passed on is that of the buffer actually kept.
                            renderer.onFrameRendered(presentationTimeUs);
                        } else if (outputIndex == -2) {
                            AppLogger.info("Output format changed");
                            renderer.outputFormat = renderer.codec.getOutputFormat();
                            AppLogger.info("New output format: " + ((DecoderRenderer) this.target).outputFormat);
                        }
                    } catch (IllegalStateException e) {
                        ((DecoderRenderer) this.target).handleDecoderException(e);
                    } finally {
                        ((DecoderRenderer) this.target).recoverIfNeeded(2);
                    }
                }
                return;
            }
        }
    }
}
