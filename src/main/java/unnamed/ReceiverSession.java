/*
 * Drives one receiver-side connection with a phone as an event-driven state machine. Each public
 * on... method takes one network event (an accepted or established connection, received bytes, a
 * socket error, a close, or a timer tick) and returns a list of commands for the caller to carry
 * out, such as writes, closes, listens and connects, plus events for the player. Channels are
 * created through newChannel, found by id in channels, and matched by identity against the role
 * fields to decide which protocol engine gets the bytes. The stages run in order: the nearby
 * control link grants socket requests, the auth link yields a key, the device session link starts
 * dmsdpSession, and dmsdpSession announces the projection port that starts hiSightSession with its
 * video and remote-control links. Engine output comes back as item lists that the
 * handle...Messages methods turn into commands; shutdown ends everything once, and after that
 * every event method returns an empty list.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Collections;
import java.util.List;

public final class ReceiverSession {
    public final ReceiverConfig config;
    public final ResultListener platform;
    public final CryptoContext cryptoFactory;
    public final AuthParams sessionParams;
    public final IdAllocator idAllocator;
    /**
     * Every channel this session has created, keyed by the id from idAllocator. Entries are never
     * removed here, so events for closed channels still find their channel and are then dropped
     * because its state is CLOSED.
     */
    public final HashMap channels; // Map<Int, Channel>
    /**
     * Set once, by shutdown. Every public event method checks it first and returns an empty list,
     * and each message loop stops mid-list when a handler sets it.
     */
    public boolean closed;
    /**
     * The layer that the current work belongs to. It is set before each engine call so the catch
     * blocks in the event methods can label a failure with the right layer.
     */
    public ConnectionKind currentSource;
    /**
     * Starts from sessionParams and is replaced by the tag of a successful auth. It is passed on
     * to createDmsdpSession.
     */
    public String sessionKey;
    public ControlResult nearbySession;
    public DelegatingCipher authSession;
    public MultiWrapper dmsdpSession;
    public MultiWrapper hiSightSession;
    /**
     * Auth-service (19) socket requests that arrived before the auth listener was open.
     * onChannelOpened answers them with the listener's port.
     */
    public final ArrayList pendingAuthRequests;
    /**
     * Device session requests waiting either for auth success or for the device session listener
     * to open. While this list is non-empty, at least one request still has no port reply.
     */
    public final ArrayList pendingSessionRequests;
    /**
     * Peer address of the device session connection, recorded when the projection port is
     * announced. The video and remote-control connects go to this address.
     */
    public String phoneIp;
    /**
     * Set when the auth handshake is answered or when a key came with sessionParams. While it is
     * set, device session requests queue instead of being refused.
     */
    public boolean authStarted;
    public boolean authenticated;
    /**
     * Key from auth or from sessionParams. It is needed to open the device session and later to
     * build hiSightSession, after which this field is cleared.
     */
    public byte[] storedAuthKey;
    /**
     * Random even port picked by openAudioChannel; reset to 0 by closeAudioChannels.
     */
    public int audioPort;
    public int hiSightPort;
    /**
     * True once hiSight has been torn down or has failed. Shutdown then skips a second teardown,
     * and a closed control-data link no longer counts as projection still running.
     */
    public boolean hiSightClosed;
    /**
     * Set by the engine's STREAMING signal. Together with an OPEN video channel, it lets the
     * session survive the loss of the hiSight control connection.
     */
    public boolean streaming;
    /**
     * Remote-control port requested before the video connection was open; 0 means none is waiting.
     */
    public int pendingRemoteControlPort;
    public StreamConfig streamConfig;
    public long frameCount;
    public final ArrayList pendingFrames;
    public final DispatchTask2 frameListener;
    /**
     * Listener whose bound port goes straight to the player as DataEvent2.
     */
    public Channel5 mainChannel;
    public Channel5 nearbyChannel;
    /**
     * Auth listener; authTcpChannel below is its accepted connection, where the auth engine runs.
     */
    public Channel5 authRequestChannel;
    public Channel5 authTcpChannel;
    /**
     * Device session listener; deviceSessionChannel below is its accepted connection, where
     * dmsdpSession is created.
     */
    public Channel5 deviceSessionListener;
    public Channel5 deviceSessionChannel;
    /**
     * dmsdp control listener, created on OPEN_CONTROL; controlDataChannel is its accepted
     * connection, and that connection's peer address is reused for keepalive and car data.
     */
    public Channel5 controlChannel;
    public Channel5 controlDataChannel;
    public Channel5 carDataChannel;
    /**
     * Frame cipher for the car data connection, built from the auth key only when
     * config.hiCarDataEnabled. Its presence also gates the JSON inspection in handleDmsdpMessages.
     */
    public CryptoContext secureCipher;
    /**
     * Chosen by the latest AudioRequest: true binds a UDP socket for audio, false opens a TCP
     * listener pair.
     */
    public boolean audioUdp;
    /**
     * Whether the current UDP audio endpoint has already opened its stream with its first
     * datagram.
     */
    public boolean audioUdpSent;
    public Channel5 keepaliveChannel;
    public Channel5 hiSightControlChannel;
    public Channel5 videoChannel;
    public Channel5 remoteControlChannel;
    public Channel5 audioChannel;
    public Channel5 micChannel;
    /**
     * Audio endpoints tried since the last AudioRequest, checked against the retry limit in
     * handleAudioError.
     */
    public int connectAttempts;
    public boolean ready;

    public ReceiverSession(ReceiverConfig config, ResultListener platform, CryptoContext cryptoFactory,
            AuthParams sessionParams, IdAllocator idAllocator) {
        this.config = config;
        this.platform = platform;
        this.cryptoFactory = cryptoFactory;
        this.sessionParams = sessionParams;
        this.idAllocator = idAllocator;
        channels = new HashMap<>();
        // Failures before any engine call are labelled with the SESSION layer.
        currentSource = ConnectionKind.SESSION;
        sessionKey = (String) sessionParams.sessionKey;
        pendingAuthRequests = new ArrayList<>();
        pendingSessionRequests = new ArrayList<>();
        phoneIp = "";
        pendingFrames = new ArrayList<>();
        frameListener = new DispatchTask2(9, this);
        // A key delivered in sessionParams is moved here. The params field is nulled, and the
        // session counts as already authenticated, so device session requests (service 20) are
        // answered without running the auth link.
        byte[] authKey = (byte[]) sessionParams.authKey;
        if (authKey != null) {
            sessionParams.authKey = null;
        } else {
            authKey = null;
        }
        if (authKey != null) {
            storedAuthKey = authKey;
            authStarted = true;
            authenticated = true;
        }
    }

    /**
     * Queues a write only for a channel that exists and is OPEN. Writes to a missing, opening or
     * closed channel are dropped silently, which is why shutdown flushes engine output before it
     * closes channels.
     */
    public static void sendDataIfOpen(Channel5 channel5, byte[] bArr, KeyValueList keyValueList) {
        if (channel5 != null && channel5.state == ChannelState2.OPEN) {
            keyValueList.items.add(new WriteCommand(channel5.id, bArr));
        }
    }

    /**
     * A null or already closed channel adds nothing, so several paths may close the same channel
     * without emitting duplicate CloseCommands. The state becomes CLOSED at once, before the
     * caller acts, so later events for this id are filtered out.
     */
    public static void closeChannel(Channel5 channel5, KeyValueList keyValueList) {
        if (channel5 == null || channel5.state == ChannelState2.CLOSED) {
            return;
        }
        channel5.state = ChannelState2.CLOSED;
        keyValueList.items.add(new CloseCommand(channel5.id));
    }

    /**
     * Registers an outbound TCP channel and asks the caller to connect it to str:i. The channel
     * becomes OPEN in onConnectionEstablished. The null last argument is the local bind address,
     * which only the car data connect fills in.
     */
    public static Channel5 openTcpChannel(ReceiverSession receiverSession, ChannelType2 channelType2, String str, int i, KeyValueList keyValueList) {
        Channel5 newChannel = receiverSession.newChannel(channelType2, TransportType.TCP);
        newChannel.address = str;
        keyValueList.items.add(new ConnectSpec(newChannel.id, channelType2, str, i, null));
        return newChannel;
    }

    /**
     * Adds diagnostic text for the player log, tagged with the layer it came from.
     */
    public static void addStatusMessage(ConnectionKind connectionKind, String str, KeyValueList keyValueList) {
        keyValueList.items.add(new Diagnostic(connectionKind, str));
    }

    /**
     * Runs when the nearby control connection closes. Losing that connection ends the session
     * unless three things hold: auth is done, the device session listener is OPEN, and no device
     * session request is still waiting for its port. In that case the established links carry on
     * and only a notice is logged.
     */
    public final void replyControlRequest(KeyValueList keyValueList) {
        Channel5 channel5 = this.deviceSessionListener;
        if (!authenticated) {
            shutdown(new FailureEvent2(ChannelType2.CONTROL, "认证完成前", 1), keyValueList);
            return;
        }
        ChannelType2 channelType2 = ChannelType2.CONTROL;
        if (channel5 == null) {
            shutdown(new FailureEvent2(channelType2, "设备会话还没开始", 1), keyValueList);
        } else if (channel5.state != ChannelState2.OPEN || !pendingSessionRequests.isEmpty()) {
            shutdown(new FailureEvent2(channelType2, "设备会话请求还没应答", 1), keyValueList);
        } else {
            addStatusMessage(ConnectionKind.SESSION, "控制通道被手机关闭，设备会话继续", keyValueList);
        }
    }

    /**
     * Routes bytes from a TCP connection to the engine that owns it, found by channel identity. i
     * is the channel id, and i2 is the number of valid bytes in bArr, which is passed on to the
     * engines. Audio and mic bytes arrive on the accepted connection (the listener's pair), not on
     * the listener.
     */
    public final List onDataReceived(long j, int i, byte[] bArr, int i2) {
        StreamType streamType;
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            Channel5 channel5 = (Channel5) channels.get(i);
            // Events for unknown, non-TCP or non-OPEN channels are ignored. UDP traffic goes
            // through onDmsdpDataReceived instead.
            if (channel5 == null || channel5.transport != TransportType.TCP || channel5.state != ChannelState2.OPEN) {
                return keyValueList.items;
            }
            if (channel5 == this.nearbyChannel) {
                ControlResult controlResult = nearbySession;
                if (controlResult != null) {
                    this.currentSource = ConnectionKind.NEARBY;
                    handleNearbyMessages(ControlResult.toItems(controlResult.protocol.receive(i2, bArr)), keyValueList);
                    return keyValueList.items;
                }
                // onConnectionAccepted builds nearbySession as soon as this link opens. Bytes
                // without it raise an exception that the catch blocks below turn into a shutdown.
                throw new IllegalStateException("Required value was null.");
            } else if (channel5 == this.authTcpChannel) {
                DelegatingCipher delegatingCipher = authSession;
                if (delegatingCipher != null) {
                    this.currentSource = ConnectionKind.AUTH;
                    handleAuthMessages(delegatingCipher.decodeFrames(i2, bArr), keyValueList);
                    return keyValueList.items;
                }
                throw new IllegalStateException("Required value was null.");
            } else if (channel5 == this.deviceSessionChannel) {
                streamType = StreamType.SESSION;
                sendDmsdpData(streamType, bArr, i2, j, keyValueList);
            } else if (channel5 == this.controlDataChannel) {
                streamType = StreamType.CONTROL;
                sendDmsdpData(streamType, bArr, i2, j, keyValueList);
            } else if (channel5 == this.carDataChannel) {
                onHiCarData(bArr, i2, keyValueList);
            } else if (channel5 == (this.audioChannel != null ? this.audioChannel.pair : null)) {
                streamType = StreamType.AUDIO;
                sendDmsdpData(streamType, bArr, i2, j, keyValueList);
            } else if (channel5 == (this.micChannel != null ? this.micChannel.pair : null)) {
                streamType = StreamType.MIC;
                sendDmsdpData(streamType, bArr, i2, j, keyValueList);
            } else if (channel5 == this.hiSightControlChannel) {
                MultiWrapper multiWrapper = hiSightSession;
                if (multiWrapper != null) {
                    // The config clock supplies the timestamp the hiSight engine uses for this
                    // read.
                    long now = ((Number) config.clock.invoke()).longValue();
                    this.currentSource = ConnectionKind.HISIGHT;
                    handleHiSightMessages(multiWrapper.receiveData(now, i2, bArr), keyValueList);
                    return keyValueList.items;
                }
                throw new IllegalStateException("Required value was null.");
            } else if (channel5 == this.videoChannel) {
                handleHiSightFrame(bArr, i2, keyValueList);
            } else if (channel5 == this.remoteControlChannel) {
                MultiWrapper multiWrapper2 = hiSightSession;
                if (multiWrapper2 != null) {
                    this.currentSource = ConnectionKind.HISIGHT;
                    // Remote-control input is only checked by the engine; nothing is produced for
                    // the caller.
                    multiWrapper2.checkSessionData(i2, bArr);
                    return keyValueList.items;
                }
                throw new IllegalStateException("Required value was null.");
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e) {
            String message2 = e.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e2) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e2), 0), keyValueList);
        }
        return keyValueList.items;
    }

    /**
     * UDP counterpart of onDataReceived. Datagrams on the keepalive channel go to the dmsdp engine
     * as packets, and datagrams on a UDP audio channel go in as audio stream input. Any OPEN
     * channel passes the first check, but only these two roles are handled.
     */
    public final List onDmsdpDataReceived(long j, int i, byte[] bArr, int i2) {
        StreamType streamType;
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            // keeps the FrameException handler reachable for the compiler
            if (false) {
                throw (FrameException) null;
            }
            Channel5 channel5 = (Channel5) channels.get(i);
            if (channel5 != null && channel5.state == ChannelState2.OPEN) {
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                } else if (channel5 == this.keepaliveChannel) {
                    this.currentSource = ConnectionKind.DMSDP;
                    handleDmsdpMessages(multiWrapper.parseUdpPacket(i2, bArr), keyValueList);
                } else if (channel5 == this.audioChannel && channel5.transport == TransportType.UDP) {
                    // UDP has no accept event, so the first datagram on a new audio endpoint opens
                    // the audio stream in the engine, once. That datagram is then fed in like all
                    // later ones. openAudioChannel resets the flag for each new port.
                    if (!this.audioUdpSent) {
                        this.audioUdpSent = true;
                        this.currentSource = ConnectionKind.DMSDP;
                        handleDmsdpMessages(multiWrapper.openStream(StreamType.AUDIO, j), keyValueList);
                    }
                    this.currentSource = ConnectionKind.DMSDP;
                    streamType = StreamType.AUDIO;
                    handleDmsdpMessages(multiWrapper.processInput(streamType, bArr, i2, j), keyValueList);
                }
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return keyValueList.items;
    }

    /**
     * Handles the phone closing the hiSight control connection. While video is streaming on an
     * OPEN video channel, the close is tolerated and only logged. Otherwise the hiSight connection
     * is torn down under its keyLock, and the queued messages plus the teardown output are handled
     * like normal engine output.
     */
    public final void onHiSightControlClosed(KeyValueList keyValueList) throws FrameException {
        if (streaming) {
            Channel5 video = this.videoChannel;
            if ((video != null ? video.state : null) == ChannelState2.OPEN) {
                addStatusMessage(ConnectionKind.SESSION, "投屏控制连接被手机关闭，视频还在推流，继续接收到视频连接结束", keyValueList);
                return;
            }
        }
        this.currentSource = ConnectionKind.HISIGHT;
        MultiWrapper multiWrapper = hiSightSession;
        if (multiWrapper != null) {
            HiSightConnection rtspSession = (HiSightConnection) multiWrapper.target;
            List result;
            synchronized (rtspSession.keyLock) {
                if (rtspSession.tornDown) {
                    result = EmptyCollections.EMPTY_LIST;
                } else {
                    // an incomplete frame is still buffered when the control connection closes
                    if (rtspSession.reader.buffer.size() > 0 && !rtspSession.leftoverReported) {
                        // leftoverReported makes this error fire at most once. The FrameException
                        // reaches onChannelClosed's handler and ends the session.
                        rtspSession.leftoverReported = true;
                        throw new FrameException("控制连接关闭时仍有未收完的帧", null);
                    }
                    rtspSession.controlClosed = true;
                    ArrayList pending = rtspSession.pendingMessages;
                    // Pending messages move into a fresh list, and the shared list is cleared
                    // while keyLock is still held, so each queued message is handed out only once.
                    ArrayList copy = new ArrayList<>(pending);
                    pending.clear();
                    rtspSession.teardown(TeardownReason.CONTROL_CLOSED, copy, false, true);
                    result = copy;
                }
            }
            handleHiSightMessages(result, keyValueList);
            return;
        }
        ArrayDummy.warn("Required value was null.");
    }

    /**
     * Socket errors are fatal only for channels in the core chain. The car data, audio and mic
     * links are optional: an error on one of them closes just that link and logs a notice. str is
     * the error text and i the channel id.
     */
    public final List onSocketError(long j, String str, int i) {
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            Channel5 channel5 = (Channel5) channels.get(i);
            // Channels already closed are ignored, so an error after a deliberate close is not
            // treated as a failure.
            if (channel5 != null && channel5.state != ChannelState2.CLOSED) {
                if (channel5 == this.carDataChannel) {
                    addStatusMessage(ConnectionKind.DMSDP, "HiCar data socket I/O failed: " + str, keyValueList);
                    closeCarDataChannel(keyValueList);
                } else if (channel5 == this.audioChannel) {
                    handleAudioError(channel5, str, j, keyValueList);
                } else if (channel5 == (this.audioChannel != null ? this.audioChannel.pair : null)) {
                    handleAudioError(channel5, str, j, keyValueList);
                } else if (channel5 == this.micChannel
                        || channel5 == (this.micChannel != null ? this.micChannel.pair : null)) {
                    handleMicError(channel5, str, j, keyValueList);
                } else {
                    // The failure is labelled with the channel's type; for example, an error on
                    // the auth connection reports ChannelType2.AUTH.
                    shutdown(new FailureEvent2(channel5.type, str, 0), keyValueList);
                }
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return keyValueList.items;
    }

    /**
     * Reports that a listener or the UDP audio socket is bound, with i2 the port actually bound.
     * Each channel moves from OPENING to OPEN only once. Its role then decides who learns the
     * port: queued socket requests get it through the nearby link, and the dmsdp engine is told
     * the control or mic port.
     */
    public final List onChannelOpened(long j, int i, int i2) {
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            // keeps the FrameException handler reachable for the compiler
            if (false) {
                throw (FrameException) null;
            }
            Channel5 channel5 = (Channel5) channels.get(i);
            if (channel5 != null) {
                TransportType transportType = channel5.transport;
                // Outbound TCP channels become OPEN in onConnectionEstablished and accepted ones
                // in onConnectionAccepted, so only listeners and the UDP audio bind are handled
                // here.
                if (transportType == TransportType.LISTENER || (transportType == TransportType.UDP && channel5 == this.audioChannel)) {
                    if (channel5.state == ChannelState2.OPENING) {
                        channel5.state = ChannelState2.OPEN;
                        channel5.port = i2;
                        if (channel5 == this.mainChannel) {
                            keyValueList.items.add(new DataEvent2(i2));
                        } else if (channel5 == this.authRequestChannel) {
                            openSocketRequests(pendingAuthRequests, i2, keyValueList);
                        } else if (channel5 == this.deviceSessionListener) {
                            openSocketRequests(pendingSessionRequests, i2, keyValueList);
                        } else if (channel5 == this.controlChannel) {
                            MultiWrapper multiWrapper = dmsdpSession;
                            if (multiWrapper != null) {
                                this.currentSource = ConnectionKind.DMSDP;
                                handleDmsdpMessages(multiWrapper.openListenPort(i2), keyValueList);
                            }
                        } else if (channel5 == this.audioChannel) {
                            // The audio port given to the engine is audioPort, chosen in
                            // openAudioChannel, not i2.
                            handleAudioPortOpened(j, keyValueList);
                        } else if (channel5 == this.micChannel) {
                            MultiWrapper multiWrapper2 = dmsdpSession;
                            if (multiWrapper2 != null) {
                                this.currentSource = ConnectionKind.DMSDP;
                                handleDmsdpMessages(multiWrapper2.allocatePort(i2), keyValueList);
                            }
                        }
                    }
                }
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return keyValueList.items;
    }

    /**
     * Mic errors never end the session. If the mic listener fails while still binding, both mic
     * channels are closed, ensureOpen is called on the protocol client, and the events of a fresh
     * ResponseSink are processed. If the accepted mic connection fails while OPEN, the engine is
     * told through processCommand that the MIC stream ended.
     */
    public final void handleMicError(Channel5 channel5, String str, long j, KeyValueList keyValueList) throws FrameException {
        MultiWrapper multiWrapper = dmsdpSession;
        if (multiWrapper != null) {
            Channel5 mic = this.micChannel;
            if (channel5 == mic && channel5.state == ChannelState2.OPENING) {
                closeMicChannels(keyValueList);
                this.currentSource = ConnectionKind.DMSDP;
                ((ProtocolClient) multiWrapper.target).ensureOpen();
                handleDmsdpMessages(new ResponseSink().events, keyValueList);
                return;
            }
            // wasOpen must be read before closeChannel flips the state. Only a live accepted
            // connection carries a stream the engine must hear has ended; a closed connection or a
            // failing listener has none.
            boolean wasOpen = channel5 == (mic != null ? mic.pair : null) && channel5.state == ChannelState2.OPEN;
            closeChannel(channel5, keyValueList);
            addStatusMessage(ConnectionKind.SESSION, channel5.type.label + "出错（" + str + "），只影响麦克风", keyValueList);
            if (wasOpen) {
                this.currentSource = ConnectionKind.DMSDP;
                handleDmsdpMessages(multiWrapper.processCommand(StreamType.MIC, j), keyValueList);
            }
        }
    }

    /**
     * Timer tick at time j. The nearby engine checks for expired exchanges, and the dmsdp engine
     * emits any timed output.
     */
    public final List onHeartbeat(long j) {
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            // keeps the FrameException handler reachable for the compiler
            if (false) {
                throw (FrameException) null;
            }
            ControlResult controlResult = nearbySession;
            if (controlResult != null && nearbyChannel != null && nearbyChannel.state == ChannelState2.OPEN) {
                this.currentSource = ConnectionKind.NEARBY;
                handleNearbyMessages(ControlResult.toItems(controlResult.protocol.checkExpiry(j)), keyValueList);
            }
            MultiWrapper multiWrapper = dmsdpSession;
            // closed is checked again because handling the nearby output may already have shut the
            // session down.
            if (!closed && multiWrapper != null) {
                this.currentSource = ConnectionKind.DMSDP;
                handleDmsdpMessages(multiWrapper.pollOutput(j), keyValueList);
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return keyValueList.items;
    }

    /**
     * Logs the refusal, then has the nearby engine encode a reply to the original request and
     * sends it on the nearby link.
     */
    public final void rejectSocketRequest(SocketRequest socketRequest, String str, KeyValueList keyValueList) {
        addStatusMessage(ConnectionKind.SESSION, "拒绝建 socket 请求（" + socketRequest + "）：" + str, keyValueList);
        ControlResult controlResult = nearbySession;
        if (controlResult != null) {
            this.currentSource = ConnectionKind.NEARBY;
            handleNearbyMessages(ControlResult.toItems(controlResult.protocol.encodeSocketRequest(socketRequest.request)), keyValueList);
            return;
        }
        ArrayDummy.warn("Required value was null.");
    }

    /**
     * Unless the session is already closed, a timeout ends it with StopReason.LOCAL_STOP.
     */
    public final List onTimeoutCheck(long j) {
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            // keeps the FrameException handler reachable for the compiler
            if (false) {
                throw (FrameException) null;
            }
            shutdown(StopReason.LOCAL_STOP, keyValueList);
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return keyValueList.items;
    }

    /**
     * Picks a fresh random port and opens the audio endpoint on the local IP, either as a UDP bind
     * or as a TCP listener pair. Each call counts as one attempt toward handleAudioError's retry
     * limit. Example: nextInt returns 7, so the port is 7 * 2 + 20000 = 20014.
     */
    public final void openAudioChannel(KeyValueList keyValueList) {
        this.connectAttempts++;
        ReceiverConfig receiverConfig = this.config;
        // even port in the range 20000..59998
        int nextInt = (receiverConfig.random.nextInt(20000) * 2) + 20000;
        this.audioPort = nextInt;
        // A new endpoint needs its own first-datagram stream opening in onDmsdpDataReceived.
        this.audioUdpSent = false;
        if (this.audioUdp) {
            Channel5 newChannel = newChannel(ChannelType2.AUDIO, TransportType.UDP);
            keyValueList.items.add(new BindUdpCommand(newChannel.id, receiverConfig.localIp, nextInt));
            this.audioChannel = newChannel;
            return;
        }
        this.audioChannel = createChannelPair(ChannelType2.AUDIO, receiverConfig.localIp, nextInt, keyValueList);
    }

    /**
     * Gets a device session request a port. The first request creates the listener pair on port 0
     * and waits in pendingSessionRequests. Later requests also wait until the listener is OPEN;
     * after that they are answered at once with its port. The pair's connection becomes
     * deviceSessionChannel.
     */
    public final void requestDeviceSession(SocketRequest socketRequest, KeyValueList keyValueList) {
        Channel5 channel5 = this.deviceSessionListener;
        ArrayList arrayList = pendingSessionRequests;
        if (channel5 == null) {
            arrayList.add(socketRequest);
            Channel5 createChannelPair = createChannelPair(ChannelType2.DMSDP_SESSION, config.localIp, 0, keyValueList);
            this.deviceSessionListener = createChannelPair;
            this.deviceSessionChannel = createChannelPair.pair;
        } else if (channel5.state == ChannelState2.OPEN) {
            acceptSocketRequest(socketRequest, channel5.port, keyValueList);
        } else {
            arrayList.add(socketRequest);
        }
    }

    /**
     * Answers a socket request through the nearby engine with port i. The port must lie in
     * 1..65535: a value of 0 or 70000 only logs at debug level and sends nothing, so the phone
     * gets no reply. An abandoned nearby protocol also sends nothing.
     */
    public final void acceptSocketRequest(SocketRequest socketRequest, int i, KeyValueList keyValueList) {
        ControlResult controlResult = nearbySession;
        if (controlResult != null) {
            this.currentSource = ConnectionKind.NEARBY;
            SocketOpenRequest socketOpenRequest = socketRequest.request;
            if (controlResult.protocol.abandoned) {
                ArrayDummy.warn("控制通道已作废");
                return;
            }
            boolean z = true;
            if (1 > i || i >= 65536) {
                z = false;
            }
            if (!z) {
                ArrayDummy.debug(ArrayHashUtils.format(i, "端口必须在 1～65535 之间，实际 "));
            } else {
                handleNearbyMessages(ControlResult.toItems(controlResult.protocol.buildSocketFrame(socketOpenRequest.sourceId, 0, i, socketOpenRequest.serviceId, socketOpenRequest.channelId, socketOpenRequest.tag, 1, null)), keyValueList);
            }
        } else {
            ArrayDummy.warn("Required value was null.");
        }
    }

    /**
     * Answers every request queued in arrayList with port i. The list is copied and cleared first,
     * so requests queued again while answering stay for a later round instead of changing the list
     * being iterated. The loop stops as soon as a reply has shut the session.
     */
    public final void openSocketRequests(ArrayList arrayList, int i, KeyValueList keyValueList) {
        ArrayList arrayList2 = new ArrayList(arrayList);
        arrayList.clear();
        Iterator it = arrayList2.iterator();
        while (it.hasNext()) {
            SocketRequest socketRequest = (SocketRequest) it.next();
            if (closed) {
                return;
            }
            acceptSocketRequest(socketRequest, i, keyValueList);
        }
    }

    public final void closeAudioChannels(KeyValueList keyValueList) {
        Channel5 channel5 = this.audioChannel;
        // Closes the accepted audio connection before its listener, then forgets both and sets
        // audioPort back to 0.
        Iterator it = ListUtils.listOf(new Channel5[]{channel5 != null ? channel5.pair : null, channel5}).iterator();
        while (it.hasNext()) {
            Channel5 channel52 = (Channel5) it.next();
            closeChannel(channel52, keyValueList);
        }
        this.audioChannel = null;
        this.audioPort = 0;
    }

    /**
     * Drops only the car data link. The channel is closed and forgotten, but secureCipher is kept,
     * so a later cmdId 5 message can open a new link. The buffer in the cipher's secondary
     * ByteQueue is emptied so bytes of a partial frame from the old link are not joined to the
     * next one.
     */
    public final void closeCarDataChannel(KeyValueList keyValueList) {
        closeChannel(carDataChannel, keyValueList);
        this.carDataChannel = null;
        CryptoContext cryptoContext = this.secureCipher;
        if (cryptoContext != null) {
            ByteQueue byteQueue = (ByteQueue) cryptoContext.secondary;
            byteQueue.discard(byteQueue.size());
        }
    }

    /**
     * Car data for the phone: one encrypted frame on the car data connection, or nothing while
     * that connection or its key is missing.
     */
    public final List sendCarData(int type, byte[] data) {
        Channel5 channel = this.carDataChannel;
        CryptoContext cipher = this.secureCipher;
        // Nothing is sent after shutdown, without a car data link or cipher, or while the link is
        // still connecting.
        if (closed || channel == null || cipher == null || channel.state != ChannelState2.OPEN) {
            return EmptyCollections.EMPTY_LIST;
        }
        try {
            return Collections.singletonList(new WriteCommand(channel.id, cipher.encryptFrame(type, data)));
        } catch (GeneralSecurityException e) {
            Logger2.error("HiCar data socket encryption failed", e);
            return EmptyCollections.EMPTY_LIST;
        }
    }

    /**
     * Closes the accepted mic connection before the mic listener. Both closes do nothing for a
     * missing or already closed channel.
     */
    public final void closeMicChannels(KeyValueList keyValueList) {
        Channel5 channel5 = this.micChannel;
        closeChannel(channel5 != null ? channel5.pair : null, keyValueList);
        closeChannel(this.micChannel, keyValueList);
        this.micChannel = null;
    }

    /**
     * Maps a dmsdp stream to the TCP connection that carries it, by enum ordinal, so reordering
     * StreamType changes the routing. Ordinal 0 gives the device session connection, 1 the control
     * data connection, 4 the audio pair and 5 the mic pair. Ordinals 2 and 3 give null, and
     * sendDataIfOpen then drops the write. With UDP audio the pair is null as well.
     */
    public final Channel5 channelForStream(StreamType streamType) {
        int ordinal = streamType.ordinal();
        if (ordinal == 0) {
            return this.deviceSessionChannel;
        }
        if (ordinal == 1) {
            return this.controlDataChannel;
        }
        if (ordinal != 2 && ordinal != 3) {
            if (ordinal == 4) {
                Channel5 channel5 = this.audioChannel;
                if (channel5 != null) {
                    return channel5.pair;
                }
                return null;
            } else if (ordinal != 5) {
                ArrayDummy.unexpected();
                return null;
            } else {
                Channel5 channel52 = this.micChannel;
                if (channel52 != null) {
                    return channel52.pair;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Decrypts car data bytes and hands each frame to a DispatchTask2 built on keyValueList, so
     * decoded frames end up in this call's output. Without a cipher the bytes are ignored. A
     * GeneralSecurityException or a malformed frame closes only the car data link.
     */
    public final void onHiCarData(byte[] bArr, int i, KeyValueList keyValueList) {
        try {
            // keeps the FrameException handler reachable for the compiler
            if (false) {
                throw (FrameException) null;
            }
            CryptoContext cryptoContext = this.secureCipher;
            if (cryptoContext != null) {
                cryptoContext.decryptFrames(bArr, i, new DispatchTask2(10, keyValueList));
            }
        } catch (GeneralSecurityException unused) {
            addStatusMessage(ConnectionKind.DMSDP, "HiCar data socket authentication failed", keyValueList);
            closeCarDataChannel(keyValueList);
        } catch (FrameException e) {
            String message = e.getMessage();
            if (message == null) {
                message = "Malformed HiCar data socket frame";
            }
            addStatusMessage(ConnectionKind.DMSDP, message, keyValueList);
            closeCarDataChannel(keyValueList);
        }
    }

    /**
     * Feeds stream bytes to the dmsdp engine and processes whatever it returns.
     */
    public final void sendDmsdpData(StreamType streamType, byte[] bArr, int i, long j, KeyValueList keyValueList) {
        MultiWrapper multiWrapper = dmsdpSession;
        if (multiWrapper != null) {
            this.currentSource = ConnectionKind.DMSDP;
            handleDmsdpMessages(multiWrapper.processInput(streamType, bArr, i, j), keyValueList);
        } else {
            ArrayDummy.warn("Required value was null.");
        }
    }

    /**
     * Feeds video bytes to the hiSight cipher session under pendingLock, unless the connection was
     * torn down. Once a write throws, failed stays set, and every later write fails with a
     * FrameException, which ends the session. Gaps recorded in pendingFrames are then logged once
     * each and cleared.
     */
    public final void handleHiSightFrame(byte[] bArr, int i, KeyValueList keyValueList) throws FrameException {
        MultiWrapper multiWrapper = hiSightSession;
        if (multiWrapper != null) {
            // frameCount is sampled before the write. If it goes from 0 to above 0 during this
            // call, the first frame has arrived and DisconnectEvent is emitted with the current
            // streamConfig. Later calls start from a count above 0 and emit nothing.
            long frames = frameCount;
            this.currentSource = ConnectionKind.HISIGHT;
            HiSightConnection rtspSession = (HiSightConnection) multiWrapper.target;
            HiSightConnection.checkRange(i, bArr);
            if (!rtspSession.tornDown) {
                synchronized (rtspSession.pendingLock) {
                    CipherSession cipherSession = rtspSession.cipherSession;
                    // i must lie in 0..bArr.length; for example, i = 10 with a 5-byte array
                    // reaches the IllegalArgumentException.
                    if ((i < 0 || i > bArr.length) ? false : true) {
                        if (!cipherSession.failed) {
                            try {
                                cipherSession.write(i, bArr);
                            } catch (Throwable th) {
                                cipherSession.failed = true;
                                throw th;
                            }
                        } else {
                            throw new FrameException("视频流已经失败，不能继续使用", null);
                        }
                    } else {
                        throw new IllegalArgumentException("范围非法");
                    }
                }
            }
            Iterator it = pendingFrames.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                ChunkOwner rawFrame = (ChunkOwner) next;
                addStatusMessage(ConnectionKind.HISIGHT, "视频断档：" + rawFrame + "（手机发送端拥塞时会整批丢掉普通帧），从下一帧接上，解码等关键帧", keyValueList);
            }
            pendingFrames.clear();
            if (frames == 0 && frameCount > 0) {
                keyValueList.items.add(new DisconnectEvent(streamConfig));
                return;
            }
            return;
        }
        ArrayDummy.warn("Required value was null.");
    }

    /**
     * Ends the session once; any later call returns at the first check. Engine output is flushed
     * while the channels are still OPEN, because sendDataIfOpen drops writes to closed channels:
     * first the hiSight teardown messages, then the last frames drained from the audio engine.
     * Then every channel is closed, the key is handed to ArrayByteUtil.fill, the queues are
     * emptied, and Ended with stopReason is added as the last item.
     */
    public final void shutdown(BluetoothAddressStore stopReason, KeyValueList keyValueList) {
        if (closed) {
            return;
        }
        // Set first, so anything reached from here that calls shutdown again returns at once.
        closed = true;
        MultiWrapper multiWrapper = hiSightSession;
        // hiSightClosed prevents a second teardown, for example after a HiSightFailure has already
        // set it.
        if (multiWrapper != null && !hiSightClosed) {
            hiSightClosed = true;
            List arrayList;
            try {
                HiSightConnection rtspSession = (HiSightConnection) multiWrapper.target;
                synchronized (rtspSession.keyLock) {
                    ArrayList pending = rtspSession.pendingMessages;
                    ArrayList copy = new ArrayList(pending);
                    arrayList = copy;
                    pending.clear();
                    rtspSession.teardown(TeardownReason.LOCAL_SHUTDOWN, copy, true, true);
                }
            } catch (Exception unused) {
                arrayList = EmptyCollections.EMPTY_LIST;
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                HiSightItem hiSightItem = (HiSightItem) it.next();
                if (hiSightItem instanceof EncodedPayload) {
                    EncodedPayload encodedPayload = (EncodedPayload) hiSightItem;
                    sendDataIfOpen(channelForHiSight(encodedPayload.header), encodedPayload.body, keyValueList);
                } else if (hiSightItem instanceof WarningMessage) {
                    addStatusMessage(ConnectionKind.HISIGHT, ((WarningMessage) hiSightItem).text, keyValueList);
                }
            }
        }
        MultiWrapper multiWrapper2 = dmsdpSession;
        if (multiWrapper2 != null) {
            List arrayList2;
            try {
                arrayList2 = multiWrapper2.drainAudio();
            } catch (Exception unused2) {
                arrayList2 = EmptyCollections.EMPTY_LIST;
            }
            Iterator it2 = arrayList2.iterator();
            while (it2.hasNext()) {
                // Besides frames, the audio engine's end yields its notes (StateChange): skipped here.
                Object protocolItem = it2.next();
                if (protocolItem instanceof SendMessage) {
                    SendMessage sendMessage = (SendMessage) protocolItem;
                    sendDataIfOpen(channelForStream(sendMessage.target), sendMessage.payload, keyValueList);
                }
            }
        }
        // Besides closing the car data link, this empties the cipher's buffer; the cipher itself
        // is dropped right after.
        closeCarDataChannel(keyValueList);
        this.secureCipher = null;
        Channel5 channel5 = this.hiSightControlChannel;
        Channel5 channel52 = this.videoChannel;
        Channel5 channel53 = this.remoteControlChannel;
        Channel5 channel54 = this.audioChannel;
        Channel5 channel55 = channel54 != null ? channel54.pair : null;
        Channel5 mic = this.micChannel;
        // The list closes each accepted audio or mic connection before its listener, the
        // projection links before the dmsdp links, and the auth and nearby links last. That order
        // is the order of the emitted CloseCommands.
        List listOf2 = ListUtils.listOf(new Channel5[]{channel5, channel52, channel53, channel55, channel54, mic != null ? mic.pair : null, mic, this.keepaliveChannel, this.controlDataChannel, this.controlChannel, this.deviceSessionChannel, this.deviceSessionListener, this.authTcpChannel, this.authRequestChannel, this.nearbyChannel, this.mainChannel});
        Iterator it3 = listOf2.iterator();
        while (it3.hasNext()) {
            Channel5 channel56 = (Channel5) it3.next();
            closeChannel(channel56, keyValueList);
        }
        byte[] bArr = this.storedAuthKey;
        if (bArr != null) {
            // The key array goes through ArrayByteUtil.fill with a zero byte before the reference
            // is dropped.
            ArrayByteUtil.fill((byte) 0, 0, 6, bArr);
        }
        this.storedAuthKey = null;
        this.pendingAuthRequests.clear();
        this.pendingSessionRequests.clear();
        keyValueList.items.add(new Ended(stopReason));
    }

    /**
     * Turns auth engine output into commands. Packets go to the auth connection. HandshakeAnswered
     * marks auth as started, so device session requests queue instead of being refused. Succeeded
     * stores the key and replays the waiting device session requests. ConnectEvent ends the
     * session as a remote stop, and AuthEvent is logged. Any other type stops the loop after
     * ArrayDummy.unexpected.
     */
    public final void handleAuthMessages(List list, KeyValueList keyValueList) {
        ArrayList arrayList = keyValueList.items;
        for (PeerEvent authItem : (List<PeerEvent>) list) {
            if (closed) {
                break;
            }
            if (authItem instanceof SendPacket) {
                sendDataIfOpen(authTcpChannel, ((SendPacket) authItem).data, keyValueList);
                continue;
            }
            if (authItem instanceof HandshakeAnswered) {
                authStarted = true;
                HandshakeAnswered started = (HandshakeAnswered) authItem;
                arrayList.add(new SessionInfoEvent(0, started.mode));
                if (started.sessionId != null) {
                    arrayList.add(new NoticeEvent(2));
                }
                continue;
            }
            if (authItem instanceof Succeeded) {
                Succeeded succeeded = (Succeeded) authItem;
                byte[] key = succeeded.sessionKey;
                // The session keeps its own copy of the key; the engine's array is then passed to
                // ArrayByteUtil.fill with a zero byte.
                storedAuthKey = Arrays.copyOf(key, key.length);
                ArrayByteUtil.fill((byte) 0, 0, 6, key);
                authenticated = true;
                sessionKey = succeeded.tag;
                arrayList.add(new SessionInfoEvent(succeeded.mode));
                ArrayList pending = pendingSessionRequests;
                // Requests that waited for auth are moved out and sent through
                // requestDeviceSession again. For example, with two waiting and no listener yet,
                // the first creates the listener, and both wait in pendingSessionRequests until
                // onChannelOpened answers them with its port.
                if (!pending.isEmpty()) {
                    ArrayList copy = new ArrayList<>(pending);
                    pending.clear();
                    Iterator it = copy.iterator();
                    while (it.hasNext()) {
                        SocketRequest socketRequest = (SocketRequest) it.next();
                        requestDeviceSession(socketRequest, keyValueList);
                    }
                }
                continue;
            }
            if (authItem instanceof ConnectEvent) {
                shutdown(new RemoteStopEvent(0, ((ConnectEvent) authItem).reason), keyValueList);
                continue;
            }
            if (!(authItem instanceof AuthEvent)) {
                ArrayDummy.unexpected();
                break;
            }
            addStatusMessage(ConnectionKind.AUTH, ((AuthEvent) authItem).message, keyValueList);
        }
    }

    /**
     * Turns dmsdp engine output into commands and channel changes. Items that are not a
     * ProtocolItem are logged. Sends go to the stream's connection and keepalives to the UDP
     * keepalive channel; commands open or close the control, audio and mic endpoints. A projection
     * port notice starts hiSightSession, RemoteStop ends the session, and device messages are
     * forwarded to the player. The loop stops once closed, on an unknown item, or on a projection
     * port that arrives without a key or session address.
     */
    public final void handleDmsdpMessages(List list, KeyValueList keyValueList) {
        ArrayList arrayList = keyValueList.items;
        ReceiverConfig receiverConfig = this.config;
        String localIp = receiverConfig.localIp;
        for (Object item : list) {
            if (closed) {
                break;
            }
            // Notes and errors the engine recovered from are only logged.
            if (!(item instanceof ProtocolItem)) {
                addStatusMessage(ConnectionKind.DMSDP, item.toString(), keyValueList);
                continue;
            }
            ProtocolItem protocolItem = (ProtocolItem) item;
            if (protocolItem instanceof SendMessage) {
                SendMessage sendMessage = (SendMessage) protocolItem;
                sendDataIfOpen(channelForStream(sendMessage.target), sendMessage.payload, keyValueList);
                continue;
            }
            if (protocolItem instanceof KeepaliveData) {
                Channel5 keepalive = this.keepaliveChannel;
                if (keepalive != null && keepalive.state == ChannelState2.OPEN) {
                    arrayList.add(new SendUdpCommand(keepalive.id, ((KeepaliveData) protocolItem).data));
                }
                continue;
            }
            if (Equality.areEqual(protocolItem, DmsdpCommand.OPEN_CONTROL)) {
                // Only the first OPEN_CONTROL creates the control listener pair; repeats are
                // ignored while controlChannel is set.
                if (controlChannel == null) {
                    controlChannel = createChannelPair(ChannelType2.DMSDP_CONTROL, localIp, 0, keyValueList);
                    this.controlDataChannel = controlChannel.pair;
                }
                continue;
            }
            if (protocolItem instanceof KeepaliveRequest) {
                // The keepalive UDP channel targets the control data connection's peer at the
                // announced port. It is marked OPEN at once because onChannelOpened handles no
                // bind event for it. It is created only once, and only after the control data
                // connection has a peer address.
                int port = ((KeepaliveRequest) protocolItem).port;
                if (this.keepaliveChannel != null) {
                    continue;
                }
                Channel5 control = this.controlDataChannel;
                if (control != null) {
                    String address = control.address;
                    if (address == null) {
                        continue;
                    }
                    Channel5 channel5 = newChannel(ChannelType2.KEEPALIVE, TransportType.UDP);
                    channel5.state = ChannelState2.OPEN;
                    channel5.address = address;
                    this.keepaliveChannel = channel5;
                    arrayList.add(new OpenUdpCommand(localIp, address, channel5.id, port));
                }
                continue;
            }
            if (protocolItem instanceof ReservedRequest) {
                throw null;
            }
            if (protocolItem instanceof ReservedNotice) {
                throw null;
            }
            // A new audio request replaces any existing audio endpoint and restarts the attempt
            // count, so the first openAudioChannel brings it to 1.
            if (protocolItem instanceof AudioRequest) {
                boolean udp = ((AudioRequest) protocolItem).transport == AudioTransport.UDP;
                closeAudioChannels(keyValueList);
                connectAttempts = 0;
                audioUdp = udp;
                openAudioChannel(keyValueList);
                continue;
            }
            if (Equality.areEqual(protocolItem, DmsdpCommand.CLOSE_AUDIO)) {
                closeAudioChannels(keyValueList);
                continue;
            }
            if (Equality.areEqual(protocolItem, DmsdpCommand.OPEN_MIC)) {
                // Each OPEN_MIC replaces the mic pair with a new listener on port 0; the bound
                // port reaches the engine through onChannelOpened.
                closeMicChannels(keyValueList);
                this.micChannel = createChannelPair(ChannelType2.MIC, localIp, 0, keyValueList);
                continue;
            }
            if (Equality.areEqual(protocolItem, DmsdpCommand.CLOSE_MIC)) {
                closeMicChannels(keyValueList);
                continue;
            }
            if (protocolItem instanceof ServiceNotice) {
                arrayList.add(new ServiceEvent(((ServiceNotice) protocolItem).payload));
                continue;
            }
            if (protocolItem instanceof RemoteStop) {
                shutdown(new RemoteStopEvent(1, ((RemoteStop) protocolItem).reason), keyValueList);
                continue;
            }
            ConnectionKind connectionKind = ConnectionKind.DMSDP;
            if (protocolItem instanceof ProjectionPortNotice) {
                // The projection port may be announced only once. The same port again is logged
                // and ignored; a different port ends the session.
                int port = ((ProjectionPortNotice) protocolItem).port;
                if (hiSightSession != null) {
                    if (port == hiSightPort) {
                        addStatusMessage(ConnectionKind.SESSION, "手机重复通告同一个投屏端口，忽略", keyValueList);
                        continue;
                    }
                    shutdown(new FailureEvent2(connectionKind, "手机重复通告了不同的投屏端口"), keyValueList);
                    continue;
                }
                // Building hiSightSession needs the stored auth key and the device session
                // connection's peer address. Without either, the method returns, and the rest of
                // the list is not processed.
                byte[] key = storedAuthKey;
                if (key != null) {
                    Channel5 session = this.deviceSessionChannel;
                    String address = session != null ? session.address : null;
                    if (address != null) {
                        phoneIp = address;
                        hiSightPort = port;
                        DispatchTask2 listener = frameListener;
                        SessionFactory sessionFactory = (SessionFactory) this.cryptoFactory.secondary;
                        ReceiverConfig factoryConfig = (ReceiverConfig) sessionFactory.config;
                        // The hiSight connection is built from the auth key, the video options,
                        // random source and time zone of the factory's config, and frameListener.
                        HiSightConnection rtspSession = new HiSightConnection(key, factoryConfig.videoOptions(), factoryConfig.random, listener, factoryConfig.timeZone);
                        hiSightSession = new MultiWrapper(21, rtspSession);
                        byte[] stored = storedAuthKey;
                        if (stored != null) {
                            ArrayByteUtil.fill((byte) 0, 0, 6, stored);
                        }
                        // The session drops its own key reference once the key has been passed to
                        // the hiSight connection.
                        storedAuthKey = null;
                        arrayList.add(new ProjectionPortEvent(port));
                        // The hiSight control connection goes to the phone at the device session's
                        // peer address and the announced port.
                        hiSightControlChannel = openTcpChannel(this, ChannelType2.HISIGHT_CONTROL, address, port, keyValueList);
                        continue;
                    }
                    ArrayDummy.warn("没有业务 20 连接");
                    return;
                }
                ArrayDummy.warn("没有会话密钥");
                return;
            }
            // Messages on channel 1 with type 17 are inspected only when secureCipher exists and
            // the control data connection has a peer address. Every ChannelMessage is forwarded as
            // DeviceData event, whether or not it was inspected.
            if (protocolItem instanceof ChannelMessage) {
                ChannelMessage channelMessage = (ChannelMessage) protocolItem;
                byte[] payload = channelMessage.payload;
                int type = channelMessage.type;
                long channelId = channelMessage.channel;
                if (channelId == 1L && type == 17 && this.secureCipher != null) {
                    Channel5 control = this.controlDataChannel;
                    if (control != null) {
                        String address = control.address;
                        if (address != null) {
                            Byte first = ArrayByteUtil.firstOrNull(payload);
                            JsonObject json;
                            // only payloads starting with '{' are parsed as JSON
                            if (first != null && first.byteValue() == 123) {
                                Object parsed;
                                try {
                                    parsed = JsonCodec.DEFAULT.parse(new String(payload, StandardCharsets.UTF_8));
                                } catch (Throwable e) {
                                    parsed = null;
                                }
                                if (parsed instanceof JsonObject) {
                                    json = (JsonObject) parsed;
                                } else {
                                    json = null;
                                }
                            } else {
                                json = null;
                            }
                            if (json != null) {
                                Object cmdObject = json.get("cmdId");
                                JsonValue cmdValue;
                                if (cmdObject instanceof JsonValue) {
                                    cmdValue = (JsonValue) cmdObject;
                                } else {
                                    cmdValue = null;
                                }
                                String cmdId;
                                if (cmdValue != null) {
                                    cmdId = cmdValue.text();
                                } else {
                                    cmdId = null;
                                }
                                // cmdId "2" is answered with two device messages of type 17: first
                                // {"cmdId":"6"}, then cmdId 2 carrying this receiver's local IP as
                                // carIp and the control data peer as phoneIp.
                                if (Equality.areEqual(cmdId, "2")) {
                                    Charset charset = StandardCharsets.UTF_8;
                                    byte[] bytes = "{\"cmdId\":\"6\"}".getBytes(charset);
                                    MultiWrapper multiWrapper = dmsdpSession;
                                    if (multiWrapper != null) {
                                        handleDmsdpMessages(multiWrapper.sendDeviceMessage(17, bytes), keyValueList);
                                    }
                                    byte[] bytes1 = ("{\"cmdId\":\"2\",\"info\":{\"carIp\":\"" + localIp + "\",\"phoneIp\":\""
                                            + address + "\"}}").getBytes(charset);
                                    MultiWrapper multiWrapper1 = dmsdpSession;
                                    if (multiWrapper1 != null) {
                                        handleDmsdpMessages(multiWrapper1.sendDeviceMessage(17, bytes1), keyValueList);
                                    }
                                } else if (Equality.areEqual(cmdId, "5") && this.carDataChannel == null) {
                                    Object portObject = json.get("port");
                                    JsonValue portValue;
                                    if (portObject instanceof JsonValue) {
                                        portValue = (JsonValue) portObject;
                                    } else {
                                        portValue = null;
                                    }
                                    Integer port;
                                    if (portValue != null) {
                                        port = JsonValues.toIntOrNull(portValue);
                                        if (port != null) {
                                            int intValue = port.intValue();
                                            if (1 > intValue || intValue >= 65536) {
                                                port = null;
                                            }
                                        } else {
                                            port = null;
                                        }
                                    } else {
                                        port = null;
                                    }
                                    if (port != null) {
                                        int intValue = port;
                                        String carIp = receiverConfig.localIp;
                                        ChannelType2 channelType2 = ChannelType2.CAR_DATA;
                                        Channel5 channel5 = newChannel(channelType2, TransportType.TCP);
                                        channel5.address = address;
                                        arrayList.add(new ConnectSpec(channel5.id, channelType2, address, intValue, carIp));
                                        this.carDataChannel = channel5;
                                    }
                                }
                            }
                        }
                    }
                }
                arrayList.add(new DeviceData(channelId, type, payload));
                continue;
            }
            if (protocolItem instanceof ErrorReport) {
                ErrorReport errorReport = (ErrorReport) protocolItem;
                addStatusMessage(connectionKind, errorReport.toString(), keyValueList);
                // Every error report is logged; code 202 with detail 8 also raises
                // NoticeEvent.REMOTE_NOTICE for the player.
                if (errorReport.code == 202 && errorReport.detail == 8L) {
                    arrayList.add(NoticeEvent.REMOTE_NOTICE);
                }
                continue;
            }
            // Only InfoReport remains as a known type; anything else stops the loop.
            if (!(protocolItem instanceof InfoReport)) {
                ArrayDummy.unexpected();
                return;
            }
            addStatusMessage(connectionKind, protocolItem.toString(), keyValueList);
        }
    }

    /**
     * Turns hiSight engine output into commands. Encoded payloads go to the control, video or
     * remote-control connection named by their header. Connect requests open the video or
     * remote-control link. Stream info and the start signal become player events. CLOSED closes
     * the three hiSight links without ending the session, and HiSightFailure ends the session.
     */
    public final void handleHiSightMessages(List list, KeyValueList keyValueList) {
        ArrayList arrayList = keyValueList.items;
        for (HiSightItem hiSightItem : (List<HiSightItem>) list) {
            if (closed) {
                break;
            }
            if (hiSightItem instanceof EncodedPayload) {
                EncodedPayload encodedPayload = (EncodedPayload) hiSightItem;
                sendDataIfOpen(channelForHiSight(encodedPayload.header), encodedPayload.body, keyValueList);
                continue;
            }
            ConnectionKind connectionKind = ConnectionKind.HISIGHT;
            if (hiSightItem instanceof ConnectRequest) {
                ConnectRequest connectRequest = (ConnectRequest) hiSightItem;
                int port = connectRequest.port;
                // The target is chosen by ordinal: 0 is control (already connected, so the request
                // is only logged), 1 is video and 2 is remote control. Reordering the target enum
                // changes this routing.
                int ordinal = connectRequest.target.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            // Remote control needs the video link to be up first. A request before
                            // that is parked in pendingRemoteControlPort and opened by
                            // onConnectionEstablished for the video channel. Requests are ignored
                            // while a remote-control channel exists.
                            if (this.remoteControlChannel == null) {
                                Channel5 video = this.videoChannel;
                                if ((video != null ? video.state : null) == ChannelState2.OPEN) {
                                    this.remoteControlChannel = openTcpChannel(this, ChannelType2.REMOTE_CONTROL, phoneIp, port, keyValueList);
                                    continue;
                                }
                                // connect once the video channel is up
                                pendingRemoteControlPort = port;
                            }
                            continue;
                        }
                        ArrayDummy.unexpected();
                        return;
                    }
                    // Repeated video connect requests are ignored while a video channel exists.
                    if (this.videoChannel == null) {
                        this.videoChannel = openTcpChannel(this, ChannelType2.VIDEO, phoneIp, port, keyValueList);
                    }
                    continue;
                }
                addStatusMessage(connectionKind, "忽略投屏层对控制连接的连接请求", keyValueList);
                continue;
            }
            if (hiSightItem instanceof StreamInfo) {
                StreamInfo streamInfo = (StreamInfo) hiSightItem;
                // The stream config is also kept for the DisconnectEvent sent when the first video
                // frame arrives.
                StreamConfig newConfig = streamConfig = new StreamConfig(streamInfo.width, streamInfo.height, streamInfo.fps, 0);
                arrayList.add(new SessionInfoEvent(2, newConfig));
                continue;
            }
            if (Equality.areEqual(hiSightItem, HiSightSignal.STREAMING)) {
                streaming = true;
                arrayList.add(NoticeEvent.VIDEO_STARTED);
                continue;
            }
            if (Equality.areEqual(hiSightItem, HiSightSignal.CLOSED)) {
                closeChannel(hiSightControlChannel, keyValueList);
                closeChannel(this.videoChannel, keyValueList);
                closeChannel(this.remoteControlChannel, keyValueList);
                continue;
            }
            if (hiSightItem instanceof WarningMessage) {
                addStatusMessage(connectionKind, ((WarningMessage) hiSightItem).text, keyValueList);
                continue;
            }
            if (!(hiSightItem instanceof HiSightFailure)) {
                ArrayDummy.unexpected();
                break;
            }
            // Set before shutdown so shutdown does not tear down the hiSight connection that has
            // just failed.
            hiSightClosed = true;
            shutdown(new RemoteStopEvent(2, ((HiSightFailure) hiSightItem).reason), keyValueList);
        }
    }

    /**
     * Turns nearby control output into commands and decides socket requests. Service 19 opens or
     * reuses the auth listener, unless auth was already done over Bluetooth. Service 20 with
     * version 3 and protocol "DMSDP" goes to the device session once auth has succeeded, or waits
     * while auth runs. Every other request is refused with a reason.
     */
    public final void handleNearbyMessages(ArrayList list, KeyValueList keyValueList) {
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object o = list.get(i);
            i++;
            NearbyItem nearbyItem = (NearbyItem) o;
            if (closed) {
                break;
            }
            if (nearbyItem instanceof NearbyFrame) {
                sendDataIfOpen(nearbyChannel, ((NearbyFrame) nearbyItem).data, keyValueList);
                continue;
            }
            if (nearbyItem instanceof NearbyStatus) {
                keyValueList.items.add(new NearbyStatusEvent(((NearbyStatus) nearbyItem).status));
                continue;
            }
            if (nearbyItem instanceof NearbyClosed) {
                shutdown(((NearbyClosed) nearbyItem).reason, keyValueList);
                continue;
            }
            if (nearbyItem instanceof SocketRequest) {
                SocketRequest socketRequest = (SocketRequest) nearbyItem;
                int service = socketRequest.service;
                // Example: a service 19 request with bluetoothAuthDone set is refused. Without
                // that flag, the first request creates the auth listener pair and waits until
                // onChannelOpened sends the port.
                if (service == 19 && sessionParams.bluetoothAuthDone) {
                    rejectSocketRequest(socketRequest, "认证已在蓝牙上做完", keyValueList);
                    continue;
                }
                if (service == 19) {
                    Channel5 listener = this.authRequestChannel;
                    ArrayList pending = pendingAuthRequests;
                    if (listener == null) {
                        pending.add(socketRequest);
                        String localIp = this.config.localIp;
                        // The pair's connection side becomes authTcpChannel, where the auth engine
                        // starts once a connection is accepted.
                        authTcpChannel = (this.authRequestChannel = createChannelPair(ChannelType2.AUTH, localIp, 0, keyValueList)).pair;
                        continue;
                    }
                    if (listener.state == ChannelState2.OPEN) {
                        acceptSocketRequest(socketRequest, listener.port, keyValueList);
                        continue;
                    }
                    pending.add(socketRequest);
                    continue;
                }
                if (service == 20 && socketRequest.version == 3 && Equality.areEqual(socketRequest.protocol, "DMSDP")) {
                    if (authenticated) {
                        requestDeviceSession(socketRequest, keyValueList);
                        continue;
                    }
                    if (authStarted) {
                        pendingSessionRequests.add(socketRequest);
                        addStatusMessage(ConnectionKind.SESSION, "设备会话请求先于认证完成到达，认证成功后再回端口", keyValueList);
                        continue;
                    }
                    // A device session request before any auth activity is refused rather than
                    // queued.
                    rejectSocketRequest(socketRequest, "认证还没开始", keyValueList);
                    continue;
                }
                rejectSocketRequest(socketRequest, "不支持的业务", keyValueList);
                continue;
            }
            if (!(nearbyItem instanceof NearbyLog)) {
                ArrayDummy.unexpected();
                break;
            }
            addStatusMessage(ConnectionKind.NEARBY, ((NearbyLog) nearbyItem).text, keyValueList);
        }
    }

    /**
     * Uses the same ordinal mapping as ConnectRequest targets: 0 control, 1 video, 2 remote
     * control.
     */
    public final Channel5 channelForHiSight(Channel3 hiSightChannel) {
        int ordinal = hiSightChannel.ordinal();
        if (ordinal == 0) {
            return this.hiSightControlChannel;
        }
        if (ordinal == 1) {
            return this.videoChannel;
        }
        if (ordinal == 2) {
            return this.remoteControlChannel;
        }
        ArrayDummy.unexpected();
        return null;
    }

    /**
     * Creates a listener and its future accepted connection as two channels, and asks the caller
     * to listen on str:i and deliver the accepted connection under the pair's id. Returns the
     * listener; the connection is reached through listener.pair. With i = 0 the bound port is
     * known only from onChannelOpened.
     */
    public final Channel5 createChannelPair(ChannelType2 channelType2, String str, int i, KeyValueList keyValueList) {
        Channel5 listener = newChannel(channelType2, TransportType.LISTENER);
        Channel5 connection = listener.pair = newChannel(channelType2, TransportType.TCP);
        keyValueList.items.add(new ListenSpec(listener.id, channelType2, str, i, connection.id));
        return listener;
    }

    @Override
    public final String toString() {
        return "ReceiverSession(已结束=" + closed + ", 认证=" + authenticated + ", 投屏=" + (hiSightSession != null)
                + ", 帧=" + frameCount + ")";
    }

    /**
     * Ids come from the shared idAllocator and grow by one per channel; for example, nextId 5
     * gives id 5 and leaves 6. The channel is registered in channels so events carrying the id can
     * find it.
     */
    public final Channel5 newChannel(ChannelType2 channelType2, TransportType transportType) {
        IdAllocator allocator = this.idAllocator;
        int id = allocator.nextId;
        allocator.nextId = id + 1;
        Channel5 channel5 = new Channel5(id, channelType2, transportType);
        channels.put(id, channel5);
        return channel5;
    }

    /**
     * Marks an accepted TCP connection OPEN with the peer address str and starts the engine for
     * its role. That is the nearby connector, the auth session, the dmsdp session on the device
     * session connection, or a dmsdp stream for the control, audio and mic connections.
     */
    public final List onConnectionAccepted(long j, String str, int i) {
        CryptoContext factory = this.cryptoFactory;
        SessionFactory sessionFactory = (SessionFactory) factory.secondary;
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        ArrayList arrayList = keyValueList.items;
        try {
            // keeps the FrameException handler reachable for the compiler
            if (false) {
                throw (FrameException) null;
            }
            Channel5 channel5 = (Channel5) channels.get(i);
            // Only a channel still OPENING is accepted, so a second accept for the same id is
            // ignored.
            if (channel5 == null || channel5.transport != TransportType.TCP || channel5.state != ChannelState2.OPENING) {
                return arrayList;
            }
            channel5.state = ChannelState2.OPEN;
            channel5.address = str;
            if (channel5 == this.nearbyChannel) {
                arrayList.add(new NearbyConnectedEvent(str));
                // The nearby connector is created only when this link is accepted, and start(j)
                // produces its first output at once.
                ControlResult controlResult = nearbySession = factory.createDefaultConnector();
                this.currentSource = ConnectionKind.NEARBY;
                handleNearbyMessages(ControlResult.toItems(controlResult.protocol.start(j)), keyValueList);
                return arrayList;
            }
            if (channel5 == this.authTcpChannel) {
                // Nothing is sent here; the auth engine is first fed in onDataReceived.
                authSession = sessionFactory.createAuthSession();
                return arrayList;
            }
            if (channel5 == this.deviceSessionChannel) {
                byte[] key = storedAuthKey;
                // The device session needs the auth key, since both secureCipher and the dmsdp
                // session are built from it.
                if (key == null) {
                    throw new IllegalStateException("认证成功之前不该开业务 20 监听");
                }
                if (this.config.hiCarDataEnabled) {
                    // secureCipher exists only when config.hiCarDataEnabled. Without it, car data
                    // JSON is not inspected and no car data link opens.
                    this.secureCipher = new CryptoContext(key);
                }
                MultiWrapper multiWrapper = dmsdpSession = sessionFactory.createDmsdpSession(str, sessionKey, key);
                this.currentSource = ConnectionKind.DMSDP;
                handleDmsdpMessages(multiWrapper.openStream(StreamType.SESSION, j), keyValueList);
            } else if (channel5 == this.controlDataChannel) {
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                this.currentSource = ConnectionKind.DMSDP;
                handleDmsdpMessages(multiWrapper.openStream(StreamType.CONTROL, j), keyValueList);
            } else if (channel5 == (this.audioChannel != null ? this.audioChannel.pair : null)) {
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                this.currentSource = ConnectionKind.DMSDP;
                handleDmsdpMessages(multiWrapper.openStream(StreamType.AUDIO, j), keyValueList);
            } else if (channel5 == (this.micChannel != null ? this.micChannel.pair : null)) {
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                this.currentSource = ConnectionKind.DMSDP;
                handleDmsdpMessages(multiWrapper.openStream(StreamType.MIC, j), keyValueList);
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return arrayList;
    }

    /**
     * Audio errors never end the session. While the audio endpoint is still binding, it is retried
     * on a fresh random port until eight attempts have been made; after that, the engine's current
     * speaker session is ended with LISTEN_FAILED. An error on a live audio stream closes that
     * channel and tells the engine the AUDIO stream ended.
     */
    public final void handleAudioError(Channel5 channel5, String str, long j, KeyValueList keyValueList) throws FrameException {
        MultiWrapper multiWrapper = dmsdpSession;
        if (multiWrapper != null) {
            Channel5 audio = this.audioChannel;
            if (channel5 == audio && channel5.state == ChannelState2.OPENING) {
                closeAudioChannels(keyValueList);
                // connectAttempts counts the endpoints tried since the last AudioRequest. Failures
                // of attempts 1 to 7 retry, so at most eight ports are tried before giving up.
                if (connectAttempts < 8) {
                    addStatusMessage(ConnectionKind.SESSION, "音频端口开不了（" + str + "），换一个端口再试", keyValueList);
                    openAudioChannel(keyValueList);
                    return;
                }
                this.currentSource = ConnectionKind.DMSDP;
                ProtocolClient controller = (ProtocolClient) multiWrapper.target;
                controller.ensureOpen();
                ResponseSink buffer = new ResponseSink();
                ArrayList items = buffer.events;
                try {
                    SpeakerSessionManager engine = controller.audioChannel;
                    if (engine != null) {
                        ResponseSink previous = engine.currentSink;
                        // The engine writes its events into currentSink, so the sink is pointed at
                        // buffer for endSession. The finally restores the previous sink even if
                        // ending the session throws.
                        engine.currentSink = buffer;
                        try {
                            TrackState listener = engine.currentSession;
                            if (listener != null) {
                                buffer.events.add(new StateChange((String) listener.source.engine, str));
                                engine.endSession(listener, SessionEndReason.LISTEN_FAILED, null);
                            }
                        } finally {
                            engine.currentSink = previous;
                        }
                    }
                } catch (RuntimeException e) {
                    items.add(new AudioWarning(0,
                            "音频处理出错（" + e.getClass().getSimpleName() + "："
                            + e.getMessage() + "），已忽略"));
                }
                handleDmsdpMessages(items, keyValueList);
                return;
            }
            // A stream exists on the accepted TCP connection, or on a UDP endpoint once its first
            // datagram has opened the stream. A TCP listener that fails after binding has none.
            boolean audioStream = channel5 == (audio != null ? audio.pair : null)
                    || (channel5 == audio && channel5.transport == TransportType.UDP && audioUdpSent);
            boolean wasOpen = channel5.state == ChannelState2.OPEN;
            closeChannel(channel5, keyValueList);
            addStatusMessage(ConnectionKind.SESSION, channel5.type.label + "出错（" + str + "），只影响声音", keyValueList);
            if (audioStream && wasOpen) {
                this.currentSource = ConnectionKind.DMSDP;
                handleDmsdpMessages(multiWrapper.processCommand(StreamType.AUDIO, j), keyValueList);
            }
        }
    }

    /**
     * Called after the audio endpoint has turned OPEN. It reports audioPort to the speaker engine
     * through a fresh ResponseSink, records j as the controller's start time, and processes the
     * events collected in that sink.
     */
    public final void handleAudioPortOpened(long j, KeyValueList keyValueList) {
        Channel5 audio = this.audioChannel;
        if (audio != null && audio.state == ChannelState2.OPEN) {
            MultiWrapper multiWrapper = dmsdpSession;
            if (multiWrapper != null) {
                this.currentSource = ConnectionKind.DMSDP;
                int port = this.audioPort;
                ProtocolClient controller = (ProtocolClient) multiWrapper.target;
                if (1 <= port && port < 65536) {
                    controller.ensureOpen();
                    controller.startTime = j;
                    ResponseSink buffer = new ResponseSink();
                    ArrayList items = buffer.events;
                    try {
                        SpeakerSessionManager engine = controller.audioChannel;
                        if (engine != null) {
                            engine.onPortOpened(port, j, buffer);
                        }
                    } catch (RuntimeException e) {
                        items.add(new AudioWarning(0,
                                "音频处理出错（" + e.getClass().getSimpleName()
                                + "：" + e.getMessage() + "），已忽略"));
                    }
                    handleDmsdpMessages(items, keyValueList);
                    return;
                }
                ArrayDummy.debug(ArrayHashUtils.format(port, "端口超出范围: "));
            }
        }
    }

    /**
     * Handles the peer closing an OPEN TCP connection. The channel is closed first so nothing more
     * is written to it, then its role decides. Losing car data, audio, mic, video or remote
     * control ends only that part. Losing the nearby or auth link ends the session unless that
     * link's work is done, and losing a dmsdp link ends it unless the next stage already runs.
     */
    public final List onChannelClosed(long j, int i) {
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            Channel5 channel5 = (Channel5) channels.get(i);
            if (channel5 == null || channel5.transport != TransportType.TCP || channel5.state != ChannelState2.OPEN) {
                return keyValueList.items;
            }
            closeChannel(channel5, keyValueList);
            if (channel5 == this.carDataChannel) {
                closeCarDataChannel(keyValueList);
            } else if (channel5 == this.nearbyChannel) {
                replyControlRequest(keyValueList);
            } else if (channel5 == this.authTcpChannel) {
                // After a successful auth the auth link may close freely. Before that, the
                // engine's remaining frames are processed, and a ConnectEvent among them ends the
                // session.
                if (!authenticated) {
                    this.currentSource = ConnectionKind.AUTH;
                    DelegatingCipher delegatingCipher = authSession;
                    if (delegatingCipher == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    handleAuthMessages(delegatingCipher.listFrames(), keyValueList);
                }
            } else if (channel5 == this.deviceSessionChannel) {
                this.currentSource = ConnectionKind.DMSDP;
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                handleDmsdpMessages(multiWrapper.processCommand(StreamType.SESSION, j), keyValueList);
                // The device session link may close only after it has negotiated the control
                // channel; otherwise the session fails.
                if (!closed && controlChannel == null) {
                    shutdown(new FailureEvent2(ChannelType2.DMSDP_SESSION, "还没协商出设备控制端口", 1), keyValueList);
                }
            } else if (channel5 == this.controlDataChannel) {
                this.currentSource = ConnectionKind.DMSDP;
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                handleDmsdpMessages(multiWrapper.processCommand(StreamType.CONTROL, j), keyValueList);
                if (!closed) {
                    // Losing the control data link is tolerated only while projection runs.
                    if (hiSightSession != null && !hiSightClosed) {
                        addStatusMessage(ConnectionKind.SESSION, "设备控制连接被手机关闭，投屏继续", keyValueList);
                    } else {
                        shutdown(new FailureEvent2(ChannelType2.DMSDP_CONTROL, "投屏还没开始", 1), keyValueList);
                    }
                }
            } else if (channel5 == this.hiSightControlChannel) {
                onHiSightControlClosed(keyValueList);
            } else if (channel5 == this.videoChannel) {
                this.currentSource = ConnectionKind.HISIGHT;
                MultiWrapper multiWrapper = hiSightSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                handleHiSightMessages(multiWrapper.stopVideo(), keyValueList);
            } else if (channel5 == this.remoteControlChannel) {
                this.currentSource = ConnectionKind.HISIGHT;
                MultiWrapper multiWrapper = hiSightSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                handleHiSightMessages(multiWrapper.stopRemoteControl(), keyValueList);
            } else if (channel5 == (this.audioChannel != null ? this.audioChannel.pair : null)) {
                this.currentSource = ConnectionKind.DMSDP;
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                handleDmsdpMessages(multiWrapper.processCommand(StreamType.AUDIO, j), keyValueList);
            } else if (channel5 == (this.micChannel != null ? this.micChannel.pair : null)) {
                this.currentSource = ConnectionKind.DMSDP;
                MultiWrapper multiWrapper = dmsdpSession;
                if (multiWrapper == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                handleDmsdpMessages(multiWrapper.processCommand(StreamType.MIC, j), keyValueList);
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return keyValueList.items;
    }

    /**
     * Marks an outbound TCP connection OPEN and starts its protocol. The car data link reports its
     * port to the phone, and the hiSight control, video and remote-control links start their
     * engine phases.
     */
    public final List onConnectionEstablished(long j, int i, int i2) {
        if (closed) {
            return EmptyCollections.EMPTY_LIST;
        }
        KeyValueList keyValueList = new KeyValueList(1);
        try {
            // keeps the FrameException handler reachable for the compiler
            if (false) {
                throw (FrameException) null;
            }
            Channel5 channel5 = (Channel5) channels.get(i);
            if (channel5 == null || channel5.transport != TransportType.TCP || channel5.state != ChannelState2.OPENING) {
                return keyValueList.items;
            }
            channel5.state = ChannelState2.OPEN;
            if (channel5 == this.carDataChannel) {
                // i2 is reported to the phone in a cmdId 5 device message of type 17; for example,
                // i2 = 50123 sends {"cmdId":"5","port":50123}.
                byte[] bytes = ("{\"cmdId\":\"5\",\"port\":" + i2 + "}").getBytes(StandardCharsets.UTF_8);
                MultiWrapper multiWrapper1 = dmsdpSession;
                if (multiWrapper1 != null) {
                    handleDmsdpMessages(multiWrapper1.sendDeviceMessage(17, bytes), keyValueList);
                }
                addStatusMessage(ConnectionKind.DMSDP, "HiCar data socket connected", keyValueList);
                // The car data socket carries the app list: the player shows it loading and asks for it.
                keyValueList.items.add(new LoadingEvent());
                return keyValueList.items;
            }
            // The hiSight links exist only after hiSightSession has been built, so without it
            // nothing more applies.
            MultiWrapper multiWrapper = hiSightSession;
            if (multiWrapper == null) {
                return keyValueList.items;
            }
            if (channel5 == this.hiSightControlChannel) {
                this.currentSource = ConnectionKind.HISIGHT;
                handleHiSightMessages(multiWrapper.announce(), keyValueList);
            } else if (channel5 == this.videoChannel) {
                this.currentSource = ConnectionKind.HISIGHT;
                handleHiSightMessages(multiWrapper.startVideo(), keyValueList);
                if (!closed) {
                    // A remote-control request parked while video was connecting is opened now,
                    // once, and the parked port is cleared.
                    int port = pendingRemoteControlPort;
                    if (port != 0) {
                        pendingRemoteControlPort = 0;
                        this.remoteControlChannel = openTcpChannel(this, ChannelType2.REMOTE_CONTROL, phoneIp, port, keyValueList);
                    }
                }
            } else if (channel5 == this.remoteControlChannel) {
                this.currentSource = ConnectionKind.HISIGHT;
                handleHiSightMessages(multiWrapper.startRemoteControl(), keyValueList);
            }
        } catch (FrameException e) {
            ConnectionKind connectionKind = currentSource;
            String message = e.getMessage();
            if (message == null) {
                message = "数据格式不对";
            }
            shutdown(new FailureEvent2(connectionKind, message), keyValueList);
        } catch (DataException e2) {
            String message2 = e2.getMessage();
            if (message2 == null) {
                message2 = "";
            }
            shutdown(new ErrorResultEvent(message2, 1), keyValueList);
        } catch (Exception e3) {
            ConnectionKind connectionKind2 = currentSource;
            shutdown(new ErrorResultEvent(connectionKind2 + "：" + ErrorText.describe(e3), 0), keyValueList);
        }
        return keyValueList.items;
    }
}
