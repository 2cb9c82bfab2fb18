/*
 * Runnable that carries one of several deferred actions, chosen by kind, with payload, target and
 * extra cast to the types that action needs. Kind 0 answers a phone's network-type request by
 * building and storing a Wi-Fi Direct controller. Kind 1 starts the drain, control and background
 * sessions on that controller, and kind 2 launches a stream activity. Kind 3 reconciles touch
 * slots with a new list of touch events, kind 4 resets a video decoder, and any other kind tears
 * down a P2P channel once. Each branch first rechecks that its owner is still in the state it was
 * posted for.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.limelight.privatecontrol.MoonlightPrivateControlService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public final class DispatchTask4 implements Runnable {
  public final int kind;
  public final Object payload;
  public final Object target;
  public final Object extra;

  /**
   * Argument order differs from field order: kind comes last. Each kind expects specific runtime
   * types, and a mismatch fails with ClassCastException when run.
   */
  public DispatchTask4(Object payload, Object target, Object extra, int kind) {
    this.kind = kind;
    this.payload = payload;
    this.target = target;
    this.extra = extra;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        {
          JSONObject request = (JSONObject) this.payload;
          CarlinkBleService session = (CarlinkBleService) this.target;
          BluetoothDevice device = (BluetoothDevice) this.extra;
          // A request without a type field logs 1001. Wi-Fi Direct is offered whatever type was
          // asked for.
          Log.d(
              "CarlinkReceiver",
              "Phone requested network type " + request.optInt("type", 1001) + "; offering Wi-Fi"
                  + " Direct");
          // Runs only for an open session that has no controller yet, so a second request while
          // one exists is ignored.
          if (!session.closed && session.advertiseSession == null) {
            session.connectedDevice = device;
            // This callback reports setup failures to the session's sessionFailed, and it is also
            // handed to the controller.
            EventDispatcher failureCallback =
                new EventDispatcher(1, session, CarlinkBleService.class, "sessionFailed",
                    "sessionFailed(Ljava/lang/String;)V", 0);
            OutputTarget eventSink = session.eventSink;
            WifiDirectController controller =
                new WifiDirectController(
                    session.activity,
                    session.pairingCode,
                    session.bleStateHelper,
                    session.callback,
                    failureCallback,
                    new DispatchTask6(0, session, CarlinkBleService.class, "clearSession",
                        "clearSession()V", 0),
                    new ReceiverCallback(2, eventSink, OutputTarget.class, "onAuthenticated",
                        "onAuthenticated(Ljava/lang/String;Ljava/lang/String;)V", 1),
                    new EventDispatcher(1, eventSink, OutputTarget.class, "onApps",
                        "onApps(Ljava/util/List;)V", 1),
                    new BridgeCallback(0, session, device));
            WifiP2pManager manager = controller.manager;
            WifiP2pManager.Channel channel;
            // A missing manager or channel, or a SecurityException from requestGroupInfo, goes to
            // sessionFailed with a message; otherwise group info comes back through
            // GroupInfoCallback.
            if (manager == null || (channel = controller.channel) == null) {
              failureCallback.handle("Wi-Fi Direct unavailable");
            } else {
              try {
                manager.requestGroupInfo(channel, new GroupInfoCallback(0, controller));
              } catch (SecurityException e) {
                failureCallback.handle("Wi-Fi Direct permission denied");
              }
            }
            // The controller is stored even when setup failed above. Because this happens only
            // after failureCallback ran, sessionFailed sees advertiseSession still null.
            session.advertiseSession = controller;
          }
          break;
        }
      case 1:
        {
          WifiDirectController controller = (WifiDirectController) this.payload;
          String sessionId = (String) this.target;
          ConnectParams params = (ConnectParams) this.extra;
          // A closed controller starts nothing. One drain thread per
          // DeviceDescriptor.DEVICES entry starts before the control thread, and the listener
          // starts last.
          if (!controller.closed) {
            DeviceList devices = DeviceDescriptor.DEVICES;
            ArrayList list = new ArrayList<>(CollectionSizes.sizeOrDefault(devices, 10));
            ArrayIterator2 iterator = new ArrayIterator2(0, devices);
            while (iterator.hasNext()) {
              DeviceDescriptor device = (DeviceDescriptor) iterator.next();
              DrainChannel command = new DrainChannel(sessionId, params.first, device);
              // Each drain thread is named "carlink-" plus the channel name and is started before
              // its DrainChannel is recorded. closeCommands is replaced with the full list only
              // after all have started.
              new Thread(new WorkerTask(1, command),
                  ExceptionText.concat("carlink-", command.name)).start();
              list.add(command);
            }
            controller.closeCommands = list;
            ControlSession controlSession =
                new ControlSession(
                    sessionId,
                    params.first,
                    params.second,
                    params.third,
                    controller.pairingCode,
                    new ResultConverter(12),
                    new DispatchFunction(3, controller));
            // The control thread may run before controlSession is assigned below, so code on that
            // thread cannot rely on the field being set yet.
            new Thread(new WorkerTask(2, controlSession), "carlink-control").start();
            controller.controlSession = controlSession;
            controller.backgroundSession = new BackgroundSession(sessionId, params.first);
            // The listener gets the session id and params.first only after both session fields are
            // set.
            controller.listener.invoke(sessionId, params.first);
          }
          break;
        }
      case 2:
        {
          MoonlightPrivateControlService service = (MoonlightPrivateControlService) this.payload;
          String sessionId = (String) this.target;
          Intent intent = (Intent) this.extra;
          // Ignored when the service is inactive or has moved on to another session id, so a stale
          // launch does nothing.
          if (service.active && sessionId.equals(service.currentSessionId)) {
            try {
              service.startActivity(intent);
            } catch (RuntimeException | LinkageError e) {
              AppLogger.logError("Unable to start stream: " + e.getMessage());
              MoonlightPrivateControlService.clearLaunch();
              service.stopSession("stream launch failed");
            }
          }
          break;
        }
      case 3:
        {
          UsbTouchFallback fallback = (UsbTouchFallback) this.payload;
          TouchSession config = (TouchSession) this.target;
          List items = (List) this.extra;
          // Applies only while config is still the active touch session and the view is attached
          // with a non-zero size; otherwise the event list is dropped.
          if (fallback.activeSession == config) {
            SessionRegistry registry = fallback.sessionRegistry;
            ArrayList slots = (ArrayList) registry.entries;
            View view = (ContextProvider) registry.provider;
            if (view.isAttachedToWindow() && view.getWidth() != 0 && view.getHeight() != 0) {
              // Indexes the new events by id; with duplicate ids the last event wins.
              LinkedHashMap map = new LinkedHashMap<>(16);
              Iterator iterator = items.iterator();
              while (iterator.hasNext()) {
                Object entry;
                Object value = entry = iterator.next();
                map.put(((NormalizedTouchEvent) entry).id, value);
              }
              // Drop slots whose item is gone, refresh the rest (walked from the end).
              int last = slots.size() - 1;
              // Walking from the end keeps remove(last) from shifting slots not yet visited. A
              // matched slot keeps its index and takes the new event. A slot whose id vanished is
              // dispatched before removal: 1 when it is the only slot, else (position << 8) | 6,
              // so position 2 gives 518.
              if (last >= 0) {
                while (true) {
                  int prev = last - 1;
                  NormalizedTouchEvent match = (NormalizedTouchEvent) map.get(((ItemSlot) slots.get(last)).item.id);
                  if (match != null) {
                    ItemSlot slot = (ItemSlot) slots.get(last);
                    slot.getClass();
                    slot.item = match;
                  } else {
                    registry.dispatch(slots.size() == 1 ? 1 : (last << 8) | 6);
                    slots.remove(last).getClass();
                  }
                  if (prev < 0) {
                    break;
                  }
                  last = prev;
                }
              }
              int added = 0;
              // New ids are those still without a slot after the pass above; an id that already
              // has one is skipped.
              itemLoop:
              for (NormalizedTouchEvent item : (List<NormalizedTouchEvent>) items) {
                if (!slots.isEmpty()) {
                  int size = slots.size();
                  int scan = 0;
                  while (scan < size) {
                    Object slot = slots.get(scan);
                    scan++;
                    if (((ItemSlot) slot).item.id == item.id) {
                      continue itemLoop;
                    }
                  }
                }
                // Give the new item the first free slot index.
                slotLoop:
                for (int nextInt = 0; nextInt < 10; nextInt++) {
                  if (!slots.isEmpty()) {
                    int size = slots.size();
                    int scan = 0;
                    while (scan < size) {
                      Object slot = slots.get(scan);
                      scan++;
                      if (((ItemSlot) slot).index == nextInt) {
                        continue slotLoop;
                      }
                    }
                  }
                  int size = slots.size();
                  slots.add(new ItemSlot(nextInt, item));
                  if (size == 0) {
                    registry.timestamp = SystemClock.uptimeMillis();
                  }
                  registry.dispatch(size == 0 ? 0 : (size << 8) | 5);
                  added = 1;
                  continue itemLoop;
                }
                throw new NoSuchElementException(
                    "Collection contains no element matching the predicate.");
              }
              // When nothing new was added and slots remain, 2 is dispatched once for the
              // refreshed slots.
              if (added == 0 && !slots.isEmpty()) {
                registry.dispatch(2);
              }
            }
          }
          break;
        }
      case 4:
        {
          VideoDecoder decoder = (VideoDecoder) this.payload;
          MediaCodec codec = (MediaCodec) this.target;
          DecodeError error = (DecodeError) this.extra;
          // Under the decoder lock, the reset runs only if the decoder still uses the same codec,
          // so an error from a replaced codec is ignored. The finally releases the lock on the
          // break and on any exception.
          ReentrantLock lock = decoder.lock;
          lock.lock();
          try {
            if (decoder.codec == codec) {
              decoder.resetDecoder(error);
            }
            break;
          } finally {
            lock.unlock();
          }
        }
      default:
        {
          FlagHolder flag = (FlagHolder) this.payload;
          WifiP2pManager.Channel channel = (WifiP2pManager.Channel) this.target;
          P2pGroupCreator creator = (P2pGroupCreator) this.extra;
          // The flag makes teardown run once. Channel.close exists from API 27, and a
          // RuntimeException from it is swallowed so the creator's thread still quits.
          if (!flag.enabled) {
            flag.enabled = true;
            if (Build.VERSION.SDK_INT >= 27) {
              try {
                channel.close();
              } catch (RuntimeException e) {
              }
            }
            creator.thread.quitSafely();
          }
          break;
        }
    }
  }
}
