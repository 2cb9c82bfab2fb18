/*
 * SessionHandler takes one of two shapes, chosen by kind. Kind 0 is built from a USB interface: it
 * collects the interface's interrupt endpoints and keeps the single IN endpoint, if there is
 * exactly one. Kind 1 wraps a WirelessSession, and each on* callback routes its event either to a
 * channel the session owns or to the session's receiver negotiation. The events that come back are
 * gathered in a KeyValueList, any exception becomes an abort, and the result goes through
 * enqueueAndDrain. The ArrayDeque in queue and the closed flag are state shared across calls:
 * drain hands leading non-display items to the EventDispatcher and returns the run of display
 * items that follows.
 */
package unnamed;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The kind-1 methods cast queue to ArrayDeque and session to WirelessSession, so they only work on
 * instances built by the wireless constructor; for kind 0, queue holds a UsbEndpoint or null.
 */
public final class SessionHandler
{
	// 0: USB interface holder, 1: wireless session bridge
	public final int kind;
	/**
	 * These fields hold different types per kind. session is a UsbConnection or a WirelessSession;
	 * iface is a UsbInterface or the start dispatcher; handler is a String or a EventDispatcher.
	 */
	public final Object session;
	public final Object iface;
	public final Object handler;
	/**
	 * For kind 0 this holds the interrupt endpoints. For kind 1 it holds the NetClient that drain
	 * posts deferred work to.
	 */
	public Object endpoints;
	/**
	 * For kind 0, holds the single interrupt IN endpoint, or null. For kind 1, holds the
	 * ArrayDeque of pending output items, which enqueueAndDrain appends to and drain consumes from
	 * the front.
	 */
	public final Object queue;
	/**
	 * Set by close() and by drain. Once true, enqueueAndDrain still queues items but returns an
	 * empty list, and isFinished stays false.
	 */
	public boolean closed;

	public SessionHandler(UsbConnection session, UsbInterface iface, String handler, boolean strict, boolean allowOutputChannel)
	{
		kind = 0;
		// The getClass() calls on iface and handler act as null checks: a null argument throws
		// NullPointerException before any field is assigned.
		iface.getClass();
		handler.getClass();
		int outFound = 0;
		this.session = session;
		this.iface = iface;
		this.handler = handler;
		// In strict mode both feature flags go to ExceptionUtils.require before any endpoint is
		// read.
		if(strict) 
		{
			UsbFeatureFlag[] flags = new UsbFeatureFlag[2];
			flags[0] = UsbFeatureFlag.ANDROID_FEATURE;
			flags[1] = UsbFeatureFlag.HID_OUTPUT;
			ExceptionUtils.require(flags);
		}
		// Endpoint indices run from 0 up to, but not including, getEndpointCount(); an interface
		// with 3 endpoints yields indices 0, 1 and 2.
		var rangeEnd = iface.getEndpointCount();
		SteppedRange range = MathUtils.until(0, rangeEnd);
		var allEndpoints = new ArrayList(CollectionSizes.sizeOrDefault(range, 10));
		Iterator rangeIterator = range.iterator();
		while(((IntProgressionIterator) rangeIterator).hasNext)
		{
			int index = ((IntIterator) rangeIterator).nextInt();
			var endpoint = iface.getEndpoint(index);
			allEndpoints.add(endpoint);
		}
		ArrayList interruptEndpoints = new ArrayList();
		int count = allEndpoints.size();
		int position = 0;
		// Keeps only the interrupt endpoints, in interface order; bulk and control endpoints are
		// dropped here.
		while(position < count)
		{
			Object candidate = allEndpoints.get(position);
			position++;
			// 3 = interrupt transfer type
			if(((UsbEndpoint) candidate).getType() == 3) {
				interruptEndpoints.add(candidate);
			}
		}
		this.endpoints = interruptEndpoints;
		// The only IN endpoint (direction 128), or null when there is none or more than one
		int inCount = interruptEndpoints.size();
		Object outEndpoint = null;
		Object inEndpoint = null;
		int inFound = 0;
		int inIndex = 0;
		// Trace: interrupt endpoints [OUT, IN] skips the OUT, takes the IN, then runs out of items
		// and breaks with the IN kept. For [IN, IN], the second IN falls through to the null
		// assignment below.
		while (true)
		{
			if (inIndex < inCount)
			{
				Object candidate = interruptEndpoints.get(inIndex);
				inIndex++;
				if (((UsbEndpoint) candidate).getDirection() != 128) {
					continue;
				}
				if (inFound == 0)
				{
					inEndpoint = candidate;
					inFound = 1;
					continue;
				}
			}
			else if (inFound != 0)
			{
				break;
			}
			// Reached both when the list runs out without any IN endpoint and when a second IN
			// shows up, so either case leaves null.
			inEndpoint = null;
			break;
		}
		queue = (UsbEndpoint) inEndpoint;
		// The only OUT endpoint (direction 0), or null when there is none or more than one
		ArrayList candidates = (ArrayList) this.endpoints;
		int outCount = candidates.size();
		Object lastOut = null;
		int outIndex = 0;
		// A second OUT endpoint breaks the loop before lastOut is copied, so outEndpoint stays
		// null. Exactly one OUT is copied when the loop reaches the end of the list.
		while (true)
		{
			if (outIndex >= outCount)
			{
				if (outFound != 0) {
					outEndpoint = lastOut;
				}
				break;
			}
			Object candidate = candidates.get(outIndex);
			outIndex++;
			if (((UsbEndpoint) candidate).getDirection() != 0) {
				continue;
			}
			if (outFound != 0) {
				break;
			}
			lastOut = candidate;
			outFound = 1;
		}
		UsbEndpoint outputEndpoint = (UsbEndpoint) outEndpoint;
	}

	public SessionHandler(final WirelessSession session, final EventDispatcher dispatcher) {
		kind = 1;
		// The starter dispatcher is stored in iface. Its descriptor names WirelessSession.start,
		// which takes a long and returns a List.
		EventDispatcher starter = new EventDispatcher(1, session, WirelessSession.class, "start", "start(J)Ljava/util/List;", 15);
		this.session = session;
		this.iface = starter;
		this.handler = dispatcher;
		// Set by the hub to the NetClient that runs this session; drain posts deferred work to it.
		this.endpoints = null;
		// Starts empty. Nothing reaches it except through enqueueAndDrain.
		this.queue = new ArrayDeque();
	}

	/**
	 * The closed check makes close idempotent: clock.invoke runs at most once. If drain has
	 * already set closed, close returns without invoking clock at all.
	 */
	public synchronized void close(CastController clock) {
		if (this.closed) {
			return;
		}
		this.closed = true;
		clock.invoke();
	}

	/**
	 * Works in two phases. First it hands every leading non-display item to the handler, removing
	 * each before handling it, and returns an empty list if the deque empties. Then it collects
	 * the delegates of the WrappedDisplayState run that follows. Example: [A, D1, D2, B] handles
	 * A, returns [D1.delegate, D2.delegate], and leaves B queued.
	 */
	public List drain() {
		final ArrayDeque deque = (ArrayDeque) this.queue;
		while (true) {
			final QueueItem queueItem = (QueueItem) deque.peekFirst();
			if (queueItem == null) {
				return EmptyCollections.EMPTY_LIST;
			}
			if (queueItem instanceof WrappedDisplayState) {
				break;
			}
			deque.removeFirst();
			((EventDispatcher)this.handler).handle(queueItem);
		}
		final ArrayList list = new ArrayList();
		while (true) {
			final Object next = deque.peekFirst();
			WrappedDisplayState item;
			if (next instanceof WrappedDisplayState) {
				item = (WrappedDisplayState) next;
			}
			else {
				item = null;
			}
			if (item == null) {
				if (!deque.isEmpty()) {
					// A non-display item stuck behind display items stops draining. Setting closed
					// makes later enqueueAndDrain calls return empty, and the leftover items stay
					// in the deque. This path needs endpoints to hold the NetClient, otherwise the
					// cast call throws NullPointerException.
					this.closed = true;
					((NetClient) this.endpoints).postLog(new DispatchFunction(17, this));
				}
				return list;
			}
			deque.removeFirst();
			list.add(item.delegate);
		}
	}

	/**
	 * Returns null once the session is closed. Otherwise it gathers up to seven candidate
	 * deadlines, each possibly null, and picks through CollectionUtils2.minOrNull.
	 */
	public Long nextDeadline() {
		final WirelessSession session = (WirelessSession)this.session;
		if (session.closed) {
			return null;
		}
		ControlResult control = session.controlResult;
		Long controlDeadline;
		if (control != null) {
			final Channel channel = session.controlChannel;
			// A null control channel yields a null state, which is not OPEN, so the protocol
			// deadline counts only while the control channel is open.
			if ((channel != null ? channel.state : null) != ChannelState.OPEN) {
				control = null;
			}
			if (control != null) {
				controlDeadline = control.protocol.deadline;
			}
			else {
				controlDeadline = null;
			}
		}
		else {
			controlDeadline = null;
		}
		final Long authChannelDeadline = session.rfcommDeadline;
		final Long authDeadline = session.authDeadline;
		final Long networkDeadline = session.wifiDeadline;
		final Long joinDeadline = session.portDeadline;
		final ReceiverSession receiver = session.negotiation;
		Long nearbyDeadline;
		if (receiver != null && !receiver.closed) {
			ControlResult nearbySession = receiver.nearbySession;
			if (nearbySession != null) {
				final Channel5 nearbyChannel = receiver.nearbyChannel;
				if ((nearbyChannel != null ? nearbyChannel.state : null) != ChannelState2.OPEN) {
					nearbySession = null;
				}
				if (nearbySession != null) {
					nearbyDeadline = nearbySession.protocol.deadline;
				}
				else {
					nearbyDeadline = null;
				}
			}
			else {
				nearbyDeadline = null;
			}
			final MultiWrapper holder = receiver.dmsdpSession;
			Long dmsdpDeadline;
			if (holder != null) {
				final ProtocolClient dmsdpSession = (ProtocolClient) holder.target;
				// The DMSDP deadline counts only for a ProtocolClient that is open, error-free and
				// ENCRYPTED. It prefers keepAlive's deadline, and the assignment inside the
				// condition captures it.
				if (!dmsdpSession.closed && !dmsdpSession.protocolError) {
					if (dmsdpSession.state == SecurityMode.ENCRYPTED) {
						final DeadlineHolder keepAlive = dmsdpSession.keepAlive;
						// Falls back to udpKeepAlive when keepAlive is null or carries no
						// deadline.
						if (keepAlive == null || (dmsdpDeadline = keepAlive.deadline) == null) {
							final TimerInfo udpKeepAlive = dmsdpSession.udpKeepAlive;
							if (udpKeepAlive != null) {
								dmsdpDeadline = udpKeepAlive.deadline;
							}
							else {
								dmsdpDeadline = null;
							}
						}
					}
					else {
						dmsdpDeadline = null;
					}
					if (dmsdpDeadline == null) {
						dmsdpDeadline = null;
					}
				}
				else {
					dmsdpDeadline = null;
				}
			}
			else {
				dmsdpDeadline = null;
			}
			// Merges the nearby and DMSDP deadlines: nearby null with DMSDP 7000 gives 7000, while
			// 7000 and 4000 give 4000.
			if (nearbyDeadline == null) {
				nearbyDeadline = dmsdpDeadline;
			}
			else if (dmsdpDeadline != null) {
				nearbyDeadline = Math.min(nearbyDeadline.longValue(), dmsdpDeadline.longValue());
			}
		}
		else {
			nearbyDeadline = null;
		}
		return (Long)CollectionUtils2.minOrNull(java.util.Arrays.asList(new Long[] { controlDeadline, session.handshakeDeadline, authChannelDeadline, authDeadline, networkDeadline, joinDeadline, nearbyDeadline }));
	}

	public boolean isFinished() {
		final WirelessSession session = (WirelessSession)this.session;
		boolean b = false;
		// True only when the session is closed, nothing is left queued, and this handler was not
		// closed by close() or drain.
		if (session.closed && ((ArrayDeque)this.queue).isEmpty() && !this.closed) {
			b = true;
		}
		return b;
	}

	public List onDataReceived(final long now, final String s, final int channelId) {
		final WirelessSession session = (WirelessSession)this.session;
		final CryptoContext factory = session.factory;
		List result;
		// A closed session produces no new events, but the call still goes through
		// enqueueAndDrain, so previously queued items can still drain.
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			// Events are written into list.items, either through addFilter or directly;
			// session.abort writes into the same list, so abort output is returned too.
			final KeyValueList list = new KeyValueList(2);
			final ArrayList items = list.items;
			try {
				if (false) {
					throw (FrameException) null;
				}
				// Channel ids not in channelMap belong to the receiver negotiation and are passed
				// to it unchanged.
				final Channel channel = (Channel) session.channelMap.get(channelId);
				if (channel == null) {
					final ReceiverSession receiver = session.negotiation;
					if (receiver != null) {
						// Each receiver event is translated in order. The loop stops as soon as
						// the session closes, for example after an Ended triggers abort, and any
						// later events are dropped.
						for (final Event event : (List<Event>) receiver.onConnectionAccepted(now, s, channelId)) {
							if (session.closed) {
								break;
							}
							// A DataEvent2 carries a port that handleWifiPort acts on; the event
							// itself is not forwarded.
							if (event instanceof DataEvent2) {
								session.handleWifiPort(((DataEvent2)event).port, now, list);
							}
							else if (event instanceof NearbyConnectedEvent) {
								// NearbyConnectedEvent marks WiFi as connected and clears the join deadline,
								// so the phone-join timeout can no longer fire. From then on, loss
								// of the control channel is tolerated.
								session.wifiConnected = true;
								session.portDeadline = null;
								list.addFilter(event);
							}
							else if (event instanceof Ended) {
								// An Ended from the receiver aborts the session with ErrorMessage
								// kind 2 and the receiver's reason.
								session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
							}
							else {
								list.addFilter(event);
							}
						}
					}
				}
				else if (!channel.listening && channel.state == ChannelState.OPENING) {
					// Only a non-listening channel that is still OPENING moves to OPEN; a repeated
					// or listening-side event changes nothing.
					channel.state = ChannelState.OPEN;
					if (channel != session.controlChannel) {
						// When the auth Wi-Fi channel comes up, the Bluetooth auth and listen
						// channels are closed, and the auth-channel deadline gives way to a 120000
						// ms auth deadline, for example 121000 when now is 1000.
						if (channel == session.authWifiChannel) {
							WirelessSession.closeChannel(session.authChannel, list);
							WirelessSession.closeChannel(session.listenChannel, list);
							session.rfcommDeadline = null;
							session.authDeadline = 120000L + now;
							session.auth = factory.createSession(session.pairingCode);
						}
					}
					else {
						// When the control channel opens, ReadyEvent2 is emitted first, then a
						// connector is created and the output of start(now) is fed through
						// handleMessages.
						items.add(new ReadyEvent2());
						final ControlResult control = session.controlResult = factory.createConnector();
						session.stage = ProgressStage.BLUETOOTH;
						session.handleMessages(ControlResult.of(control.protocol.start(now)), now, list);
					}
				}
			}
			catch (FrameException t) {
				// A FrameException becomes a FailureEvent under the current stage. Setting stage
				// before protocol calls is what makes this label name the step that failed.
				session.abort(new FailureEvent(session.stage, ExceptionText.concatMessage("数据格式不对：", t.getMessage())), now, list);
			}
			catch (Exception t) {
				// Any other exception becomes ErrorMessage kind 0, with text built from the stage
				// label, a full-width colon, the exception's simple name and, when present, its
				// message.
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = items;
		}
		// Every callback ends here, so new events queue behind any pending items and come back
		// only through drain.
		return this.enqueueAndDrain(result);
	}

	public List onStateChanged(final long now, final int channelId) {
		final WirelessSession session = (WirelessSession)this.session;
		List result;
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			final KeyValueList list = new KeyValueList(2);
			try {
				if (false) {
					throw (FrameException) null;
				}
				final Channel value = (Channel) session.channelMap.get(channelId);
				if (value == null) {
					final ReceiverSession receiver = session.negotiation;
					if (receiver != null) {
						for (final Event event : (List<Event>) receiver.onChannelClosed(now, channelId)) {
							if (session.closed) {
								break;
							}
							if (event instanceof DataEvent2) {
								session.handleWifiPort(((DataEvent2)event).port, now, list);
							}
							else if (event instanceof NearbyConnectedEvent) {
								session.wifiConnected = true;
								session.portDeadline = null;
								list.addFilter(event);
							}
							else if (event instanceof Ended) {
								session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
							}
							else {
								list.addFilter(event);
							}
						}
					}
				}
				else if (!value.listening && value.state == ChannelState.OPEN) {
					// Only an OPEN, non-listening channel reacts to the state change; a channel
					// still OPENING or already closed is ignored.
					final Channel controlChannel = session.controlChannel;
					final ConnectionKind sessionKind = ConnectionKind.SESSION;
					if (value != controlChannel) {
						// If the auth Wi-Fi channel closes after authentication, the session
						// continues with a diagnostic. Before authentication, the auth frames are
						// flushed through handleEvents under stage AUTH.
						if (value == session.authWifiChannel) {
							WirelessSession.closeChannel(value, list);
							if (session.authenticated) {
								list.addFilter(new Diagnostic(sessionKind, "认证子通道被手机关闭（认证已完成）"));
							}
							else {
								session.stage = ProgressStage.AUTH;
								final DelegatingCipher auth = session.auth;
								// A missing auth object throws IllegalStateException, which the
								// generic catch turns into an ErrorMessage abort.
								if (auth == null) {
									throw new IllegalStateException("Required value was null.".toString());
								}
								session.handleEvents(auth.listFrames(), now, list);
							}
						}
						else if (value == session.wifiChannel) {
							// Losing the Wi-Fi channel always aborts under WIFI_NETWORK.
							WirelessSession.closeChannel(value, list);
							session.abort(new FailureEvent(ProgressStage.WIFI_NETWORK, "车机的 WiFi 网络没了"), now, list);
						}
					}
					else {
						WirelessSession.closeChannel(value, list);
						// Losing the control channel is tolerated only once wifiConnected is set;
						// before that it aborts under BLUETOOTH.
						if (session.wifiConnected) {
							list.addFilter(new Diagnostic(sessionKind, "蓝牙控制通道被手机关闭（WiFi 已接上，会话继续）"));
						}
						else {
							session.abort(new FailureEvent(ProgressStage.BLUETOOTH, "WiFi 数据通道接上之前手机关闭了蓝牙控制通道"), now, list);
						}
					}
				}
			}
			catch (FrameException t) {
				session.abort(new FailureEvent(session.stage, ExceptionText.concatMessage("数据格式不对：", t.getMessage())), now, list);
			}
			catch (Exception t) {
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = list.items;
		}
		return this.enqueueAndDrain(result);
	}

	public List onWrite(final long now, final int channelId, final byte[] data, final int length) {
		final WirelessSession session = (WirelessSession)this.session;
		session.getClass();
		List result;
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			final KeyValueList list = new KeyValueList(2);
			try {
				// Data for an unknown channel id goes to receiver.onDataReceived; data on a known
				// channel is decoded by that channel's protocol.
				final Channel value = (Channel) session.channelMap.get(channelId);
				if (value == null) {
					final ReceiverSession receiver = session.negotiation;
					if (receiver != null) {
						for (final Event event : (List<Event>) receiver.onDataReceived(now, channelId, data, length)) {
							if (session.closed) {
								break;
							}
							if (event instanceof DataEvent2) {
								session.handleWifiPort(((DataEvent2)event).port, now, list);
							}
							else if (event instanceof NearbyConnectedEvent) {
								session.wifiConnected = true;
								session.portDeadline = null;
								list.addFilter(event);
							}
							else if (event instanceof Ended) {
								session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
							}
							else {
								list.addFilter(event);
							}
						}
					}
				}
				else if (!value.listening && value.state == ChannelState.OPEN) {
					if (value != session.controlChannel) {
						if (value == session.authWifiChannel) {
							final DelegatingCipher auth = session.auth;
							if (auth == null) {
								throw new IllegalStateException("Required value was null.".toString());
							}
							// Stage is set before decodeFrames so that a FrameException thrown
							// while decoding is reported under AUTH.
							session.stage = ProgressStage.AUTH;
							session.handleEvents(auth.decodeFrames(length, data), now, list);
						}
					}
					else {
						// Control-channel bytes go to the control protocol's receive method under
						// stage BLUETOOTH; a missing controlResult throws into the generic catch.
						final ControlResult control = session.controlResult;
						if (control == null) {
							throw new IllegalStateException("Required value was null.".toString());
						}
						session.stage = ProgressStage.BLUETOOTH;
						session.handleMessages(ControlResult.of(control.protocol.receive(length, data)), now, list);
					}
				}
			}
			catch (FrameException t) {
				session.abort(new FailureEvent(session.stage, ExceptionText.concatMessage("数据格式不对：", t.getMessage())), now, list);
			}
			catch (Exception t) {
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = list.items;
		}
		return this.enqueueAndDrain(result);
	}

	public List onSendData(final long now, final int channelId, final byte[] data, final int length) {
		final WirelessSession session = (WirelessSession)this.session;
		session.getClass();
		List result;
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			final KeyValueList list = new KeyValueList(2);
			try {
				if (false) {
					throw (FrameException) null;
				}
				// Unlike the other callbacks, this one skips channelMap and always forwards to
				// receiver.onDmsdpDataReceived.
				final ReceiverSession receiver = session.negotiation;
				if (receiver != null) {
					for (final Event event : (List<Event>) receiver.onDmsdpDataReceived(now, channelId, data, length)) {
						if (session.closed) {
							break;
						}
						if (event instanceof DataEvent2) {
							session.handleWifiPort(((DataEvent2)event).port, now, list);
						}
						else if (event instanceof NearbyConnectedEvent) {
							session.wifiConnected = true;
							session.portDeadline = null;
							list.addFilter(event);
						}
						else if (event instanceof Ended) {
							session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
						}
						else {
							list.addFilter(event);
						}
					}
				}
			}
			catch (FrameException t) {
				session.abort(new FailureEvent(session.stage, ExceptionText.concatMessage("数据格式不对：", t.getMessage())), now, list);
			}
			catch (Exception t) {
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = list.items;
		}
		return this.enqueueAndDrain(result);
	}

	public List onError(final long now, final String s, final int channelId) {
		s.getClass();
		final WirelessSession session = (WirelessSession)this.session;
		session.getClass();
		List result;
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			final KeyValueList list = new KeyValueList(2);
			try {
				if (false) {
					throw (FrameException) null;
				}
				final Channel value = (Channel) session.channelMap.get(channelId);
				// Errors on unknown channel ids go to receiver.onSocketError along with the
				// message s.
				if (value == null) {
					final ReceiverSession receiver = session.negotiation;
					if (receiver != null) {
						for (final Event event : (List<Event>) receiver.onSocketError(now, s, channelId)) {
							if (session.closed) {
								break;
							}
							if (event instanceof DataEvent2) {
								session.handleWifiPort(((DataEvent2)event).port, now, list);
							}
							else if (event instanceof NearbyConnectedEvent) {
								session.wifiConnected = true;
								session.portDeadline = null;
								list.addFilter(event);
							}
							else if (event instanceof Ended) {
								session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
							}
							else {
								list.addFilter(event);
							}
						}
					}
				}
				else {
					final AuthType authType = value.type;
					final String channelLabel = authType.label;
					final ChannelState state = value.state;
					// An error on a channel that is already CLOSED is ignored.
					if (state != ChannelState.CLOSED) {
						// Aborts unless the channel has already done its job: the control channel
						// after wifiConnected, or the auth Wi-Fi channel after authentication. In
						// those two cases the channel is closed and only a diagnostic is emitted.
						if ((value != session.controlChannel || !session.wifiConnected) && (value != session.authWifiChannel || !session.authenticated)) {
							if (value == session.wifiChannel) {
								String s2;
								// The Wi-Fi message depends on whether the network was still
								// OPENING or had already opened.
								if (state == ChannelState.OPENING) {
									s2 = "建网失败";
								}
								else {
									s2 = "网络出错";
								}
								session.abort(new FailureEvent(ProgressStage.WIFI_NETWORK, s2 + "：" + s), now, list);
							}
							else if (authType == AuthType.BLUETOOTH_AUTH) {
								// Channels of type BLUETOOTH_AUTH fail under AUTH; every other
								// non-Wi-Fi channel fails under BLUETOOTH.
								session.abort(new FailureEvent(ProgressStage.AUTH, channelLabel + "出错：" + s), now, list);
							}
							else {
								session.abort(new FailureEvent(ProgressStage.BLUETOOTH, channelLabel + "出错：" + s), now, list);
							}
						}
						else {
							WirelessSession.closeChannel(value, list);
							final ConnectionKind sessionKind = ConnectionKind.SESSION;
							list.addFilter(new Diagnostic(sessionKind, channelLabel + "出错，已经用不到了，会话继续（" + s + "）"));
						}
					}
				}
			}
			catch (FrameException t) {
				session.abort(new FailureEvent(session.stage, ExceptionText.concatMessage("数据格式不对：", t.getMessage())), now, list);
			}
			catch (Exception t) {
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = list.items;
		}
		return this.enqueueAndDrain(result);
	}

	public List onOpen(final long now, final int channelId, final int remoteId) {
		final WirelessSession session = (WirelessSession)this.session;
		final String pairingCode = session.pairingCode;
		List result;
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			final KeyValueList list = new KeyValueList(2);
			final ArrayList items = list.items;
			try {
				if (false) {
					throw (FrameException) null;
				}
				final Channel value = (Channel) session.channelMap.get(channelId);
				if (value == null) {
					final ReceiverSession receiver = session.negotiation;
					if (receiver != null) {
						for (final Event event : (List<Event>) receiver.onChannelOpened(now, channelId, remoteId)) {
							if (session.closed) {
								break;
							}
							if (event instanceof DataEvent2) {
								session.handleWifiPort(((DataEvent2)event).port, now, list);
							}
							else if (event instanceof NearbyConnectedEvent) {
								session.wifiConnected = true;
								session.portDeadline = null;
								list.addFilter(event);
							}
							else if (event instanceof Ended) {
								session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
							}
							else {
								list.addFilter(event);
							}
						}
					}
				}
				else if (value.listening && value.state == ChannelState.OPENING) {
					// Only a listening channel still OPENING accepts the connection: it becomes
					// OPEN and records the peer's remoteId.
					value.state = ChannelState.OPEN;
					value.remoteId = remoteId;
					if (value != session.listenChannel) {
						if (value == session.authChannel) {
							// The auth channel hands remoteId to handleRfcommPort.
							session.handleRfcommPort(remoteId, now, list);
						}
					}
					else {
						// When the listen channel opens, a ChannelAddress is emitted with the
						// connect URL built from the pairing code and the code itself.
						items.add(new ChannelAddress(session.config.buildConnectUrl(pairingCode), pairingCode));
					}
				}
			}
			catch (FrameException t) {
				session.abort(new FailureEvent(session.stage, ExceptionText.concatMessage("数据格式不对：", t.getMessage())), now, list);
			}
			catch (Exception t) {
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = items;
		}
		return this.enqueueAndDrain(result);
	}

	/**
	 * An outgoing TCP connection came up; only the receiver session opens those, so the event goes
	 * straight to it with the local port.
	 */
	public List onConnected(final long now, final int channelId, final int localPort) {
		final WirelessSession session = (WirelessSession)this.session;
		List result;
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			final KeyValueList list = new KeyValueList(2);
			try {
				final ReceiverSession receiver = session.negotiation;
				if (receiver != null) {
					for (final Event event : (List<Event>) receiver.onConnectionEstablished(now, channelId, localPort)) {
						if (session.closed) {
							break;
						}
						if (event instanceof DataEvent2) {
							session.handleWifiPort(((DataEvent2)event).port, now, list);
						}
						else if (event instanceof NearbyConnectedEvent) {
							session.wifiConnected = true;
							session.portDeadline = null;
							list.addFilter(event);
						}
						else if (event instanceof Ended) {
							session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
						}
						else {
							list.addFilter(event);
						}
					}
				}
			}
			catch (Exception t) {
				// There is no separate FrameException branch here; whatever the receiver throws is
				// reported as ErrorMessage kind 0.
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = list.items;
		}
		return this.enqueueAndDrain(result);
	}

	/** The Wi-Fi Direct group of network channel channelId is up with hotspot. */
	public List onNetworkReady(final long now, final int channelId, final HotspotInfo hotspot) {
		final WirelessSession session = (WirelessSession)this.session;
		if (session.closed) {
			return this.enqueueAndDrain(EmptyCollections.EMPTY_LIST);
		}
		final KeyValueList list = new KeyValueList(2);
		try {
			// The session handles the hotspot for channelId itself, writing its events into list.
			session.onNetworkReady(channelId, hotspot, now, list);
		}
		catch (Exception t) {
			session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
		}
		return this.enqueueAndDrain(list.items);
	}

	/** The car side stops the session; the stop runs like any other end, closing every link. */
	public List onStop(final long now) {
		final WirelessSession session = (WirelessSession)this.session;
		if (session.closed) {
			return this.enqueueAndDrain(EmptyCollections.EMPTY_LIST);
		}
		final KeyValueList list = new KeyValueList(2);
		// No try block: StopSignal goes straight into abort, and the resulting events are returned
		// like any other end.
		session.abort(StopSignal.INSTANCE, now, list);
		return this.enqueueAndDrain(list.items);
	}

	public List onTimeoutCheck(final long now) {
		final WirelessSession session = (WirelessSession)this.session;
		List result;
		if (session.closed) {
			result = EmptyCollections.EMPTY_LIST;
		}
		else {
			final KeyValueList list = new KeyValueList(2);
			try {
				if (false) {
					throw (FrameException) null;
				}
				// The control protocol's expiry check runs first, and only while the control
				// channel is OPEN.
				final ControlResult control = session.controlResult;
				if (control != null) {
					final Channel controlChannel = session.controlChannel;
					if ((controlChannel != null ? controlChannel.state : null) == ChannelState.OPEN) {
						session.stage = ProgressStage.BLUETOOTH;
						session.handleMessages(ControlResult.of(control.protocol.checkExpiry(now)), now, list);
					}
				}
				// Each deadline is checked independently in this order, so several expired
				// deadlines can each call abort in a single pass.
				if (session.isExpired(session.handshakeDeadline, now)) {
					session.abort(new ErrorMessage(1, "手机一直没回应"), now, list);
				}
				final boolean authChannelExpired = session.isExpired(session.rfcommDeadline, now);
				final ProgressStage auth = ProgressStage.AUTH;
				if (authChannelExpired) {
					String s;
					// The failure message chosen depends on whether authChannel was ever set.
					if (session.authChannel == null) {
						s = "车机 9000 毫秒内没连上手机的认证子通道";
					}
					else {
						s = "手机 5000 毫秒内没连上认证子通道";
					}
					// The auth channel is closed before aborting, so its closing output precedes
					// the failure.
					WirelessSession.closeChannel(session.authChannel, list);
					session.abort(new FailureEvent(auth, s), now, list);
				}
				if (session.isExpired(session.authDeadline, now)) {
					session.abort(new FailureEvent(auth, "认证超时"), now, list);
				}
				if (session.isExpired(session.wifiDeadline, now)) {
					session.abort(new FailureEvent(ProgressStage.WIFI_NETWORK, "建网超时"), now, list);
				}
				if (session.isExpired(session.portDeadline, now)) {
					session.abort(new FailureEvent(ProgressStage.PHONE_JOIN, "手机没在时限内连上车机 WiFi 上的端口"), now, list);
				}
				// The receiver heartbeat runs only if none of the checks above closed the session.
				if (!session.closed) {
					final ReceiverSession receiver = session.negotiation;
					if (receiver != null) {
						for (final Event event : (List<Event>) receiver.onHeartbeat(now)) {
							if (session.closed) {
								break;
							}
							if (event instanceof DataEvent2) {
								session.handleWifiPort(((DataEvent2)event).port, now, list);
							}
							else if (event instanceof NearbyConnectedEvent) {
								session.wifiConnected = true;
								session.portDeadline = null;
								list.addFilter(event);
							}
							else if (event instanceof Ended) {
								session.abort(new ErrorMessage(2, ((Ended)event).reason), now, list);
							}
							else {
								list.addFilter(event);
							}
						}
					}
				}
			}
			catch (FrameException t) {
				session.abort(new FailureEvent(session.stage, ExceptionText.concatMessage("数据格式不对：", t.getMessage())), now, list);
			}
			catch (Exception t) {
				session.abort(new ErrorMessage(0, StringFormat.join(session.stage.label, "：", t.getClass().getSimpleName().concat((t.getMessage() != null) ? ("：" + t.getMessage()) : ""))), now, list);
			}
			result = list.items;
		}
		return this.enqueueAndDrain(result);
	}

	/**
	 * Items are appended before closed is checked, so events produced after closing are kept in
	 * the queue rather than dropped.
	 */
	public List enqueueAndDrain(final List list) {
		((ArrayDeque)this.queue).addAll(list);
		if (this.closed) {
			return EmptyCollections.EMPTY_LIST;
		}
		return this.drain();
	}

	@Override
	public String toString() {
		switch (kind) {
			case 1:
				// For kind 1, shows the wrapped session and how many items are still queued; kind
				// 0 falls back to Object.toString.
				return "WirelessRunnerBridge(" + this.session + ", 待交出 " + ((ArrayDeque)this.queue).size() + ")";
			default:
				return super.toString();
		}
	}
}
