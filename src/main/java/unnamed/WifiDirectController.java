package unnamed;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

/**
 * One CarLink session after the phone's BLE request: the Wi-Fi Direct group, the auth listener on
 * 57209, then the drain channels, the control session and the touch channel. close is idempotent
 * and may run on any thread.
 */
public final class WifiDirectController implements AutoCloseable {
    /** Group-info polls after the group is created, 250 ms apart. */
    public static final int GROUP_POLLS = 40;

    public final ReceiverPlayerActivity activity;
    public final String pairingCode;
    public final CryptoContext settings;
    public final HevcDecoderSelector store;
    public final EventDispatcher messageDispatcher;
    public final CastController sessionListener;
    public final ReceiverCallback listener;
    public final EventDispatcher appsListener;
    public final BridgeCallback phoneSender;
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    public final Handler handler;
    public volatile boolean closed;
    public volatile boolean groupCreated;
    public volatile ServerSocket carLinkSocket;
    public volatile Socket clientSocket;
    public volatile List closeCommands = Collections.emptyList();
    public volatile ControlSession controlSession;
    public volatile BackgroundSession backgroundSession;

    public WifiDirectController(ReceiverPlayerActivity activity, String pairingCode, CryptoContext settings,
                                HevcDecoderSelector store, EventDispatcher messageDispatcher,
                                CastController sessionListener, ReceiverCallback listener,
                                EventDispatcher appsListener, BridgeCallback phoneSender) {
        this.activity = activity;
        this.pairingCode = pairingCode;
        this.settings = settings;
        this.store = store;
        this.messageDispatcher = messageDispatcher;
        this.sessionListener = sessionListener;
        this.listener = listener;
        this.appsListener = appsListener;
        this.phoneSender = phoneSender;
        this.handler = new Handler(Looper.getMainLooper());
        this.manager = (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
        this.channel = manager != null ? manager.initialize(activity, Looper.getMainLooper(), null) : null;
    }

    /** Called once the group exists: polls for its details until the listener is up. */
    public void onGroupCreated() {
        groupCreated = true;
        if (!closed) handler.post(new TaskRunnable2(this, GROUP_POLLS + 1, 3));
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        handler.removeCallbacksAndMessages(null);
        closeQuietly(carLinkSocket);
        closeQuietly(clientSocket);
        for (Object command : closeCommands) ((DrainChannel) command).close();
        ControlSession control = controlSession;
        if (control != null) control.close();
        BackgroundSession touch = backgroundSession;
        if (touch != null) touch.close();
        if (manager != null && channel != null) {
            try {
                // The group this session made is removed so the next phone finds Wi-Fi Direct free.
                if (groupCreated) manager.removeGroup(channel, null);
                if (Build.VERSION.SDK_INT >= 27) channel.close();
            } catch (RuntimeException ignored) {
                // The framework may already have dropped the channel.
            }
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Closing is best effort.
        }
    }
}
