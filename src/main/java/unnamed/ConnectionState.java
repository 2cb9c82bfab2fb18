package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import java.io.Closeable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The HiCar hub. It runs the wireless session (WirelessSession behind SessionHandler) on the
 * network runner's loop thread (NetClient), carries out the Bluetooth and Wi-Fi Direct outputs
 * of the session (RFCOMM listeners and links, the P2P group) and hands socket results back to
 * the loop through dispatch. Player events go to events; input events come in through send.
 */
public final class ConnectionState implements Closeable {
    public final Activity activity;
    public final BluetoothAdapter adapter;
    public final ChannelConfig config;
    public final VideoDecoder decoder;
    public final SpeakerSink speaker;
    public final EventDispatcher events;
    public final DiscoveryCallback discovery;
    public final AtomicBoolean closed = new AtomicBoolean();
    /** Set by the close task before it closes links and groups; nothing new is opened after. */
    public final AtomicBoolean stopped = new AtomicBoolean();
    /** RFCOMM listeners by listen channel id. */
    public final Map<Integer, RfcommConnection> serverConnections = new ConcurrentHashMap<>();
    /** RFCOMM links by connection channel id (the listener's object, reached by the link id). */
    public final Map<Integer, RfcommConnection> clientConnections = new ConcurrentHashMap<>();
    /** Wi-Fi Direct groups by network channel id. */
    public final Map<Integer, P2pGroupCreator> groupCreators = new ConcurrentHashMap<>();
    public final WirelessSession wireless;
    public final SessionHandler bridge;
    public final NetClient session;

    public ConnectionState(Activity activity, BluetoothAdapter adapter, ChannelConfig config, VideoDecoder decoder,
            SpeakerSink speaker, EventDispatcher events, DiscoveryCallback discovery) {
        this.activity = activity;
        this.adapter = adapter;
        this.config = config;
        this.decoder = decoder;
        this.speaker = speaker;
        this.events = events;
        this.discovery = discovery;
        this.wireless = new WirelessSession(config, decoder, new CryptoContext(config, speaker));
        this.bridge = new SessionHandler(wireless,
                new EventDispatcher(1, this, ConnectionState.class, "onOutput", "onOutput(Ljava/lang/Object;)V", 2));
        this.session = new NetClient(bridge, events, new CryptoContext(0, "hicar", new ResultConverter(16)));
        bridge.endpoints = session;
        session.start();
    }

    /**
     * Runs task on the loop thread with the current time, as long as the hub is open and id is
     * still registered in queue; the actions it returns are carried out there.
     */
    public final void dispatch(int id, Map queue, Transform task) {
        if (closed.get()) {
            return;
        }
        session.postLog(new ConditionalMapLookup(this, queue, id, task));
    }

    /** Sends an input event (touch, key) to the phone over the running session. */
    public final void send(SessionEvent event) {
        if (closed.get()) {
            return;
        }
        session.postLog(new BridgeCallback(3, this, event));
    }

    public final void handleEvent(SessionEvent event) {
        send(event);
    }

    /** A session output passed through unchanged: discovery info, results and the session's end. */
    public final void forward(QueueItem event) {
        if (event instanceof ChannelAddress) {
            discovery.apply(event);
        } else if (event instanceof SessionClosedEvent) {
            events.handle(new Diagnostic(ConnectionKind.SESSION, event.toString()));
        } else {
            events.handle(new Diagnostic(ConnectionKind.SESSION, event.toString()));
        }
    }

    /**
     * Stops the session (its last outputs close every socket), then closes the RFCOMM links and
     * removes the groups on a separate thread, so the caller never blocks on the radio.
     */
    @Override
    public final void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        session.close();
        Thread thread = new Thread(new WorkerTask(7, this), "hicar-close");
        thread.setDaemon(true);
        thread.start();
    }
}
