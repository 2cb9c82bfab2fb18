/*
 * Runs the car side of a wireless pairing session. It starts on a Bluetooth control channel,
 * authenticates over an RFCOMM sub-channel, and negotiates a Wi-Fi frequency with the phone. It
 * then brings up a hotspot, hands the phone its network details and passes control to a
 * ReceiverSession. Each entry point takes the caller's current time and a KeyValueList batch, and
 * reports its results by appending commands, events and diagnostics to that batch. Replies built
 * through ControlChannelSession are converted back into messages and fed into handleMessages, so
 * handlers re-enter one another. A single closed flag, set by abort, stops every loop.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/**
 * Holds all per-session state in public mutable fields that the handlers read and advance; the
 * shown code keeps no locks.
 */
public final class WirelessSession {

    // ----- 配置 -----
    public final ChannelConfig config;
    /** Takes the phone's video frames (the decoder); handed to the Wi-Fi session. */
    public final ResultListener context;
    /** Builds the control protocol (createConnector) and the auth engine (createSession). */
    public final CryptoContext factory;

    // ----- 运行态 -----
    public final IdAllocator idAllocator;
    /**
     * Maps every id handed out by newChannel to its Channel; nothing in the shown code removes
     * entries, not even when abort closes the channels.
     */
    public final HashMap<Integer, Channel> channelMap;
    /**
     * Set once, in abort, and never cleared; each event loop checks it per item so nothing is
     * emitted after the session ends, and isExpired reports false once it is set.
     */
    public boolean closed;
    /**
     * Last phase reached; reply helpers overwrite it (BLUETOOTH for sub-channel answers,
     * NEGOTIATION for frequency answers, PHONE_JOIN for the network hand-off), and failures carry
     * their own stage instead.
     */
    public ProgressStage stage;

    // ----- 对端信息 -----
    public int frequency;          // 0 = 还没协商
    /**
     * Filled only by onNetworkReady; while null, an authenticated negotiation request is parked in
     * pendingRequest instead of answered.
     */
    public HotspotInfo hotspot;
    /**
     * At most one parked negotiation request; a newer one overwrites it, and onNetworkReady or
     * abort clears it.
     */
    public NegotiationRequest pendingRequest;
    /**
     * Cleared when authentication succeeds and by abort.
     */
    public Long handshakeDeadline;
    /** Auth must finish by this time once the auth link is up. */
    public Long authDeadline;

    // ----- 6 位配对码 -----
    public final String pairingCode;

    // ===================== WiFi 连接期的状态 =====================
    public Long wifiDeadline;
    /**
     * Set when the negotiation sub-session reports NearbyConnectedEvent.
     */
    public boolean wifiConnected;
    /**
     * Wi-Fi control port; 0 means none yet, and handleWifiPort accepts only the first valid value.
     */
    public int port;
    /**
     * Phone-join deadline set by handleWifiPort, cleared by NearbyConnectedEvent or abort.
     */
    public Long portDeadline;
    /**
     * Gates MacMessage handling: a MAC that arrives before the port is open is only logged.
     */
    public boolean portOpened;
    /**
     * Ensures the network details are sent to the phone only once; later MAC reports are logged
     * and ignored.
     */
    public boolean macReceived;

    // ===================== 认证成功后的状态 =====================
    public byte[] sessionKey;
    /**
     * Set by the Succeeded event; until then every negotiation request is rejected with BUSY.
     */
    public boolean authenticated;
    /**
     * Copied from the Succeeded event; PIN_PAIRING here changes how the negotiation sub-session's
     * config is created.
     */
    public PairingMode pairingMode;
    public String tag;             // 认证结果里带的标记

    // ===================== 子通道 =====================
    public boolean pending;
    /**
     * Auth sub-channel requests that arrived while the auth channel was missing or still OPENING;
     * handleRfcommPort drains them.
     */
    public final ArrayList<SocketRequest2> pendingRfcomm;
    /**
     * Set to now + 5 s when a valid RFCOMM channel number arrives; cleared by abort.
     */
    public Long rfcommDeadline;
    public Channel controlChannel;
    public Channel authChannel;    // 认证子通道
    public Channel authWifiChannel; // 认证子通道的配对端
    public Channel dataChannel;    // 数据子通道
    public Channel wifiChannel;    // WiFi 主通道
    public Channel listenChannel;  // 蓝牙控制通道的监听端
    public DelegatingCipher auth;
    /** start ran; idle sessions open nothing. */
    public boolean started;
    public boolean idle;
    /**
     * Created when the phone accepts the negotiated frequency; abort stops it through
     * onTimeoutCheck.
     */
    public ReceiverSession negotiation; // 协商引导子会话
    /**
     * Set on the first accepted NegotiationReply so a repeated confirmation cannot build a second
     * sub-session.
     */
    public boolean replyConfirmed;

    /**
     * Only allocates state; no channel is opened and nothing is emitted until messages or events
     * are fed in.
     */
    public WirelessSession(ChannelConfig config, ResultListener context, CryptoContext factory) {
        this.config = config;
        this.context = context;
        this.factory = factory;
        this.idAllocator = new IdAllocator();
        // Ids start at 1, so the first channel created gets id 1 and 0 is never handed out by this
        // allocator.
        this.idAllocator.nextId = 1;
        this.channelMap = new HashMap<>();
        this.stage = ProgressStage.BLUETOOTH;

        // 生成 6 位数字配对码
        String randomText = String.valueOf(config.random.nextInt(1000000));
        // nextInt(1000000) yields 0..999999, and left-padding with '0' keeps the code exactly six
        // digits, e.g. 4821 becomes "004821".
        this.pairingCode = StringUtils.padStart(randomText, 6, '0');

        this.pendingRfcomm = new ArrayList<>();
    }

    /** 关掉一个通道。蓝牙和 WiFi 需要分别收尾。 */
    public static void closeChannel(Channel channel, KeyValueList batch) {
        // Null and already-closed channels are skipped, so abort can pass every slot without
        // emitting duplicate close commands.
        if (channel == null) {
            return;
        }
        if (channel.state == ChannelState.CLOSED) {
            return;
        }
        channel.state = ChannelState.CLOSED;
        CloseCommand closeCmd;
        // Wi-Fi network channels need a Wi-Fi close command, and every other type gets an RFCOMM
        // close; the channel is marked CLOSED before the command is queued.
        if (channel.type == AuthType.WIFI_NETWORK) {
            closeCmd = new CloseWifiCommand(channel.id);
        } else {
            closeCmd = new CloseRfcommCommand(channel.id);
        }
        CloseCommand cmd = closeCmd;
        batch.items.add(cmd);
    }

    /**
     * 根据热点信息和 WiFi 控制端口，拼出发给手机的网络信息。
     *
     * 手机地址 = 热点网段里 .2～.100 中第一个不是车机自己的地址。
     */
    public static WifiInfo2 buildWifiInfo2(HotspotInfo hotspot, int port) {
        // The phone address is derived rather than reported: the car's own IPv4 prefix is kept and
        // the host part tried from 2 upward.
        String carIp = hotspot.ipAddress;
        if (PrefsUtil.isIpv4(carIp)) {
            // 取到最后一个点为止的网段前缀
            String prefix = carIp.substring(0, StringUtils.lastIndexOf(carIp, '.', 0, 6) + 1);
            int i = 2;
            while (i < 101) {
                String phoneIp = prefix + i;
                if (!phoneIp.equals(carIp)) {
                    return new WifiInfo2(
                            phoneIp, hotspot.ssid, hotspot.password, hotspot.bssid,
                            carIp, hotspot.frequency, port
                    );
                }
                i++;
            }
            Log2.stateError("网段里 .2～.100 都被占了");
            return null;
        }
        // A non-IPv4 car address, such as an IPv6 one, yields null after the error is logged.
        Log2.formatError("车机 IP 不是 IPv4 地址");
        return null;
    }

    /**
     * 用某个频率回应手机的数据通道协商请求。
     */
    public final void startWifiNegotiation(NegotiationRequest req, int freq, long now, KeyValueList batch) {
        // Stored before anything is sent, so a retransmitted request (see handleMessages) is
        // answered with this same frequency and a NegotiationReply is no longer ignored as
        // premature.
        this.frequency = freq;
        ControlResult result = this.controlResult;
        if (result != null) {
            this.stage = ProgressStage.NEGOTIATION;
            ControlChannelSession ctx = result.control;
            NegotiationHeader header = req.header;
            if (ctx.abandoned) {
                Log2.stateError("控制通道已作废");
                return;
            }
            // mapCode returning null means the frequency has no known channel code, so no answer
            // is sent.
            if (ChannelPlan.mapCode(freq) != null) {
                ArrayList list = new ArrayList(1);
                int msgId = header.messageId;
                // Inner payload is a byte 1 followed by the frequency; it becomes TLV type 3 after
                // the request's messageId and the value 1, and the result is framed as type 2.
                ByteWriter writer = new ByteWriter(6, 0);
                writer.writeByte(1);
                writer.writeValue(freq);
                byte[] payload = writer.toBytes();
                ByteWriter writer2 = new ByteWriter(12, 0);
                writer2.writeValue(msgId);
                writer2.writeValue(1);
                AuthIdGenerator.writeTlv(writer2, 3, payload);
                byte[] response = writer2.toBytes();
                byte[] frame = AuthIdGenerator.frame(2, response);
                // sendFrame collects the encoded output in list, which is converted to messages
                // and run through handleMessages so any resulting messages are processed before
                // returning.
                ctx.sendFrame(4, frame, list);
                handleMessages(ControlResult.toMessages(list), now, batch);
            } else {
                Log2.argumentError(MessageFormat.withNumber(freq, "不是 2.4 GHz 或 5 GHz 的信道频率: "));
            }
        } else {
            Log2.stateError("Required value was null.");
        }
    }

    /**
     * 用给定的 RFCOMM 通道号回应手机的子通道请求。
     */
    public final void openRfcommChannel(SocketRequest2 req, int channelIdVal, long now, KeyValueList batch) {
        ControlResult result = this.controlResult;
        if (result != null) {
            this.stage = ProgressStage.BLUETOOTH;
            ControlChannelSession ctx = result.control;
            SocketOpenRequest rfcomm = req.payload;
            if (ctx.abandoned) {
                Log2.stateError("控制通道已作废");
                return;
            }
            // RFCOMM answers only make sense when the control link itself is Bluetooth; on any
            // other link the request is dropped after logging.
            if (ctx.channelType == ChannelType.BLUETOOTH) {
                // Valid RFCOMM channel numbers are 1..30; 0 or 31 are rejected here, the same
                // range handleRfcommPort checks.
                if (1 <= channelIdVal && channelIdVal < 31) {
                    int a1 = rfcomm.sourceId;
                    int a2 = rfcomm.serviceId;
                    int a3 = rfcomm.channelId;
                    byte[] a4 = rfcomm.tag;
                    int a5 = rfcomm.version;
                    UUID uuidVal = ControlChannelSession.primaryServiceUuid;
                    // 从请求参数解析出 UUID，按大端序写成 16 字节
                    UUID sessionUuid = AuthIdGenerator.serviceUuid(rfcomm);
                    byte[] o = new byte[16];
                    int idx = 0;
                    // Big-endian split: for idx 0 the shift is 56, so o[0] gets the top byte of
                    // the most significant half and o[8] the top byte of the least significant
                    // half; idx 7 shifts by 0 for the last bytes.
                    while (idx < 8) {
                        long longVal = sessionUuid.getMostSignificantBits();
                        int shift = 56 - idx * 8;
                        o[idx] = (byte) (longVal >>> shift);
                        long longVal2 = sessionUuid.getLeastSignificantBits();
                        o[idx + 8] = (byte) (longVal2 >>> shift);
                        idx++;
                    }
                    // The answer reuses the request's identifiers and puts the chosen channel
                    // number and the 16 UUID bytes in, then loops through handleMessages like
                    // every other reply.
                    ArrayList payload = ctx.buildSocketFrame(a1, 0, channelIdVal, a2, a3, a4, a5, o);
                    ArrayList failFrame = ControlResult.toMessages(payload);
                    handleMessages(failFrame, now, batch);
                } else {
                    Log2.argumentError(MessageFormat.withNumber(channelIdVal, "RFCOMM 通道号必须在 1～30 之间，实际 "));
                }
            } else {
                Log2.stateError("只有蓝牙控制通道上才开 RFCOMM 子通道");
            }
        } else {
            Log2.stateError("Required value was null.");
        }
    }

    /**
     * 拿热点的频率跟手机报的能力比对，决定回频率还是拒绝协商。
     */
    public final void negotiateWithBand(NegotiationRequest req, long now, KeyValueList batch) {
        HotspotInfo hotspot = this.hotspot;
        if (hotspot != null) {
            int freq = hotspot.frequency;
            WifiCapability clientInfo = req.clientInfo;

            // 2.4 GHz covers 2412..2484 MHz; only an explicit FALSE from the phone blocks it, so a
            // missing (null) capability still allows, e.g., 2437 MHz.
            if (2412 <= freq && freq < 2485 && ChannelPlan.mapCode(freq) != null) {
                // 检查手机是否禁 2.4G
                boolean blocked24 = ObjectUtils.equal(clientInfo.band24G, Boolean.FALSE);
                if (!blocked24) {
                    startWifiNegotiation(req, freq, now, batch);
                    return;
                }
            } else if (5160 <= freq && freq < 5886 && ChannelPlan.mapCode(freq) != null) {
                // 5 GHz covers 5160..5885 MHz and requires the phone to report band5G as TRUE; a
                // null channel list allows any mapped channel, otherwise the hotspot's channel
                // code must be listed.
                LinkedHashSet channels = clientInfo.decodeChannels();
                Boolean outside5G = clientInfo.band5G;
                Boolean requirement = Boolean.TRUE;
                boolean isRequired = ObjectUtils.equal(outside5G, requirement);
                if (isRequired && (channels == null || channels.contains(ChannelPlan.mapCode(freq)))) {
                    startWifiNegotiation(req, freq, now, batch);
                    return;
                }
            }
            // Any other outcome, including a frequency outside both bands, answers NO_CHANNEL and
            // then ends the session, since the hotspot cannot move to suit the phone.
            rejectNegotiation(req, RejectReason.NO_CHANNEL, "手机用不了热点所在的频率", now, batch);
            String ss = Strings.surround(freq, "热点在 ", " MHz，手机报的能力用不了");
            abort(new FailureEvent(ProgressStage.NEGOTIATION, ss), now, batch);
        } else {
            Log2.stateError("Required value was null.");
        }
    }

    /**
     * 判断一个 deadline 是不是到了。会话已关或者还没设 deadline 就永远 false。
     */
    public final boolean isExpired(Long deadline, long now) {
        // Example: deadline 1000 and now 1000 is expired, now 999 is not; a closed session or
        // unset deadline never expires.
        if (!this.closed) {
            if (deadline != null) {
                return now >= deadline.longValue();
            }
            return false;
        }
        return false;
    }

    /**
     * 会话走到头，把所有活跃的东西清干净。
     *
     * 顺序：先停协商 → 关所有通道 → 抹掉会话密钥、清状态和 deadline → 记一条 SessionClosedEvent。
     */
    public final void abort(AbstractError reason, long now, KeyValueList batch) {
        if (!this.closed) {
            // Set first so that abort calls reached again through the nested handlers below return
            // immediately.
            this.closed = true;
            ReceiverSession negotiation = this.negotiation;

            // 先停协商
            if (negotiation != null) {
                if (!negotiation.closed) {
                    List<Event> stopCmds;
                    try {
                        // onTimeoutCheck is used as the stop call; any exception is swallowed and
                        // treated as no commands so the rest of the teardown still runs.
                        stopCmds = negotiation.onTimeoutCheck(now);
                    } catch (Exception e) {
                        stopCmds = Lists.EMPTY;
                    }
                    List<Event> commandList = stopCmds;

                    for (Event cmd : commandList) {
                        // 别把停协商产生的 Ended 往外传
                        if (!(cmd instanceof Ended)) {
                            batch.addFilter(cmd);
                        }
                    }
                }
            }

            // 关所有通道
            Channel[] channelsToClose = {
                this.authWifiChannel,
                this.authChannel,
                this.dataChannel,
                this.controlChannel,
                this.listenChannel,
                this.wifiChannel
            };
            // listOf may contain nulls here; closeChannel skips them.
            List<Channel> channelList = ListUtils.listOf(channelsToClose);

            // Close commands go into the batch in array order: auth partner, auth, data, control,
            // the control listener, then the WiFi main channel.
            for (Channel channel : channelList) {
                closeChannel(channel, batch);
            }

            // 抹掉会话密钥
            byte[] keyToWipe = this.sessionKey;
            // The key is handed to ArrayFill.fill with a zero byte before its reference is
            // dropped.
            if (keyToWipe != null) {
                ArrayFill.fill((byte) 0, 0, 6, keyToWipe);
            }

            // 清状态
            this.sessionKey = null;
            this.pendingRfcomm.clear();
            this.pendingRequest = null;
            this.rfcommDeadline = null;
            this.handshakeDeadline = null;
            this.wifiDeadline = null;
            this.portDeadline = null;

            // 汇报结果
            SessionClosedEvent closed = new SessionClosedEvent(reason);
            // Exactly one SessionClosedEvent is produced per session, because the closed flag
            // guards the whole body.
            batch.items.add(closed);
        }
    }

    /**
     * 处理认证子通道流转来的一批事件。
     */
    public final void handleEvents(List events, long now, KeyValueList batch) {
        // actions is the batch's raw item list; direct adds bypass addFilter, which the code uses
        // for protocol events and diagnostics.
        ArrayList actions = batch.items;

        for (PeerEvent event : (List<PeerEvent>) events) {
            // A ConnectEvent earlier in the same list can abort the session, so the check runs
            // before each event.
            if (this.closed) {
                break;
            }

            if (event instanceof SendPacket) {
                // 认证子通道有数据 → 如果配对端开着，转过去
                Channel authWifi = this.authWifiChannel;
                byte[] data = ((SendPacket) event).data;
                // Data for the paired channel is dropped when that channel is absent or not yet
                // OPEN; nothing is buffered.
                if (authWifi != null && authWifi.state == ChannelState.OPEN) {
                    actions.add(new DataEvent(authWifi.id, data));
                }
            } else if (event instanceof HandshakeAnswered) {
                batch.addFilter(new ProtocolEvent(0, ((HandshakeAnswered) event).mode));
            } else if (event instanceof Succeeded) {
                // 认证完成事件
                Succeeded hs = (Succeeded) event;

                // 存密钥（数组重拷一份）
                byte[] keyBytes = hs.sessionKey;
                // The session keeps its own copy and then zeroes the event's array, so the
                // engine's buffer no longer holds the key.
                byte[] copied = Arrays.copyOf(keyBytes, keyBytes.length);
                this.sessionKey = copied;
                // 原始密钥也得擦
                ArrayFill.fill((byte) 0, 0, 6, keyBytes);

                // 存身份信息
                this.authenticated = true;
                this.tag = hs.tag;
                this.pairingMode = hs.mode;
                this.handshakeDeadline = null;

                // 通知上层
                PairingMode protoMode = this.pairingMode;
                batch.addFilter(new ProtocolEvent(protoMode));

                // 创建 WiFi 主通道
                if (this.wifiChannel == null) {
                    Channel newChannel = newChannel(AuthType.WIFI_NETWORK, false);
                    this.wifiChannel = newChannel;
                    // 10 秒
                    this.wifiDeadline = now + 10000L;
                    // 发开通道命令
                    WifiOpenEvent openEvent = new WifiOpenEvent(newChannel.id);
                    actions.add(openEvent);
                }
            } else if (event instanceof ConnectEvent) {
                // 连接失败
                ConnectFailEvent failure = new ConnectFailEvent(((ConnectEvent) event).reason);
                abort(failure, now, batch);
            } else if (event instanceof AuthEvent) {
                // 认证过程的日志
                String msg = ((AuthEvent) event).message;
                batch.addFilter(new Diagnostic(ConnectionKind.AUTH, msg));
            } else {
                // An unknown event type logs and stops processing the rest of the list.
                Log2.unreachable();
                return;
            }
        }
    }

    /**
     * 处理控制通道上解析出的消息，每条消息进来之后会话状态就走到下一步。
     */
    public final void handleMessages(ArrayList messages, long now, KeyValueList batch) {
        // Re-entrant: reply helpers and abort push their own output back through this method, so
        // state may change in the middle of the loop and the closed check comes first.
        ArrayList actions = batch.items;

        for (Message2 msg : (ArrayList<Message2>) messages) {
            if (this.closed) {
                break;
            }

            if (msg instanceof DataPacket) {
                // 数据帧 → 如果数据子通道开着，转过去
                Channel dataChannel = this.controlChannel;
                byte[] data = ((DataPacket) msg).data;
                if (dataChannel != null && dataChannel.state == ChannelState.OPEN) {
                    int chId = dataChannel.id;
                    actions.add(new DataEvent(chId, data));
                }
            } else if (msg instanceof ReadyFlag) {
                // 就绪标记 → 转给上层
                boolean ready = ((ReadyFlag) msg).ready;
                actions.add(new ReadyEvent(ready));
            } else if (ObjectUtils.equal(msg, TimeoutMarker.HANDSHAKE_TIMEOUT)) {
                // 握手超时
                FailureEvent failEvent = new FailureEvent(
                        ProgressStage.BLUETOOTH,
                        "连上后 5 秒内握手没完成"
                );
                abort(failEvent, now, batch);
            } else if (msg instanceof SocketRequest2) {
                SocketRequest2 openReq = (SocketRequest2) msg;
                // 看是不是认证子通道
                if (openReq.businessType == 0x13 && openReq.rfcomm) {
                    Channel existingAuth = this.authChannel;
                    if (existingAuth == null) {
                        // 没有认证通道：请求排队，先开通道
                        ArrayList pendList = this.pendingRfcomm;
                        pendList.add(openReq);
                        if (this.controlResult == null) {
                            Log2.stateError("Required value was null.");
                            return;
                        }
                        UUID sessionUuid = ControlChannelSession.primaryServiceUuid;
                        UUID assemblyUuid = AuthIdGenerator.serviceUuid(openReq.payload);

                        // 认证通道及其配对端
                        Channel newAuth = newChannel(AuthType.BLUETOOTH_AUTH, true);
                        Channel newAuthWifi = newChannel(AuthType.BLUETOOTH_AUTH, false);
                        newAuth.partner = newAuthWifi;

                        int otherId = newAuthWifi.id;
                        AuthChannelOpenEvent openAuthEvent = new AuthChannelOpenEvent(
                                newAuth.id, AuthType.BLUETOOTH_AUTH, assemblyUuid, otherId
                        );

                        // 存引用
                        this.authChannel = newAuth;
                        this.authWifiChannel = newAuth.partner;
                        actions.add(openAuthEvent);
                        continue;
                    }

                    // 已有通道的情况
                    ChannelState currentState = existingAuth.state;
                    ChannelState openingState = ChannelState.OPENING;
                    // While the channel is still opening, later requests join the same queue
                    // rather than opening a second channel.
                    if (currentState == openingState) {
                        // 还在开，把这条请求也排队
                        ArrayList pendList2 = this.pendingRfcomm;
                        pendList2.add(openReq);
                        continue;
                    }

                    ChannelState open2 = ChannelState.OPEN;
                    if (currentState != open2) {
                        String rejectReason = "认证子通道已经连上";
                        rejectChannelRequest(openReq, rejectReason, now, batch);
                    } else {
                        // 用已开通道的 RFCOMM 通道号回应
                        int chanIdVal = existingAuth.rfcommChannel;
                        openRfcommChannel(openReq, chanIdVal, now, batch);
                    }
                } else {
                    String rejectReason = "蓝牙控制通道上只开认证子通道";
                    rejectChannelRequest(openReq, rejectReason, now, batch);
                }
            } else if (msg instanceof NegotiationRequest) {
                NegotiationRequest negReq = (NegotiationRequest) msg;
                WifiCapability clientInfo = negReq.clientInfo;

                // The partial-decode warning is logged only while no frequency has been chosen, so
                // retransmits do not repeat it.
                if (clientInfo.errorOffset != null && this.frequency == 0) {
                    String warnMsg = "手机报的 WiFi 能力没有全解开，只用解开的部分：" + clientInfo;
                    batch.addFilter(new Diagnostic(ConnectionKind.SESSION, warnMsg));
                }

                if (!this.authenticated) {
                    String rejectReason = "认证完成之前收到数据通道协商请求";
                    rejectNegotiation(negReq, RejectReason.BUSY, rejectReason, now, batch);
                } else {
                    int reqCh = negReq.dataChannelType;
                    // Only data channel type 3 is accepted, as Wi-Fi; other types are rejected
                    // with NO_CHANNEL.
                    if (reqCh != 3) {
                        String rejectReason = Strings.surround(reqCh, "手机要的数据通道 ", " 不是 WiFi");
                        rejectNegotiation(negReq, RejectReason.NO_CHANNEL, rejectReason, now, batch);
                    } else if (this.frequency != 0) {
                        String note = "手机重发了数据通道协商请求，回同一个频率";
                        batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
                        startWifiNegotiation(negReq, this.frequency, now, batch);
                    } else if (this.hotspot != null) {
                        negotiateWithBand(negReq, now, batch);
                    } else {
                        // 热点还没好，先存着
                        this.pendingRequest = negReq;
                        String note = "热点还没开好，协商请求等热点就绪再回";
                        batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
                    }
                }
            } else if (msg instanceof NegotiationReply) {
                NegotiationReply reply = (NegotiationReply) msg;
                int currentFreq = this.frequency;

                // A reply with no frequency offered yet is only logged.
                if (currentFreq == 0) {
                    String note = "还没回协商应答就收到协商结果，忽略";
                    batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
                } else if (!reply.accepted) {
                    String reason;
                    int resultCode = reply.resultCode;
                    // Result 0xff means the phone has no usable data channel; any other refusal
                    // code is reported as busy, e.g. code 3 gives "手机忙（结果 3）".
                    if (resultCode == 0xff) {
                        reason = "手机：没有可用的数据通道";
                    } else {
                        reason = Strings.surround(resultCode, "手机忙（结果 ", "）");
                    }
                    FailureEvent failEvent = new FailureEvent(ProgressStage.NEGOTIATION, reason);
                    abort(failEvent, now, batch);
                } else {
                    boolean alreadyConfirmed = this.replyConfirmed;
                    if (alreadyConfirmed) {
                        String note = "手机重复确认了协商结果，忽略";
                        batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
                    } else {
                        Integer confirmedFreq = reply.frequency;
                        if (confirmedFreq != null) {
                            int confFreq = confirmedFreq.intValue();
                            // A mismatch is only logged; the session goes on with its own
                            // frequency.
                            if (confFreq != currentFreq) {
                                // 频率不对就只记一笔
                                String note = "手机确认的频率 " + confFreq + " MHz 和车机给的 " + currentFreq + " MHz 不同";
                                batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
                            }
                        }

                        this.replyConfirmed = true;
                        int freq = this.frequency;
                        // The session's own frequency, not the phone's confirmed one, is reported
                        // onward.
                        actions.add(new ChannelEvent(freq, 0));

                        HotspotInfo hotspotInfo = this.hotspot;
                        if (hotspotInfo == null) {
                            Log2.stateError("Required value was null.");
                            return;
                        }
                        String carIp = hotspotInfo.ipAddress;
                        byte[] key = this.sessionKey;
                        if (key == null) {
                            Log2.stateError("认证成功之前不该进 WiFi 阶段");
                            return;
                        }

                        boolean isPinPairing = this.pairingMode == PairingMode.PIN_PAIRING;
                        // The sub-session's config depends on PIN pairing and the car's IP; the
                        // pairing code goes to its SessionFactory.
                        ReceiverConfig appConfig = this.config.createSession(isPinPairing, carIp);
                        CryptoContext authContext = new CryptoContext(26, appConfig, new SessionFactory(appConfig, this.factory, this.pairingCode));
                        String tagVal = this.tag;
                        // AuthParams receives its own copy of the key, so wiping this session's
                        // key just after does not affect it.
                        AuthParams params = new AuthParams(carIp, tagVal, Arrays.copyOf(key, key.length));
                        IdAllocator idAlloc = this.idAllocator;
                        ReceiverSession neg = new ReceiverSession(appConfig, this.context, authContext, params, idAlloc);
                        this.negotiation = neg;

                        byte[] keyToErase = this.sessionKey;
                        if (keyToErase != null) {
                            ArrayFill.fill((byte) 0, 0, 6, keyToErase);
                        }
                        this.sessionKey = null;

                        if (neg != null) {
                            AuthParams authParams = neg.sessionParams;
                            List engineEvents;
                            // A ReceiverSession may be started only once; ready marks the
                            // start.
                            if (neg.ready) {
                                Log2.stateError("start 只能调用一次");
                                engineEvents = null;
                            } else {
                                neg.ready = true;
                                if (neg.closed) {
                                    engineEvents = Lists.EMPTY;
                                } else {
                                    KeyValueList buffer = new KeyValueList(1);
                                    try {
                                        // 引擎入口：手机连过来的主监听和它接受的连接
                                        neg.mainChannel = neg.createChannelPair(
                                                ChannelType2.CONTROL, (String) authParams.endpoint, 0, buffer);
                                        neg.nearbyChannel = neg.mainChannel.pair;
                                    } catch (ProtocolException2 e) {
                                        ConnectionKind src = neg.currentSource;
                                        String eMsg = e.getMessage();
                                        if (eMsg == null) eMsg = "数据格式不对";
                                        neg.shutdown(new FailureEvent2(src, eMsg), buffer);
                                    } catch (DataException e) {
                                        String eMsg = e.getMessage();
                                        if (eMsg == null) eMsg = "";
                                        neg.shutdown(new ErrorResultEvent(eMsg, 1), buffer);
                                    } catch (Exception e) {
                                        ConnectionKind src = neg.currentSource;
                                        String eMsg = ECFieldPoint.describe(e);
                                        String combined = src + "：" + eMsg;
                                        neg.shutdown(new ErrorResultEvent(combined, 0), buffer);
                                    }
                                    engineEvents = buffer.items;
                                }
                            }
                            // 逐一转换事件
                            for (Object eventObj : engineEvents) {
                                Event event = (Event) eventObj;
                                if (this.closed) break;

                                if (event instanceof DataEvent2) {
                                    // The sub-session's port report drives handleWifiPort, which
                                    // starts the phone-join timer and asks the phone for its MAC.
                                    handleWifiPort(((DataEvent2) event).port, now, batch);
                                } else if (event instanceof NearbyConnectedEvent) {
                                    this.wifiConnected = true;
                                    // The phone has joined, so the 20 s join deadline no longer
                                    // applies.
                                    this.portDeadline = null;
                                    batch.addFilter(event);
                                } else if (event instanceof Ended) {
                                    // The sub-session ending also ends this session.
                                    abort(new ErrorMessage(2, ((Ended) event).reason), now, batch);
                                } else {
                                    batch.addFilter(event);
                                }
                            }
                        }
                    }
                }
            } else if (msg instanceof MacMessage) {
                MacMessage macMsg = (MacMessage) msg;
                String phoneMac = macMsg.mac;

                if (!this.portOpened) {
                    String note = "还没要就收到了手机 MAC，忽略";
                    batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
                } else if (this.macReceived) {
                    String note = "手机重复报了 MAC，忽略";
                    batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
                } else {
                    HotspotInfo hotspotInfo = this.hotspot;
                    if (hotspotInfo == null) {
                        Log2.stateError("Required value was null.");
                        return;
                    }

                    int ctrlPort = this.port;
                    WifiInfo2 wifiInfo = buildWifiInfo2(hotspotInfo, ctrlPort);
                    this.macReceived = true;

                    // Checked after macReceived is set, so a missing control result still prevents
                    // a second attempt.
                    ControlResult result = this.controlResult;
                    if (result == null) {
                        Log2.stateError("Required value was null.");
                        return;
                    }

                    this.stage = ProgressStage.PHONE_JOIN;
                    ControlChannelSession ctx = result.control;

                    // 拼连接字符串
                    StringBuilder sx = new StringBuilder(128);
                    sx.append(wifiInfo.phoneIp);
                    sx.append("##");

                    // SSID 转义：把 "\" 再包一层避免歧义
                    String escapedSsid = wifiInfo.ssid;
                    // Backslashes in the SSID are doubled, e.g. a\b becomes a\\b, while newlines
                    // and "##" are left as they are.
                    String replaced = StringPrefixes.replace(escapedSsid, "\\", "\\\\");

                    sx.append(replaced);
                    sx.append('\n');
                    sx.append(wifiInfo.bssid);
                    sx.append('\n');
                    sx.append(wifiInfo.password);
                    sx.append('\n');
                    sx.append(wifiInfo.frequency);
                    sx.append("##version:3##");
                    sx.append(wifiInfo.port);
                    sx.append("##hicarApIp:");
                    sx.append(wifiInfo.carIp);

                    String payloadString = sx.toString();
                    Charset charset = StandardCharsets.UTF_8;
                    byte[] bytes = payloadString.getBytes(charset);

                    // 发消息并处理产出的帧
                    ArrayList encoded = ctx.sendMessage(AuthIdGenerator.frame(3, bytes));
                    ArrayList payloadResult = ControlResult.toMessages(encoded);
                    handleMessages(payloadResult, now, batch);

                    // The nested handling may have aborted, and nothing is queued after a close.
                    if (!this.closed) {
                        int cp = ctrlPort;
                        // The queued event carries the control port and the phone's MAC.
                        actions.add(new ChannelRejectedEvent(cp, phoneMac, null));
                    }
                }
            } else if (msg instanceof PeerError) {
                // These answers arrive only after the auth sub-channel exists, so they are logged
                // and do not change state.
                String note = "认证子通道已经有了，不理手机的应答（" + msg + "）";
                batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
            } else if (msg instanceof AuthChannelRejected) {
                int code = ((AuthChannelRejected) msg).state;
                String note = Strings.surround(code, "认证子通道已经有了，不理手机的拒绝（状态 ", "）");
                batch.addFilter(new Diagnostic(ConnectionKind.SESSION, note));
            } else if (ObjectUtils.equal(msg, TimeoutMarker.BUSY)) {
                FailureEvent failEvent = new FailureEvent(ProgressStage.PHONE_JOIN, "手机回了忙");
                abort(failEvent, now, batch);
            } else if (msg instanceof NotifyMessage) {
                String note = ((NotifyMessage) msg).text;
                batch.addFilter(new Diagnostic(ConnectionKind.NEARBY, note));
            } else {
                // An unknown message type logs and abandons the remaining messages.
                Log2.unreachable();
                return;
            }
        }
    }

    /**
     * 车机的 WiFi 直连组建好了：记下热点信息，WiFi 通道转 OPEN；手机先到的协商请求现在回。
     * A group for another (old) channel id, or a second report, is ignored.
     */
    public final void onNetworkReady(int channelId, HotspotInfo info, long now, KeyValueList batch) {
        Channel channel = this.wifiChannel;
        // Stale channel ids, a second report after the channel is OPEN, or a report after close
        // are all ignored.
        if (this.closed || channel == null || channel.id != channelId || channel.state != ChannelState.OPENING) {
            return;
        }
        channel.state = ChannelState.OPEN;
        this.hotspot = info;
        this.wifiDeadline = null;
        // Clearing wifiDeadline here stops the 10 s group deadline set on authentication.
        this.stage = ProgressStage.NEGOTIATION;
        batch.addFilter(new Diagnostic(ConnectionKind.SESSION, "WiFi 直连组好了：" + info));
        NegotiationRequest waiting = this.pendingRequest;
        // A negotiation request that arrived before the hotspot existed is answered now, against
        // the hotspot's actual frequency.
        if (waiting != null) {
            this.pendingRequest = null;
            negotiateWithBand(waiting, now, batch);
        }
    }

    /** 新建一个通道，分配 ID 并登记。 */
    public final Channel newChannel(AuthType type, boolean isControl) {
        // The allocator is shared with any ReceiverSession this session creates.
        IdAllocator allocator = this.idAllocator;
        int newId = allocator.nextId;
        allocator.nextId = newId + 1;
        Channel ch = new Channel(newId, type, isControl);
        this.channelMap.put(newId, ch);
        return ch;
    }

    /**
     * 认证子通道的 RFCOMM 通道号拿到了。
     *
     * 有效就把排队的子通道请求全处理掉；无效就全部拒绝并结束会话。
     */
    public final void handleRfcommPort(int portVal, long now, KeyValueList batch) {
        // A copy is taken and the queue cleared first, because answering re-enters handleMessages,
        // which can append new requests while the loop runs.
        ArrayList<SocketRequest2> pending = new ArrayList<>(this.pendingRfcomm);
        this.pendingRfcomm.clear();

        // Example: port 5 opens every queued request on channel 5, while port 0 or 31 rejects them
        // all and aborts at the AUTH stage.
        if (1 <= portVal && portVal < 31) {
            // 5 秒后超时
            this.rfcommDeadline = now + 5000L;

            // 逐个开
            Iterator iter = pending.iterator();
            while (iter.hasNext()) {
                SocketRequest2 req = (SocketRequest2) iter.next();
                // Answering one request can end the session; the remaining requests are then
                // dropped.
                if (this.closed) break;

                openRfcommChannel(req, portVal, now, batch);
            }
        } else {
            // 通道号非法 → 拒绝所有排队请求并结束
            Iterator iter = pending.iterator();
            while (iter.hasNext()) {
                SocketRequest2 req = (SocketRequest2) iter.next();
                String rejectReason = "拿不到 RFCOMM 通道号";
                rejectChannelRequest(req, rejectReason, now, batch);
            }
            FailureEvent failEvent = new FailureEvent(ProgressStage.AUTH, "认证子通道拿不到 RFCOMM 通道号");
            abort(failEvent, now, batch);
        }
    }

    /** WiFi 控制监听拿到端口后，记下来再让手机报 MAC。 */
    public final void handleWifiPort(int portVal, long now, KeyValueList batch) {
        // Only the first port is taken; later reports while port is nonzero are ignored.
        if (this.port != 0) {
            return;
        }

        // Valid TCP/UDP ports are 1..65535; 0 or anything out of range ends the session.
        if (1 <= portVal && portVal < 65536) {
            this.port = portVal;
            this.portOpened = true;

            // The phone has 20 s to join. A NearbyConnectedEvent from negotiation clears this deadline.
            this.portDeadline = now + 20000L;

            ControlResult result = this.controlResult;
            if (result != null) {
                this.stage = ProgressStage.PHONE_JOIN;
                ControlChannelSession ctx = result.control;
                // Frame type 1 with an empty body is the request for the phone to report its MAC,
                // which MacMessage then handles.
                byte[] msg2 = AuthIdGenerator.frame(1, AuthIdGenerator.EMPTY);
                ArrayList payload = ctx.sendMessage(msg2);
                ArrayList payloadResult = ControlResult.toMessages(payload);
                handleMessages(payloadResult, now, batch);
            } else {
                Log2.stateError("Required value was null.");
            }
        } else {
            FailureEvent failEvent = new FailureEvent(ProgressStage.PHONE_JOIN, "WiFi 控制监听没有拿到端口");
            abort(failEvent, now, batch);
        }
    }

    /** 拒绝协商：记日志并回手机拒绝原因。 */
    public final void rejectNegotiation(NegotiationRequest req, RejectReason reason, String logMsg, long now, KeyValueList batch) {
        // The enum name is logged, but only reason.code goes on the wire.
        String reason2 = "拒绝数据通道协商（" + reason.name() + "）：" + logMsg;
        batch.addFilter(new Diagnostic(ConnectionKind.SESSION, reason2));

        ControlResult result = this.controlResult;
        if (result != null) {
            this.stage = ProgressStage.NEGOTIATION;
            ControlChannelSession ctx = result.control;
            NegotiationHeader header = req.header;

            if (ctx.abandoned) {
                Log2.stateError("控制通道已作废");
                return;
            }

            ArrayList list = new ArrayList(1);
            int msgId = header.messageId;

            ByteWriter writer = new ByteWriter(8, 0);
            // The reject body is just the request's messageId and the reason code, framed as type
            // 2 and sent like the accepting reply in startWifiNegotiation, without the frequency
            // TLV.
            writer.writeValue(msgId);
            writer.writeValue(reason.code);
            byte[] respBytes = writer.toBytes();
            byte[] msgBytes = AuthIdGenerator.frame(2, respBytes);
            ctx.sendFrame(4, msgBytes, list);
            handleMessages(ControlResult.toMessages(list), now, batch);
        } else {
            Log2.stateError("Required value was null.");
        }
    }

    /** 子通道请求被拒的回包。 */
    public final void rejectChannelRequest(SocketRequest2 openReq, String reasonMsg, long now, KeyValueList batch) {
        // The diagnostic is logged even when the control result is missing.
        String reason = "拒绝子通道请求（" + openReq + "）：" + reasonMsg;
        Diagnostic logEvent = new Diagnostic(ConnectionKind.SESSION, reason);
        batch.addFilter(logEvent);

        ControlResult result = this.controlResult;
        if (result != null) {
            this.stage = ProgressStage.BLUETOOTH;
            ControlChannelSession ctx = result.control;
            SocketOpenRequest rp = openReq.payload;

            // The reject frame is encoded from the original open request's payload and looped
            // through handleMessages.
            ArrayList fail = ctx.encodeSocketRequest(rp);
            ArrayList failResult = ControlResult.toMessages(fail);
            handleMessages(failResult, now, batch);
        } else {
            Log2.stateError("Required value was null.");
        }
    }

    /**
     * Lists only the closed, authenticated, frequency and Wi-Fi-connected fields, so it can be
     * logged without exposing the key or pairing code.
     */
    @Override
    public final String toString() {
        return "WirelessReceiverSession(已结束=" + this.closed + ", 认证=" + this.authenticated
                + ", 频率=" + this.frequency + ", WiFi 已接上=" + this.wifiConnected + ")";
    }

    // 字段

    /** 控制通道 */
    public ControlResult controlResult;
}
