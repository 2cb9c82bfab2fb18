/*
 * Runs one receiver session against a phone and the player screen. The constructor builds the
 * video decoder, a pixel scaler sized from the display width, and the app-list retry task. start()
 * checks Bluetooth, resolves the local address and key material, and builds the channel config. It
 * then creates the message channel, binds the decoder to the surface and opens the
 * ConnectionState. requestAppList and launchApp send JSON over that channel and schedule follow-up
 * tasks on the main-looper handler. close() stops all of this once, in a fixed order, and later
 * requests become no-ops.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class HicarPlayer implements Closeable {
  public final ReceiverPlayerActivity activity;
  public final Surface surface;
  public final PlayerCallback host;
  /** How long a launch waits for the phone's reply before tv_hicar_launch_timeout is shown. */
  public static final long LAUNCH_TIMEOUT_MS = 10000L;
  /**
   * Every delayed task (app-list retry, launch timeout) is posted here, so close() can cancel them
   * all in one call.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final SessionHolder eventQueue = new SessionHolder(11);
  public final int[] pointerIds = new int[10];
  public final float[] pointerX = new float[10];
  public final float[] pointerY = new float[10];
  public final VideoDecoder renderer;
  public final SpeakerSink keyStore = new SpeakerSink();
  public final PixelScaler scaler;
  public final WorkerTask retryTask;

  public Boolean visible;

  public ConnectionState session;
  public MessageChannel channel;
  public BleAdvertiser stateMachine;

  /**
   * Once true it stays true: close() returns early and requestAppList and launchApp send nothing.
   */
  public boolean closed;
  public boolean ready;
  public boolean busy;

  /**
   * App-list requests still allowed; at zero, requestAppList shows the unavailable message instead
   * of sending.
   */
  public int retryCount;
  /**
   * Latest launch request; each launchApp replaces it and close() clears it.
   */
  public PendingRequest callback;
  public int flags;
  public int frameCount;

  public ViewportSpec viewport;

  public HicarPlayer(ReceiverPlayerActivity activity, Surface surface, int displayWidth, int displayHeight,
      int displayDpi, PlayerCallback host) {
    // Null check: a null surface throws NullPointerException before any field is set.
    surface.getClass();
    this.activity = activity;
    this.surface = surface;
    this.host = host;
    this.renderer = new VideoDecoder(new DecoderHost(this), new DepthProcessorFactory(13));
    // Density scaled so that the display width maps onto 880 dp, never below mdpi (160).
    int scaledDpi = (int) Math.ceil(((double) displayWidth) * 160.0d / ((double) 880));
    // E.g. width 1920 gives ceil(349.09) = 350 dpi and a scale of 350/160 = 2.1875; width 800
    // gives 146, which is raised to 160 (scale 1.0).
    if (scaledDpi < 160) {
      scaledDpi = 160;
    }
    this.scaler =
        new PixelScaler(((double) scaledDpi) / ((double) 160), displayWidth, displayHeight, displayDpi, scaledDpi);
    this.retryTask = new WorkerTask(8, this);
  }

  /**
   * Collects the runtime permissions the session needs and returns those not granted
   * (checkSelfPermission not 0, i.e. not PERMISSION_GRANTED). On API 31+ that is the two Bluetooth
   * permissions, plus NEARBY_WIFI_DEVICES on 33+ or ACCESS_FINE_LOCATION below. On API 30 only
   * fine location is checked. The result is an empty array when everything is granted.
   */
  public static String[] getMissingPermissions(ReceiverEntryActivity activity) {
    String notify = Build.VERSION.SDK_INT >= 33 ? "android.permission.NEARBY_WIFI_DEVICES" : "android.permission.ACCESS_FINE_LOCATION";
    List<String> required =
        CollectionUtils.plus(
            Build.VERSION.SDK_INT >= 31
                ? CollectionUtils2.listOf(new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"})
                : EmptyCollections.INSTANCE,
            notify);
    ArrayList<String> missing = new ArrayList<>();
    Iterator<String> iterator = required
        .iterator();
    while (iterator.hasNext()) {
      Object next = iterator.next();
      String permission = (String) next;
      if (activity.checkSelfPermission(permission) != 0) {
        missing.add(permission);
      }
    }
    return (String[]) missing.toArray(new String[0]);
  }

  @Override
  public final void close() {
    if (this.closed) {
      return;
    }
    this.closed = true;
    // Cancels any pending retry or launch-timeout task so none runs against a closed player.
    this.handler.removeCallbacksAndMessages(null);
    // Must run before the session is closed and nulled, since draining hands queued events to the
    // session.
    this.drainEventQueue();
    this.stopStateMachine();
    this.callback = null;
    this.channel = null;
    ConnectionState stateMachine = this.session;
    if (stateMachine != null) {
      stateMachine.close();
    }
    this.session = null;
    this.keyStore.close();
    this.renderer.close();
  }

  /**
   * Takes every queued event out of the queue and feeds them to the session in list order. With no
   * session the queue is left as is.
   */
  public final void drainEventQueue() {
    ConnectionState stateMachine = this.session;
    if (stateMachine == null) {
      return;
    }
    ArrayList<SessionEvent> list = new ArrayList<>(1);
    this.eventQueue.releaseAll(list);
    Iterator<SessionEvent> iterator = list.iterator();
    while (iterator.hasNext()) {
      Object next = iterator.next();
      SessionEvent event = (SessionEvent) next;
      stateMachine.handleEvent(event);
    }
  }

  public final void requestAppList() throws JSONException {
    MessageChannel packetSender = this.channel;
    // A busy player sends nothing and does not use up a retry.
    if (packetSender == null || this.closed || this.busy) {
      return;
    }
    int remaining = this.retryCount;
    if (remaining == 0) {
      String view = this.activity.getString(R.string.tv_hicar_apps_unavailable);
      this.host.showMessage(view);
    } else {
      // Decrements before sending, so a count of 2 allows two sends and the third call shows the
      // message.
      this.retryCount = remaining - 1;
      JSONObject json =
          new JSONObject().put("RequestData", "all").put("RequestCaller", packetSender.name).put("RequestCode", -57);
      packetSender.sendMessage(528, json);
      WorkerTask listener = this.retryTask;
      // Each send re-posts the retry task 6 s later.
      this.handler.postDelayed(listener, 6000L);
    }
  }

  /**
   * Asks the phone to open an app (car data 529). Its reply, or the timeout, is matched against
   * the request kept in callback.
   */
  public final void launchApp(String packageName) {
    MessageChannel packetSender = this.channel;
    if (packetSender == null || this.closed) {
      return;
    }
    PendingRequest request = new PendingRequest(packageName);
    this.callback = request;
    try {
      packetSender.sendMessage(529,
          new JSONObject().put("AppPackage", packageName).put("RequestCaller", packetSender.name));
    } catch (JSONException e) {
      // Turns the checked JSON failure into an unchecked one, so launchApp declares no exception.
      throw new IllegalStateException(e);
    }
    this.handler.postDelayed(new DispatchTask3(14, this, request), LAUNCH_TIMEOUT_MS);
  }

  public final void setActive(boolean visible) {
    // Repeated calls with the same value return early; the field starts null.
    if (StringUtils.equalsSafe(this.visible, visible)) {
      return;
    }
    if (!visible) {
      // When hiding, queued session events are delivered first.
      this.drainEventQueue();
    }
    this.visible = visible;
    PlayerCallback host = this.host;
    // Only touch the activity while this callback still belongs to its current session.
    if (host.token == host.activity.sessionGeneration) {
      ReceiverPlayerActivity receiver = host.activity;
      // -1 forgets an earlier back press for the new visibility state.
      receiver.lastHicarBackMillis = -1L;
      receiver.hicarReadyFlag = visible;
      // 8 == View.GONE: the app grid gives way; without video it comes back below.
      host.activity.hicarApps.setVisibility(8);
      host.activity.showStatus(visible, null);
      if (!visible) {
        ReceiverPlayerActivity.showHicarApps(host.activity);
      }
    }
  }

  /**
   * Under the advertiser's lock, the current state is mapped by ordinal. States 0 and 3 become
   * STOPPED, 1 becomes STOP_PENDING, and 2 and 4 are left alone. Only state 3 calls performStop,
   * after the lock is released. The field is cleared in every case, so a second call does nothing.
   */
  public final void stopStateMachine() {
    BleAdvertiser adv = this.stateMachine;
    if (adv != null) {
      boolean stopNow = false;
      synchronized (adv.lock) {
        // Switch on the enum's declaration order.
        switch (((AdvertiseState) adv.state).ordinal()) {
          case 0: {
            adv.state = AdvertiseState.STOPPED;
            break;
          }
          case 1: {
            adv.state = AdvertiseState.STOP_PENDING;
            break;
          }
          case 2: {
            break;
          }
          case 3: {
            adv.state = AdvertiseState.STOPPED;
            stopNow = true;
            break;
          }
          case 4: {
            break;
          }
          default:
            // Reached only if the enum gains a constant this switch does not handle.
            throw new UnknownStateException();
        }
      }
      if (stopNow) {
        adv.performStop();
      }
    }
    this.stateMachine = null;
  }

  /**
   * Every failed precondition becomes an IllegalStateException carrying a user-facing string,
   * which the catch below shows as the status.
   */
  public final void start() {
    ReceiverPlayerActivity activity = this.activity;
    try {
      BluetoothManager btManager =
          (BluetoothManager) SystemServices.getBluetoothManagerFromActivity(activity);
      // A missing manager or adapter gives the same message as a disabled adapter.
      if (btManager == null
          || btManager.getAdapter() == null) {
        String view = activity.getString(R.string.tv_hicar_bluetooth);
        throw new IllegalStateException(view.toString());
      }
      BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
      if (!bluetoothAdapter.isEnabled()) {
        String view = activity.getString(R.string.tv_hicar_bluetooth);
        throw new IllegalStateException(view.toString());
      }
      String mac = BluetoothAddressStore.resolveAddress(activity, bluetoothAdapter);
      if (mac == null) {
        String view = activity.getString(R.string.tv_hicar_address);
        throw new IllegalStateException(view.toString());
      }
      SessionHolder model;
      try {
        model = AuthConfig.config;
      } catch (LinkageError e) {
        // AuthConfig rejects the nearby key material this build carries: a status, not a crash.
        throw new IllegalStateException(activity.getString(R.string.tv_hicar_key_material), e);
      }
      PixelScaler scaler = this.scaler;
      CryptoContext keyStore =
          ECFieldPoint.fromFile(new File(activity.getNoBackupFilesDir(), "hicar-trust"));
      AudioOutputConfig speakerConfig = new AudioOutputConfig();
      ChannelConfig config =
          new ChannelConfig(model, mac, scaler, keyStore, speakerConfig);
      this.channel =
          new MessageChannel("00051700", new DispatchTask2(2, this), new DecoderHost(this));
      // The decoder gets its surface before the session that feeds it exists.
      this.renderer.setOutputSurface(this.surface);
      String modelStr = "00051700";
      Log.d("HicarPlayer", "HiCar receiver model=".concat(modelStr));
      this.session = new ConnectionState(
          this.activity,
          bluetoothAdapter,
          config,
          this.renderer,
          this.keyStore,
          new EventDispatcher(1, this, HicarPlayer.class, "onSessionEvent", "onSessionEvent(Lio/github/gcbond/openhc/core/session/SessionEvent;)V", 3),
          new DiscoveryCallback(this, bluetoothAdapter, model, 1));
    } catch (Exception error) {
      PlayerCallback host = this.host;
      String message = error.getMessage();
      // Exceptions without a message fall back to the generic start-failed text.
      String resolved = message != null
          ? message
          : activity.getString(R.string.tv_start_failed);
      // A stale callback from an older session generation changes nothing on screen.
      if (host.token == host.activity.sessionGeneration) {
        host.activity.teardown();
        host.activity.showStatus(false, resolved);
      }
    }
  }
}
