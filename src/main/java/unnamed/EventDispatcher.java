package unnamed;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One callback type whose kind picks both the cast of value and the cast of target. A mismatched
 * pair fails with ClassCastException.
 */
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
                // Throws NullPointerException on a null message before any work is done.
                message.getClass();

                final CarLinkSession session = (CarLinkSession) target;
                session.mainHandler.post(new CarLinkSessionTask(session, 0));
                session.postStatus(message);
                return Unit.INSTANCE;
            case 1: {
                List modules = (List) value;
                modules.getClass();

                OutputTarget activity = (OutputTarget) target;
                // Results for an index that is no longer current, or an empty list, are dropped.
                // The grid is revealed only when it was empty before.
                if (activity.index == activity.activity.currentIndex && !modules.isEmpty()) {
                    boolean wasEmpty = activity.activity.appGrid.apps.isEmpty();
                    activity.activity.appGrid.setApps(modules);
                    if (wasEmpty) {
                        activity.activity.showApps(true);
                    }
                }
                return Unit.INSTANCE;
            }

            case 2: {
                QueueItem event = (QueueItem) value;
                event.getClass();
                HicarInputSender context1 = (HicarInputSender) target;
                context1.getClass();

                if (event instanceof AuthChannelOpenEvent) {
                    AuthChannelOpenEvent authEvent = (AuthChannelOpenEvent) event;
                    AuthKey2 authKey23 = new AuthKey2(14, context1, authEvent);
                    BluetoothWriter writer = new BluetoothWriter(
                            context1.adapter,
                            authEvent.authType == AuthType.BLUETOOTH_CONTROL ? "BiggerDroid" : "BiggerDroid Auth",
                            authEvent.uuid,
                            authKey23
                    );
                    // Registered under both the connection id and the key. Closing removes both
                    // entries.
                    context1.connectionsById.put(authEvent.connectionId, writer);
                    context1.connectionsByKey.put(authEvent.key, writer);
                    // start may run only once per writer. The flag is set under the writer's lock,
                    // so a second start throws.
                    synchronized (writer.lock) {
                        if (writer.running) throw new IllegalStateException("start 只能调用一次");
                        writer.running = true;
                    }
                    Thread thread4 = new Thread(new TaskRunnable(new WriterTask(10, writer), 0), "OpenHC-Rfcomm");
                    // A daemon thread, so it does not keep the process alive.
                    thread4.setDaemon(true);
                    thread4.start();
                } else if (event instanceof DataEvent) {
                    BluetoothWriter context5 = (BluetoothWriter) context1.connectionsByKey.get(((DataEvent) event).connectionId);
                    if (context5 != null) {
                        byte[] data = ((DataEvent) event).data;
                        // The copy keeps later changes to the event's array out of the queued
                        // bytes. Data for a closed socket is dropped.
                        byte[] forwardedData = Arrays.copyOf(data, data.length);
                        if (!context5.isSocketClosed())
                            context5.outbox.add(forwardedData);
                    }
                } else if (event instanceof CloseRfcommCommand) {
                    // The same connection id is removed from both maps. A hit in the id map closes
                    // the server, a hit in the key map closes the socket.
                    BluetoothWriter writer = (BluetoothWriter) context1.connectionsById.remove(Integer.valueOf(((CloseRfcommCommand) event).connectionId));
                    if (writer != null) {
                        writer.closeServer();
                    }
                    writer = (BluetoothWriter) context1.connectionsByKey.remove(Integer.valueOf(((CloseRfcommCommand) event).connectionId));
                    if (writer != null) {
                        writer.closeSocket();
                    }
                } else if (event instanceof WifiOpenEvent) {
                    ChannelNegotiation negotiation = new ChannelNegotiation(context1, ((WifiOpenEvent) event).networkId, 1);
                    // Throws NullPointerException when no owner is set.
                    HandlerHolder holder = new HandlerHolder(Objects.requireNonNull(context1.owner),
                            negotiation, new TextBuffer(16));
                    context1.handlers.put(((WifiOpenEvent) event).networkId, holder);
                    holder.handler.post(new P2pStateTask(holder, 5));
                } else if (event instanceof CloseWifiCommand) {
                    HandlerHolder holder = (HandlerHolder) context1.handlers.remove(Integer.valueOf(((CloseWifiCommand) event).networkId));
                    if (holder != null) {
                        holder.handler.post(new P2pStateTask(holder, 4));
                    }
                } else if (event instanceof ForwardedEvent) {
                    context1.sink.forward(event);
                } else if (event instanceof DataItem) {
                    // Plain DataItem outputs are handled elsewhere, so reaching here fails the
                    // check.
                    Log2.failCheck("SocketRunner must handle common outputs");
                    return null;
                } else {
                    Log2.failNoBranch();
                    return null;
                }
                return Unit.INSTANCE;
            }
            case 3: {
                HicarEvent event = (HicarEvent) value;
                event.getClass();
                HicarSession session5 = (HicarSession) target;
                session5.getClass();

                AppCallback appCallback = new AppCallback(4, event, session5);
                session5.handler.post(new ReplayTask1(15, session5, appCallback));
                return Unit.INSTANCE;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                String value1 = (String) value;
                value1.getClass();
                StereoOutputSession.logWarning((StereoOutputSession) target, value1);
                return Unit.INSTANCE;
            }
            case 11:
                String message2 = (String) value;
                message2.getClass();
                ((LogSink) target).getClass();
                LogSink.log(message2);
                return Unit.INSTANCE;
            case 12:
                String message3 = (String) value;
                message3.getClass();
                PlayerHolder context9 = (PlayerHolder) target;
                context9.activity.showStatus(message3);
                return Unit.INSTANCE;
            case 13:
                KeyEvent event2 = (KeyEvent) value;
                event2.getClass();
                VideoOutputController context10 = (VideoOutputController) target;
                context10.onKeyEvent(event2);
                return Unit.INSTANCE;

            case 14: {
                String message4 = (String) value;
                message4.getClass();
                VitureV2Device context11 = (VitureV2Device) target;
                context11.status2(message4);
                return Unit.INSTANCE;
            }
            // Covers every kind not listed, including negatives. Case 15 below still matches by
            // its label.
            default: {
                String message5 = (String) value;
                message5.getClass();
                InputController context12 = (InputController) target;
                context12.dispatch(message5);
                return Unit.INSTANCE;
            }
            case 15: {
                long value1 = ((Number) value).longValue();
                WirelessSession session1 = (WirelessSession) target;
                // The first call sets started, so a repeat call fails the check. An idle session
                // yields an empty list without opening channels.
                if (!session1.started) {
                    session1.started = true;
                    if (!session1.idle) {
                        ActionBatch result = new ActionBatch(2);
                        ArrayList items = result.items;
                        try {
                            Channel primary = session1.openChannel(AuthType.BLUETOOTH_CONTROL, true);
                            Channel secondary = session1.openChannel(AuthType.BLUETOOTH_CONTROL, false);
                            // secondary is read back through primary.peer, so both fields refer to
                            // the same pair.
                            primary.peer = secondary;
                            items.add(new AuthChannelOpenEvent(primary.id, AuthType.BLUETOOTH_CONTROL, Constants2.CONTROL_UUID, secondary.id));
                            session1.primary = primary;
                            session1.secondary = primary.peer;
                        } catch (ProtocolException2 e4) {
                            session1.report(new FailureEvent(session1.config, Logger3.concat("数据格式不对：", e4.getMessage())), value1, result);
                        } catch (Exception e) {
                            String msg = e.getMessage();
                            // The full-width colon prefix is added only when the exception has a
                            // message.
                            String text = msg != null ? "：".concat(msg) : "";
                            session1.report(new RejectEventWithReason(0, Strings.concat(session1.config.name, "：", e.getClass().getSimpleName().concat(text))), value1, result);
                        }
                        return items;
                    }
                    return EmptyList.INSTANCE;
                }
                Log2.failCheck("start 只能调用一次");
                return null;
            }
        }
    }
}
