package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The CarLink control channel to the phone, read by WorkerTask kind 2. Frames are category 1;
 * bodies are sealed with the session key. The phone's method 24 is acknowledged and moves the
 * session to state 4, in which the app list (request 26, reply 27) is fetched. Sends go through
 * the single scheduler thread or the reader, never the UI thread.
 */
public final class ControlSession implements AutoCloseable {
    /** The phone's control port; the wire value is this build's own choice. */
    public static final int PORT = 4320;
    /** Asks the phone to start one app; body is the app id as TLV field 1. */
    public static final int METHOD_LAUNCH = 28;

    public final String ip;
    public final int mode;
    public final byte[] sessionKey;
    public final String pairingCode;
    public final Transform logger;
    public final Transform listener;
    public final SocketHandle connector;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final AtomicBoolean stopped = new AtomicBoolean();
    public final AtomicInteger sequence = new AtomicInteger();
    public volatile int state;
    public volatile List<CarLinkApp> apps = Collections.emptyList();
    public volatile boolean ready;

    public ControlSession(String ip, String localAddress, int mode, byte[] sessionKey, String pairingCode,
                          Transform logger, Transform listener) {
        this.ip = ip;
        this.mode = mode;
        this.sessionKey = sessionKey;
        this.pairingCode = pairingCode;
        this.logger = logger;
        this.listener = listener;
        this.connector = new SocketHandle(PORT, ip, localAddress);
    }

    public synchronized void write(byte[] frame) throws IOException {
        java.net.Socket socket = connector.socket;
        if (socket == null || stopped.get()) throw new IOException("CarLink control not connected");
        socket.getOutputStream().write(frame);
    }

    /** Confirms the phone's method 24; from then on the session is ready (state 4). */
    public void acknowledge(int seq) throws IOException {
        write(BluetoothAddressStore.buildPacket(1, 24, 2, seq, new byte[0], 1));
        state = 4;
    }

    public void sendRequest(int method, int type, byte[] body) throws IOException {
        byte[] sealed;
        try {
            sealed = BluetoothSupport.encryptPayload(sessionKey, body);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        write(BluetoothAddressStore.buildPacket(1, method, type, sequence.incrementAndGet(), sealed, 1));
    }

    /** Wakes any thread waiting on this session for the phone's app list. */
    public synchronized void notifyApps(List<CarLinkApp> apps) {
        notifyAll();
    }

    /** Method 29 carries free text from the phone; it is only logged. */
    public void handlePayload(byte[] payload) {
        logger.apply("CarLink payload: " + new String(payload, StandardCharsets.UTF_8));
    }

    /** Runs task on the scheduler; an IOException from it closes the session. */
    public void enqueue(CastController task) {
        if (stopped.get()) return;
        try {
            scheduler.execute(new DispatchTask3(4, task, this));
        } catch (RejectedExecutionException e) {
            close();
        }
    }

    public void launch(CarLinkApp app) {
        if (stopped.get()) return;
        try {
            scheduler.execute(new LaunchTask(this, app.id));
        } catch (RejectedExecutionException e) {
            close();
        }
    }

    /**
     * The list is the field-2 entries of the body; each needs an id (field 1) and a name (field 2)
     * and may carry an icon image (field 5). Entries missing either are skipped.
     */
    public static List<CarLinkApp> parseAppList(byte[] body) {
        ArrayList<CarLinkApp> list = new ArrayList<>();
        for (Attribute entry : MathUtils.parseTlvs(body)) {
            if (!((Boolean) new ResultConverter(8).apply(entry))) continue;
            CarLinkApp app = (CarLinkApp) new ResultConverter(11).apply(entry);
            if (app == null) continue;
            KeyValue icon = (KeyValue) new ResultConverter(9).apply(entry);
            list.add(icon == null ? app : new CarLinkApp(app.id, app.name, (Bitmap) icon.value));
        }
        return list;
    }

    @Override
    public void close() {
        if (!stopped.compareAndSet(false, true)) return;
        scheduler.shutdownNow();
        connector.close();
    }

    /** Sends one launch request; a failed send closes the session. */
    public static final class LaunchTask implements Runnable {
        public final ControlSession session;
        public final long appId;

        public LaunchTask(ControlSession session, long appId) {
            this.session = session;
            this.appId = appId;
        }

        @Override
        public void run() {
            try {
                session.sendRequest(METHOD_LAUNCH, 1, MathUtils.encode(appId, 1));
                session.logger.apply("CarLink launch requested for app " + appId);
            } catch (IOException e) {
                session.close();
            }
        }
    }
}
