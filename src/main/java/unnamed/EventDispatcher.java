/*
 * Routes one callback value to a handler chosen by the kind fixed at construction. Each branch
 * casts value and target to the types that kind expects, and most return UnitValue.INSTANCE. Kind
 * 2 drives a connection state: it opens, feeds and closes RFCOMM connections kept in two maps
 * keyed by channel id, and it starts or stops group creators keyed by network id. Kind 15 starts a
 * wireless session once and returns the events it produced. Kinds 4 to 10 share one error path,
 * and any unlisted kind takes the default branch.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class EventDispatcher extends BaseDispatcher implements ContinuationCallback {
    public final int kind;

    public EventDispatcher(int expectedSize, Object target, Class cls, String name, String desc, int kind) {
        super(expectedSize, target, cls, name, desc);
        this.kind = kind;
    }

    @Override
    public final Object handle(Object value) {
        switch (kind) {
            case 0:
                String message = (String) value;
                // getClass on the cast value throws NullPointerException for a null value, so it
                // acts as a null check before use. The other branches do the same.
                message.getClass();

                final CarlinkBleService session = (CarlinkBleService) target;
                session.mainHandler.post(new BleAdvertiseTask(session, 0));
                session.postStatus(message);
                return UnitValue.INSTANCE;
            case 1: {
                List modules = (List) value;
                modules.getClass();

                OutputTarget activity = (OutputTarget) target;
                // Results from an older session generation, or an empty list, are dropped so stale
                // data cannot replace the current apps.
                if (activity.outputId == activity.activity.sessionGeneration && !modules.isEmpty()) {
                    // Read before setApps so the apps view is made visible only on the change from
                    // no apps to some.
                    boolean wasEmpty = activity.activity.carlinkApps.apps.isEmpty();
                    activity.activity.carlinkApps.setApps(modules);
                    if (wasEmpty) {
                        activity.activity.setCarlinkAppsVisible(true);
                    }
                }
                return UnitValue.INSTANCE;
            }

            case 2: {
                QueueItem event = (QueueItem) value;
                event.getClass();
                ConnectionState context1 = (ConnectionState) target;
                context1.getClass();

                if (event instanceof AuthChannelOpenEvent) {
                    AuthChannelOpenEvent authEvent = (AuthChannelOpenEvent) event;
                    // The service name depends on whether the channel is the control channel. A
                    // CryptoContext bound to this state and event is handed to the connection.
                    RfcommConnection writer = new RfcommConnection(
                            context1.adapter,
                            authEvent.authType == AuthType.BLUETOOTH_CONTROL ? "BiggerDroid" : "BiggerDroid Auth",
                            authEvent.uuid,
                            new CryptoContext(14, context1, authEvent)
                    );
                    // Registered under both the listen channel and the link channel. Closing
                    // removes both entries.
                    context1.serverConnections.put(authEvent.listenChannel, writer);
                    context1.clientConnections.put(authEvent.connectionChannel, writer);
                    // The running flag is flipped under the connection's lock. A second start on
                    // the same connection therefore throws IllegalStateException instead of
                    // starting another thread.
                    synchronized (writer.lock) {
                        if (writer.running) throw new IllegalStateException("start 只能调用一次");
                        writer.running = true;
                    }
                    // The worker is a daemon thread named with the connection's prefix, so it does
                    // not keep the process alive.
                    Thread thread4 = new Thread(new ClockRunnable(new IndexedFunction(10, writer), 0), writer.threadNamePrefix);
                    thread4.setDaemon(true);
                    thread4.start();
                } else if (event instanceof DataEvent) {
                    RfcommConnection context5 = context1.clientConnections.get(((DataEvent) event).connectionId);
                    if (context5 != null) {
                        byte[] data = ((DataEvent) event).data;
                        // The payload is copied before queueing, so later changes to the event's
                        // array do not reach the outbox. Data for an unknown id or a closed socket
                        // is dropped.
                        byte[] forwardedData = Arrays.copyOf(data, data.length);
                        if (!context5.isSocketClosed())
                            context5.outbox.add(forwardedData);
                    }
                } else if (event instanceof CloseRfcommCommand) {
                    // The same connection id is removed from both maps. A hit in the listener map
                    // closes the server, a hit in the link map closes the socket.
                    RfcommConnection writer = context1.serverConnections.remove(Integer.valueOf(((CloseRfcommCommand) event).connectionId));
                    if (writer != null) {
                        writer.closeServer();
                    }
                    writer = context1.clientConnections.remove(Integer.valueOf(((CloseRfcommCommand) event).connectionId));
                    if (writer != null) {
                        writer.closeSocket();
                    }
                } else if (event instanceof WifiOpenEvent) {
                    // Each open event gets its own negotiation and creator, stored by network id
                    // so a later CloseWifiCommand can find it. Setup continues on the creator's
                    // handler through state task 5.
                    ChannelNegotiation negotiation = new ChannelNegotiation(context1, ((WifiOpenEvent) event).networkId, 1);
                    P2pGroupCreator holder = new P2pGroupCreator(Objects.requireNonNull(context1.activity),
                            negotiation, new ResultConverter(16));
                    context1.groupCreators.put(((WifiOpenEvent) event).networkId, holder);
                    holder.handler.post(new P2pStateTask(holder, 5));
                } else if (event instanceof CloseWifiCommand) {
                    // A close for an unknown network id is ignored. Otherwise state task 4 is
                    // posted on that creator's handler.
                    P2pGroupCreator holder = context1.groupCreators.remove(Integer.valueOf(((CloseWifiCommand) event).networkId));
                    if (holder != null) {
                        holder.handler.post(new P2pStateTask(holder, 4));
                    }
                } else if (event instanceof ForwardedEvent) {
                    // Tested after the specific event types, so an event matching an earlier check
                    // takes that branch instead of being forwarded.
                    context1.forward(event);
                } else if (event instanceof WrappedDisplayState) {
                    // Network actions are returned by drain to the network runner, so reaching
                    // here fails the check.
                    Log2.failCheck("SocketRunner must handle common outputs");
                    return null;
                } else {
                    // Any other event type fails the branch check and returns null instead of the
                    // unit value.
                    Log2.failNoBranch();
                    return null;
                }
                return UnitValue.INSTANCE;
            }
            case 3: {
                HicarEvent event = (HicarEvent) value;
                event.getClass();
                HicarPlayer session5 = (HicarPlayer) target;
                session5.getClass();

                // The callback is not run here. It is wrapped and posted to the player's handler.
                AppCallback appCallback = new AppCallback(4, event, session5);
                session5.handler.post(new DispatchTask3(15, session5, appCallback));
                return UnitValue.INSTANCE;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            // Kinds 4 through 10 all pass the string and the target to
            // StereoOutputSession.notifyError.
            case 10: {
                String value1 = (String) value;
                value1.getClass();
                StereoOutputSession.notifyError((StereoOutputSession) target, value1);
                return UnitValue.INSTANCE;
            }
            case 11:
                String message2 = (String) value;
                message2.getClass();
                ((DebugNotifier) target).getClass();
                DebugNotifier.log(message2);
                return UnitValue.INSTANCE;
            case 12:
                String message3 = (String) value;
                message3.getClass();
                ((FailureListener) target).failed(message3);
                return UnitValue.INSTANCE;
            case 13:
                KeyEvent event2 = (KeyEvent) value;
                event2.getClass();
                VideoOutputController context10 = (VideoOutputController) target;
                context10.onVolumeKey(event2);
                return UnitValue.INSTANCE;

            case 14: {
                String message4 = (String) value;
                message4.getClass();
                VitureV2Device context11 = (VitureV2Device) target;
                context11.status(message4);
                return UnitValue.INSTANCE;
            }
            // default sits before case 15 but only takes kinds that no case label matches, such as
            // negative kinds or kinds above 15.
            default: {
                String message5 = (String) value;
                message5.getClass();
                InputController context12 = (InputController) target;
                context12.dispatch(message5);
                return UnitValue.INSTANCE;
            }
            case 15: {
                // The value is a number widened to long and passed to abort as context when
                // startup fails.
                long value1 = ((Number) value).longValue();
                WirelessSession session1 = (WirelessSession) target;
                // started guards a one-time start. A second call fails the check and returns null.
                if (!session1.started) {
                    session1.started = true;
                    // An idle session is marked started and returns an empty collection without
                    // opening channels.
                    if (!session1.idle) {
                        KeyValueList result = new KeyValueList(2);
                        ArrayList items = result.items;
                        try {
                            Channel primary = session1.newChannel(AuthType.BLUETOOTH_CONTROL, true);
                            Channel secondary = session1.newChannel(AuthType.BLUETOOTH_CONTROL, false);
                            // The listening channel is linked to its partner before the open event
                            // is queued. The event carries both channel ids and a fixed service
                            // uuid.
                            primary.partner = secondary;
                            items.add(new AuthChannelOpenEvent(primary.id, AuthType.BLUETOOTH_CONTROL, ControlChannelSession.secondaryServiceUuid, secondary.id));
                            // Session fields are set only after the event is added, so an
                            // exception from newChannel leaves them unchanged.
                            session1.listenChannel = primary;
                            session1.controlChannel = primary.partner;
                        } catch (ProtocolException2 e4) {
                            // Protocol errors abort with a format failure. Other exceptions abort
                            // with the stage label, the exception class name and the message when
                            // present. Either way the items list is still returned.
                            session1.abort(new FailureEvent(session1.stage, "数据格式不对：" + e4.getMessage()), value1, result);
                        } catch (Exception e) {
                            String msg = e.getMessage();
                            String text = msg != null ? "：".concat(msg) : "";
                            session1.abort(new ErrorMessage(0, Strings.concat(session1.stage.label, "：", e.getClass().getSimpleName().concat(text))), value1, result);
                        }
                        return items;
                    }
                    return EmptyCollections.INSTANCE;
                }
                Log2.failCheck("start 只能调用一次");
                return null;
            }
        }
    }
}
