/*
 * Runs the receiving side of a two-stream session protocol. One stream carries 0x7F-prefixed
 * session frames checked by CRC16. The other carries length-prefixed control frames, which start
 * in plain text and become encrypted once a SET_PARAMETER handshake selects aes128-ctr.
 * onSessionData and onControlData buffer partial input in their FrameReaders and handle every
 * complete frame queued. They put outgoing SendMessage frames and events into the caller's
 * ResponseSink and never write to a socket. Decrypted control payloads are either '$' device
 * records (device info, service offers, display port, speaker status) or text messages (heartbeat,
 * time sync, speaker session control). sendControlFrame, sendRequest and sendRaw build outgoing
 * traffic, and all session state is plain mutable fields with no locking.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProtocolClient {

    /**
     * Also reached as deviceRegistry.config in the device command handlers, which read deviceId,
     * streams and audioOutput from it and append offered service descriptors to its services
     * collection.
     */
    public final SessionConfig config;
    public final SecureRandom random;
    /**
     * Built from rkey. It decrypts every 0xAB control frame and, with random, encrypts outgoing
     * device records and text messages. The speaker session manager shares it.
     */
    public final Cipher2 cipher;
    /**
     * Holds the peer's device ID once the first command 101 arrives and a flag saying whether our
     * own registration record has been sent on this connection.
     */
    public final PeerRegistration deviceRegistry;
    /**
     * Null when the config has no audio output. Every speaker routing step in onControlData checks
     * this first; without it, speaker traffic falls through to generic events or the
     * unrecognised-payload count.
     */
    public final SpeakerSessionManager audioChannel;
    /**
     * Keeps bytes across calls, so a frame split over several reads is handled only once it is
     * complete. onSessionData indexes its ByteQueue by absolute pos and limit.
     */
    public final FrameReader sessionBuffer;
    public final FrameReader controlBuffer;
    /**
     * Advanced only after sendRequest has queued a message. Replies to the peer's requests echo
     * the peer's CSeq instead.
     */
    public int cseq; // CSeq of the next request sent by this side
    /**
     * Starts as NOT_CONNECTED. The only change shown is to ENCRYPTED after the crypto-selection
     * reply, which changes both which incoming control frames are accepted and whether sendRaw
     * encrypts.
     */
    public SecurityMode state;
    public int sessionStatus; // 0 = normal; otherwise answered back instead of the handshake
    public int frameCount; // number of recognised session frames
    /**
     * Ensures OPEN_CONTROL is emitted at most once, on the first counted session frame.
     */
    public boolean helloSent;
    public long lastSeenTime;
    public boolean protocolError;
    public boolean closed;
    public long startTime; // when the audio port was opened
    // TCP keep-alive state
    public DeadlineHolder keepAlive;
    // UDP keep-alive state
    public TimerInfo udpKeepAlive;
    public int decryptErrorCount; // unrecognised control payloads; logged for the first 3, then every 100th

    /**
     * Checks rkey and random for null before anything uses them; config is not checked. Its
     * audioOutput decides whether a speaker session manager is built. The ReceiverCallback and
     * CallbackAdapter both hold this client, giving that manager a way back in. cseq starts at 1
     * and state at NOT_CONNECTED.
     */
    public ProtocolClient(SessionConfig config, byte[] rkey, SecureRandom random, SpeakerSink speaker,
            Object audioConfig) {
        java.util.Objects.requireNonNull(rkey);
        java.util.Objects.requireNonNull(random);
        this.config = config;
        this.random = random;
        this.cipher = new Cipher2(rkey);
        // The supplier dereferences config.audioOutput when called. In this code it is only
        // reached from the command 104 handler, after audioOutput has been checked non-null.
        this.deviceRegistry = new PeerRegistration(config, (java.util.function.Supplier<String>) () -> config.audioOutput.codec.name());
        CallbackAdapter sequencer = new CallbackAdapter();
        sequencer.owner = this;
        this.audioChannel = config.audioOutput == null ? null : new SpeakerSessionManager(
                config.audioOutput,
                this.cipher,
                speaker,
                new ReceiverCallback(2, this, ProtocolClient.class, "sendSpeakerText",
                        "sendSpeakerText([BLio/github/sampledev/openhc/core/dmsdp/DmsdpSession$Outputs;)V", 2),
                sequencer);
        this.sessionBuffer = new FrameReader(3);
        this.controlBuffer = new FrameReader(1);
        this.state = SecurityMode.NOT_CONNECTED;
        this.cseq = 1;
    }

    /** Fails once the session has ended. */
    public final void ensureOpen() {
        if (closed) {
            throw new IllegalStateException("DMSDP session closed");
        }
    }

    /**
     * Checks protocolError before closed, so a session ended by a protocol error logs only that
     * message. If neither flag is set, nothing is logged.
     */
    public final void logTerminated() {
        if (protocolError) {
            Logger2.info("会话已因协议错误作废");
        } else if (closed) {
            Logger2.info("会话已关闭");
        }
    }

    /**
     * Appends length bytes of data to the control queue, then takes out and handles complete
     * frames one at a time until less than a full frame is left. Events and outgoing frames go
     * into out. now sets keep-alive deadlines and is passed to the speaker manager. Any rejection
     * returns at once, so frames still queued behind the rejected one are not handled in this
     * call.
     */
    public final void onControlData(
            int length,
            long now,
            ResponseSink out,
            byte[] data) {
        var events = out.events;
        ByteQueue buf = controlBuffer.buffer;
        buf.append(0, length, data);
        while (true) {
            Frame f = null;
            // The header is 3 bytes: a marker, then a big-endian 16-bit length. For example, AB 00
            // 05 plus five bytes yields a 5-byte encrypted payload and consumes 8 bytes. With
            // fewer than 3 bytes, or fewer than 3 + len, f stays null and the loop waits for more
            // data.
            if (buf.available() >= 3) {
                int marker = buf.peek(0);
                int len = buf.peek(1) << 8 | buf.peek(2);
                // Only marker 0 (plain) and 0xAB (encrypted) exist. An unknown marker or a zero
                // length returns without consuming the header, so it stays at the front of the
                // queue.
                if (marker != 0 && marker != 0xAB) {
                    Logger2.warn("控制帧标志 0x" + Integer.toHexString(marker) + " 不认识", null);
                    return;
                }
                if (len == 0) {
                    Logger2.warn("控制帧长度为 0", null);
                    return;
                }
                if (buf.available() < 3 + len)
                    f = null;
                else {
                    boolean encrypted = marker == 0xAB;
                    byte[] payload = buf.readBytes(3, len);
                    f = new Frame(encrypted, payload);
                    // The payload is copied out before the header and body are consumed, so the
                    // frame survives the queue moving on.
                    buf.consume(3 + len);
                }
            }
            if (f == null)
                break;
            var frame = f;
            byte[] body = (byte[]) frame.payload;
            // Once encryption is on, every frame must carry the 0xAB marker; a plain frame ends
            // the call.
            if (state == SecurityMode.ENCRYPTED) {
                if (!frame.encrypted) {
                    Logger2.warn("加密之后又收到明文控制帧", null);
                    return;
                }
                byte[] p = cipher.decrypt(0, body.length, body);
                var audio = audioChannel;
                // After decryption, a leading '$' marks a device record stream. Anything else is
                // tried as a text message, then handed to the speaker protocol parser.
                var isDev = p.length != 0 && p[0] == '$';
                if (isDev) {
                    // Device record stream: '$', channel (4), code (4), length (2), payload
                    java.util.ArrayList<ChannelMessage> records = new java.util.ArrayList<>(1);
                    int cur = 0;
                    // All records are parsed before any is dispatched. A short header, a wrong
                    // marker or a truncated payload anywhere therefore drops every record in this
                    // frame. Example: '$', channel 3, code -1, length 00 04 and four bytes form
                    // one 15-byte record, leaving cur at 15.
                    while (cur < p.length) {
                        if (p.length - cur < 11 || p[cur] != '$') {
                            Logger2.warn("设备记录头不完整或标记不是 '$'", null);
                            return;
                        }
                        // The channel is read as unsigned 32-bit so it compares cleanly with the
                        // long constants 1, 3, 4 and 5. code stays signed so that -1 matches.
                        long kind = DigitsKt.readInt(cur + 1, p) & 0xFFFFFFFFL;
                        int code = DigitsKt.readInt(cur + 5, p);
                        int paylen = (p[cur + 9] & 0xFF) << 8 | p[cur + 10] & 0xFF;
                        cur += 11;
                        if (cur + paylen <= p.length) {
                            byte[] pl = ByteArrayUtil.copyRange(cur, cur + paylen, p);
                            records.add(new ChannelMessage(kind, code, pl));
                            cur += paylen;
                        } else {
                            Logger2.warn("设备记录数据被截断", null);
                            return;
                        }
                    }
                    for (var record : records) {
                        int code1 = record.type;
                        byte[] payload1 = record.payload;
                        // Code -1 on channel 3 carries device commands, and on channel 5 display
                        // commands. Other combinations go to the speaker manager or out as generic
                        // ChannelMessage events.
                        boolean aChecked = code1 == -1;
                        if (aChecked && record.channel == 3L) {
                            BridgeCallback messageSink = new BridgeCallback(2, this, out);
                            PeerRegistration deviceRegistry1 = deviceRegistry;
                            SessionConfig config1 = (SessionConfig) deviceRegistry1.config;
                            String deviceId = config1.deviceId;
                            PixelScaler stream = config1.streams;
                            if (payload1.length == 0) {
                                Logger2.warn("设备命令为空", null);
                                return;
                            }
                            // The command number is a leading field decoded by
                            // FieldCodec.readField. value holds the bytes after it, which each
                            // case parses further; an empty payload returns before decoding.
                            DecodedField code1Decoded = FieldCodec.readField("设备命令", 0, payload1);
                            byte[] value = ByteArrayUtil.copyRange(code1Decoded.offset, payload1.length, payload1);
                            int command = code1Decoded.value;
                            switch (command) {
                                case 101: {
                                    // Command 101 is the peer's device info JSON. deviceId must be
                                    // a string. deviceType must be a non-string JSON value
                                    // convertible to a long, so "deviceType":"4" counts as missing
                                    // while 4 is accepted. properties, when present, must be an
                                    // object.
                                    JsonObject deviceInfoJson = NetworkHelper.parseJsonObject("设备信息 101", value);
                                    String deviceId1 = NetworkHelper.requireJsonString(deviceInfoJson, "deviceId");
                                    Object deviceTypeElement = deviceInfoJson.get("deviceType");
                                    JsonValue deviceTypePrimitive = deviceTypeElement instanceof JsonValue
                                            ? (JsonValue) deviceTypeElement : null;
                                    if (deviceTypePrimitive != null && deviceTypePrimitive.isString()) {
                                        deviceTypePrimitive = null;
                                    }
                                    Long typeNumber = null;
                                    if (deviceTypePrimitive != null) {
                                        try {
                                            typeNumber = JsonNumbers.toLong(deviceTypePrimitive);
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                    if (typeNumber == null) {
                                        Logger2.warn("设备信息 101 缺少整数 deviceType", null);
                                        return;
                                    }
                                    long type = typeNumber;
                                    ObjectHolder propertiesElement = (ObjectHolder) deviceInfoJson.get("properties");
                                    if (propertiesElement != null && !(propertiesElement instanceof JsonObject)) {
                                        Logger2.warn("设备信息 101 的 properties 不是对象", null);
                                        return;
                                    }
                                    // The peer's first 101 on a connection fixes its device ID. A
                                    // later 101 with a different ID ends the call. A repeat with
                                    // the same ID emits DeviceInfoEvent again without registering
                                    // again.
                                    String registeredId = (String) deviceRegistry1.deviceId;
                                    if (registeredId != null && !registeredId.equals(deviceId1)) {
                                        Logger2.warn("同一连接里手机的设备 ID 变了", null);
                                        return;
                                    }
                                    deviceRegistry1.deviceId = deviceId1;
                                    // Our registration goes out as a 101 record on channel 3 with
                                    // code -1. It carries identity and address fields from the
                                    // config, and the stream width, height, density and frame rate
                                    // as numbered properties. Setting registered stops it being
                                    // sent on later 101s.
                                    if (!deviceRegistry1.registered) {
                                        // Register this side once per connection
                                        var registerService = new MultiWrapper(16);
                                        FieldCodec.putString(registerService, "deviceId", config1.deviceId);
                                        FieldCodec.putString(registerService, "deviceName", "OpenHC");
                                        FieldCodec.putInt(registerService, "deviceType", 4);
                                        FieldCodec.putString(registerService, "bluetoothMac",
                                                config1.bluetoothMac);
                                        FieldCodec.putString(registerService, "btName", "OpenHC");
                                        FieldCodec.putString(registerService, "localIp", config1.localIp);
                                        FieldCodec.putString(registerService, "remoteIp", config1.remoteIp);
                                        FieldCodec.putInt(registerService, "port", -1);
                                        FieldCodec.putInt(registerService, "businessId", 1);
                                        var registerProps = new MultiWrapper(16);
                                        FieldCodec.putInt(registerProps, "1005", stream.width);
                                        FieldCodec.putInt(registerProps, "1006", stream.height);
                                        FieldCodec.putInt(registerProps, "1012", stream.width);
                                        FieldCodec.putInt(registerProps, "1013", stream.height);
                                        FieldCodec.putInt(registerProps, "1011", stream.density);
                                        FieldCodec.putInt(registerProps, "1015", stream.frameRate);
                                        FieldCodec.putInt(registerProps, "1014", 1);
                                        FieldCodec.putString(registerProps, "2003", "00051700");
                                        registerService.putEntry("properties", registerProps.createDigest());
                                        sendControlFrame(-1, 3L, out,
                                                NetworkHelper.serializeWithPrefix(101, registerService.createDigest()));
                                        deviceRegistry1.registered = true;
                                    }
                                    messageSink.transform(new DeviceInfoEvent(type, deviceInfoJson, deviceId1));
                                    break;
                                }
                                // Command 102 is a service record from the peer. ServiceRecord
                                // parses it, and it is forwarded as PeerServiceInfo with its
                                // timestamp, JSON and name.
                                case 102: {
                                    ServiceRecord entry = ServiceRecord.parse(value);
                                    messageSink.transform(new PeerServiceInfo(entry.timestamp,
                                            (JsonObject) entry.json, (String) entry.name));
                                    break;
                                }
                                case 103: {
                                    // Command 103 is a four-byte action followed by a service
                                    // record, so at least five bytes are needed. The record's JSON
                                    // must contain deviceName.
                                    if (value.length <= 4) {
                                        Logger2.warn("服务状态 103 缺少动作或服务 JSON", null);
                                        return;
                                    }
                                    int action = DigitsKt.readInt(0, value);
                                    var subObj = ByteArrayUtil.copyRange(4, value.length, value);
                                    ServiceRecord entry = ServiceRecord.parse(subObj);
                                    JsonObject serviceJson = (JsonObject) entry.json;
                                    if (!serviceJson.containsKey("deviceName")) {
                                        Logger2.warn("服务状态 103 缺少 deviceName", null);
                                        return;
                                    }
                                    messageSink.transform(new ServiceStatusEvent(action, entry.timestamp,
                                            (String) entry.name, serviceJson));
                                    break;
                                }
                                case 104: {
                                    // Command 104 asks for services by bitmask. Each offered
                                    // descriptor's type is one bit (display 8, speaker 4), and
                                    // only those whose bit is set are announced, each as a 102
                                    // record. Example: mask 0x0C announces both, 0x08 only
                                    // display1, and 0x04 without an audio output announces nothing
                                    // and reports an empty list.
                                    if (value.length != 4) {
                                        Logger2.warn("服务请求 104 必须是 4 字节掩码", null);
                                        return;
                                    }
                                    int mask = DigitsKt.readInt(0, value);
                                    var started = new java.util.ArrayList<String>();
                                    // One descriptor per offered service, filtered by the requested mask
                                    var allServices = new java.util.ArrayList<ServiceDescriptor>();
                                    // Widened as unsigned so a mask with its top bit set is not
                                    // sign-extended before the bitwise test.
                                    var maskLong = ((long) mask) & 0xFFFFFFFFL;
                                    var screenProperties = new MultiWrapper(16);
                                    // Landscape, as ReceiverConfig.videoOptions offers the canvas.
                                    FieldCodec.putInt(screenProperties, "4001", 1);
                                    FieldCodec.putInt(screenProperties, "1009", stream.width);
                                    FieldCodec.putInt(screenProperties, "1010", stream.height);
                                    var screenProperties1 = screenProperties.createDigest();
                                    allServices.add(new ServiceDescriptor(8, screenProperties1, "display1"));
                                    // The speaker service is only offered when there is an audio output
                                    if (config1.audioOutput != null) {
                                        var speakerProps = new MultiWrapper(16);
                                        FieldCodec.putString(speakerProps, "2005", "");
                                        FieldCodec.putString(speakerProps, "2004", "");
                                        FieldCodec.putString(speakerProps, "2003", "");
                                        FieldCodec.putString(speakerProps, "2102",
                                                ((java.util.function.Supplier<String>) deviceRegistry1.textSource).get());
                                        var speakerProperties = speakerProps.createDigest();
                                        allServices.add(new ServiceDescriptor(4, speakerProperties, "speaker1"));
                                    }
                                    // Every built descriptor is appended to config.services
                                    // whatever the mask, and again on each later 104.
                                    CollectionUtils.addAllTo(config1.services, allServices);
                                    for (var x : allServices) {
                                        var type1 = x.type;
                                        var sid = x.id;
                                        if ((maskLong & type1) != 0L) {
                                            var service = new MultiWrapper(16);
                                            FieldCodec.putString(service, "deviceId", deviceId);
                                            FieldCodec.putString(service, "deviceName", "OpenHC");
                                            FieldCodec.putInt(service, "serviceType", x.type);
                                            FieldCodec.putString(service, "serviceId", sid);
                                            service.putEntry("properties", x.properties);
                                            service.putEntry("status", x.status);
                                            var payload2 = service.createDigest();
                                            sendControlFrame(-1, 3L, out,
                                                    NetworkHelper.serializeWithPrefix(102, payload2));
                                            started.add(sid);
                                        }
                                    }
                                    // ServiceListEvent carries the unsigned mask and the IDs
                                    // actually announced, in offer order: display before speaker.
                                    messageSink.transform(new ServiceListEvent(maskLong, started));
                                    break;
                                }
                                case 105: {
                                    // Command 105 turns the peer's four-byte disconnect reason
                                    // into a RemoteStop event. It goes straight into out.events,
                                    // not through messageSink.
                                    if (value.length != 4) {
                                        Logger2.warn("断开类型 105 必须是 4 字节整数", null);
                                        return;
                                    }
                                    int reason = DigitsKt.readInt(0, value);
                                    events.add(new RemoteStop(reason));
                                    break;
                                }
                                // Unknown device commands pass through as a channel-3
                                // ChannelMessage with the command number and the remaining bytes.
                                default:
                                    messageSink.transform(new ChannelMessage(3L, command, value));
                            }
                        } else {
                            if (aChecked && record.channel == 5L) {
                                if (payload1.length == 0) {
                                    Logger2.warn("显示消息为空", null);
                                    return;
                                }
                                DecodedField field = FieldCodec.readField("显示命令", 0, payload1);
                                Integer mirrorPort;
                                // Display command 101 must be followed by exactly one port field
                                // in 1..65535 with no trailing bytes; anything else returns. Any
                                // other display command is read again and emitted as a
                                // ChannelMessage with the bytes after the command.
                                if (field.value == 101) {
                                    var field4 = FieldCodec.readField("显示端口", field.offset, payload1);
                                    if (field4.offset != payload1.length) {
                                        Logger2.warn("显示端口 EA 有多余数据或超出范围", null);
                                        return;
                                    }
                                    var port = field4.value;
                                    if (1 > port || port >= 65536) {
                                        Logger2.warn("显示端口 EA 有多余数据或超出范围", null);
                                        return;
                                    }
                                    mirrorPort = port;
                                } else {
                                    mirrorPort = null;
                                }
                                if (mirrorPort != null) {
                                    int displayPort = mirrorPort;
                                    events.add(new ProjectionPortNotice(displayPort));
                                } else {
                                    DecodedField cmd = FieldCodec.readField("显示命令", 0, payload1);
                                    var c = cmd.value;
                                    var rest = ByteArrayUtil.copyRange(cmd.offset, payload1.length, payload1);
                                    events.add(new ChannelMessage(record.channel, c, rest));
                                }
                            } else {
                                // Speaker status codes 504 and 505 on channel 1 or 4 go to
                                // onStatusMessage; other channel-4 records go to
                                // onRequestReceived. A RuntimeException from either becomes an
                                // ErrorMessage event, and the loop moves on to the next record
                                // instead of ending the call.
                                if (audio != null
                                        && (record.channel == 1L || record.channel == 4L)
                                        && (code1 == 504 || code1 == 505)) {
                                    try {
                                        audio.onStatusMessage(code1, record.channel, out, payload1);
                                    } catch (RuntimeException e) {
                                        String t = "音频处理出错（" + e.getClass().getSimpleName() + "："
                                                + e.getMessage() + "），已忽略";
                                        events.add(new ErrorMessage(0, t));
                                    }
                                    continue;
                                }
                                if (audio != null && record.channel == 4L) {
                                    try {
                                        audio.onRequestReceived(code1, now, out, payload1);
                                    } catch (RuntimeException e) {
                                        String t = "音频处理出错（" + e.getClass().getSimpleName() + "："
                                                + e.getMessage() + "），已忽略";
                                        events.add(new ErrorMessage(0, t));
                                    }
                                    continue;
                                }
                                // Records not claimed above are forwarded unchanged. This includes
                                // channel 1 and 4 records when audioChannel is null, and channel 3
                                // or 5 records whose code is not -1.
                                events.add(new ChannelMessage(record.channel, record.type, payload1));
                            }
                        }
                    }
                } else {
                    // The labelled loop exists only for the first-line scan: continue advances
                    // lineEnd, and every other path leaves textLoop after one message. Leaving
                    // notRtsp without a parsed message falls through to the speaker protocol
                    // parser.
                    int lineEnd = 0;
                    textLoop:
                    while (true) {
                        notRtsp:
                        {
                            byte ch;
                            // Scan the first line; only a plausible DMSDP start line is parsed as a message
                            if (lineEnd < p.length && (ch = p[lineEnd]) != '\r' && ch != '\n') {
                                SteppedRange allowed = RtspMessage2.LINE_BYTES;
                                int first = allowed.first;
                                int last = allowed.last;
                                if (first <= ch && ch <= last) {
                                    lineEnd++;
                                    continue;
                                }
                            } else if (lineEnd != 0) {
                                String firstLine = new String(p, 0, lineEnd, StandardCharsets.UTF_8);
                                // A response line starts with "DMSDP/1.0 ". A request line needs
                                // at least three space-separated parts, a method of only 'A' to
                                // 'Z' and '_', and a last part starting with "DMSDP/". Example:
                                // "GET_PARAMETER * DMSDP/1.0" passes, but "get * DMSDP/1.0" does
                                // not.
                                if (!firstLine.startsWith("DMSDP/1.0 ")) {
                                    List parts = TextUtils2.split(firstLine, new char[]{' '});
                                    if (parts.size() < 3 || ((CharSequence) parts.get(0)).length() <= 0) {
                                        break notRtsp;
                                    }
                                    CharSequence method = (CharSequence) parts.get(0);
                                    for (int k = 0; k < method.length(); k++) {
                                        char c = method.charAt(k);
                                        // '[' is the character after 'Z', so this rejects anything
                                        // outside 'A'..'Z' except '_'.
                                        if (('A' > c || c >= '[') && c != '_') {
                                            break notRtsp;
                                        }
                                    }
                                    if (!((String) CollectionUtils2.last(parts)).startsWith("DMSDP/")) {
                                        break notRtsp;
                                    }
                                }
                                RtspMessage2 msg = NetworkHelper.parseResponse(p);
                                // A plausible start line that still fails to parse is counted like
                                // any other unrecognised payload.
                                if (msg == null) {
                                    int n = decryptErrorCount + 1;
                                    decryptErrorCount = n;
                                    // Reports the first three failures and then every hundredth:
                                    // counts 1, 2, 3, 100 and 200 produce an event, while 4
                                    // through 99 do not. The event carries the count, the payload
                                    // length and at most the first 48 bytes.
                                    if (n > 3 && n % 100 != 0) {
                                        break textLoop;
                                    }
                                    byte[] head = Arrays.copyOf(p, Math.min(p.length, 48));
                                    int failure = decryptErrorCount;
                                    int length1 = p.length;
                                    events.add(new UnrecognizedControlPayload(failure, length1, head));
                                    break textLoop;
                                }
                                // Heartbeat: GET_PARAMETER with a non-zero CSeq and no body
                                if (StringUtils.nullSafeEquals(msg.startLine, "GET_PARAMETER * DMSDP/1.0")) {
                                    String cseqHeader = msg.getHeader("CSeq");
                                    if (cseqHeader != null && DigitsKt.isDigits(cseqHeader)) {
                                        for (int k = 0; k < cseqHeader.length(); k++) {
                                            if (cseqHeader.charAt(k) != '0') {
                                                if (msg.body.length == 0 && MathUtils.hasValidContentLength(msg)
                                                        && !MathUtils.hasDuplicateHeaders(msg)) {
                                                    DeadlineHolder tcpKeepAlive = keepAlive;
                                                    if (tcpKeepAlive != null) {
                                                        tcpKeepAlive.enabled = true;
                                                        tcpKeepAlive.answered = true;
                                                    }
                                                    break textLoop;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Time synchronisation request
                                if (StringUtils.nullSafeEquals(msg.getMethod(), "SET_PARAMETER")
                                        && msg.getHeader("TimeServerPort") != null
                                        && msg.getHeader("TimeUsHigh") != null && msg.getHeader("TimeUsLow") != null) {
                                    String cseqHeader = msg.getHeader("CSeq");
                                    if (cseqHeader != null && DigitsKt.isDigits(cseqHeader)
                                            && MathUtils.hasValidContentLength(msg)
                                            && !MathUtils.hasDuplicateHeaders(msg)) {
                                        String high = msg.getHeader("TimeUsHigh");
                                        if (high != null && IntParseKt.parseIntOrNull(high) != null) {
                                            String low = msg.getHeader("TimeUsLow");
                                            if (low != null) {
                                                IntParseKt.parseIntOrNull(low);
                                            }
                                        }
                                        String replyCseq = java.util.Objects.requireNonNull(msg.getHeader("CSeq"));
                                        sendRaw(NetworkHelper.buildHeaderBlock("DMSDP/1.0 200 OK",
                                                java.util.Collections.singletonList(
                                                        new FrameSpan("CSeq", replyCseq))), out);
                                        java.util.Objects.requireNonNull(msg.getHeader("TimeServerPort"));
                                        java.util.Objects.requireNonNull(msg.getHeader("TimeUsHigh"));
                                        java.util.Objects.requireNonNull(msg.getHeader("TimeUsLow"));
                                        events.add(new InfoReport("时间同步请求已应答"));
                                        break textLoop;
                                    }
                                }
                                // A response goes to the speaker manager when its CSeq matches one
                                // of the manager's pending sessions. A request goes there when its
                                // ServiceID is "speaker1", the ID announced for the speaker
                                // service in command 104.
                                if (audio != null) {
                                    boolean forAudio;
                                    if ((msg.getStatusCode() != null)) {
                                        String cseqHeader = msg.getHeader("CSeq");
                                        forAudio = cseqHeader != null && audio.sessionsByCSeq.containsKey(cseqHeader);
                                    } else {
                                        forAudio = StringUtils.nullSafeEquals(msg.getHeader("ServiceID"), "speaker1");
                                    }
                                    if (forAudio) {
                                        try {
                                            // currentSink points at this call's out while the
                                            // handler runs, so the handler's replies land in the
                                            // same sink. The finally restores the previous sink
                                            // even if the handler throws.
                                            ResponseSink previousSink = audio.currentSink;
                                            audio.currentSink = out;
                                            try {
                                                if ((msg.getStatusCode() != null)) {
                                                    audio.handleRtspResponse(msg, now);
                                                } else {
                                                    audio.handleRtspRequest(msg, now);
                                                }
                                            } finally {
                                                audio.currentSink = previousSink;
                                            }
                                            break textLoop;
                                        } catch (RuntimeException e) {
                                            String t = "音频处理出错（" + e.getClass().getSimpleName() + "："
                                                    + e.getMessage() + "），已忽略";
                                            events.add(new ErrorMessage(0, t));
                                            break textLoop;
                                        }
                                    }
                                }
                                // Anything parsed but not handled above is reported as
                                // ErrorMessage code 2 with the parsed message attached.
                                events.add(new ErrorMessage(2, msg));
                                break textLoop;
                            }
                        }
                        // Payloads that are not a DMSDP text message go to the speaker protocol
                        // parser, with currentSink swapped the same way, and checkSetupTimeout
                        // runs with now on success. If the parser declines, or there is no speaker
                        // manager, the payload is counted as unrecognised.
                        if (audio != null) {
                            boolean success;
                            ResponseSink previousSink = audio.currentSink;
                            audio.currentSink = out;
                            try {
                                success = audio.protocolParser.tryHandle(p, new DispatchFunction(12, audio));
                                if (success) {
                                    audio.checkSetupTimeout(now);
                                }
                            } finally {
                                audio.currentSink = previousSink;
                            }
                            if (success) {
                                break textLoop;
                            }
                        }
                        int n = decryptErrorCount + 1;
                        decryptErrorCount = n;
                        if (n > 3 && n % 100 != 0) {
                            break textLoop;
                        }
                        byte[] head = Arrays.copyOf(p, Math.min(p.length, 48));
                        int failure = decryptErrorCount;
                        int length1 = p.length;
                        events.add(new UnrecognizedControlPayload(failure, length1, head));
                        break textLoop;
                    }
                }
            } else {
                // Plain-text control frames are only allowed while negotiating encryption
                if (frame.encrypted) {
                    Logger2.warn("加密协商完成前收到密文控制帧", null);
                    return;
                }
                if (body.length != 0 && body[0] == '$') {
                    Logger2.warn("加密协商完成前收到设备消息", null);
                    return;
                }
                // parseResponse does not return null: an unparsable message throws FrameException.
                var req = NetworkHelper.parseResponse(body);
                // A response at this stage is only reported as ErrorMessage code 2. The only
                // request handled is the SET_PARAMETER that selects encryption.
                if ((req.getStatusCode() != null)) {
                    events.add(new ErrorMessage(2, req));
                } else {
                    if (!StringUtils.nullSafeEquals(req.getMethod(), "SET_PARAMETER")) {
                        Logger2.warn("加密协商完成前收到不支持的明文请求", null);
                        return;
                    }
                    if (MathUtils.hasDuplicateHeaders(req)) {
                        Logger2.warn("加密选择请求有重名头部", null);
                        return;
                    }
                    if (!MathUtils.hasValidContentLength(req)) {
                        Logger2.warn("加密选择请求的 Content-Length 与正文不符", null);
                        return;
                    }
                    // Only exactly CryptoVer 1, CryptoSwitch 222 and CryptoAlg aes128-ctr are
                    // accepted, and the reply echoes the same values.
                    if (!StringUtils.nullSafeEquals(req.getHeader("CryptoVer"), "1")
                            || !StringUtils.nullSafeEquals(req.getHeader("CryptoSwitch"), "222")
                            || !StringUtils.nullSafeEquals(req.getHeader("CryptoAlg"), "aes128-ctr")) {
                        Logger2.warn("手机选择了不支持的加密方式", null);
                        return;
                    }
                    var cseq = req.getHeader("CSeq");
                    if (cseq == null || !DigitsKt.isDigits(cseq)) {
                        Logger2.warn("加密选择请求缺少有效 CSeq", null);
                        return;
                    }
                    // UdpKA: 0 or absent = TCP, 1 = UDP with UdpKAport in 1..65535
                    var kaRaw = req.getHeader("UdpKA");
                    SocketProtocol protocol;
                    if (kaRaw == null || kaRaw.equals("0")) {
                        protocol = SocketProtocol.TCP;
                    } else if (kaRaw.equals("1")) {
                        protocol = SocketProtocol.UDP;
                    } else {
                        Logger2.warn("手机选择了不支持的保活方式", null);
                        return;
                    }
                    int udpPort = 0;
                    if (protocol == SocketProtocol.UDP) {
                        var portStr = req.getHeader("UdpKAport");
                        Integer portNum = null;
                        if (portStr != null) {
                            var boundsCheckPassedCard2 = false;
                            // The port text must be 1 to 5 digits before parsing, which keeps
                            // Integer.parseInt inside int range; the value must then be in
                            // 1..65535. Example: "8000" gives 8000, "65536" fails the range check,
                            // "" and "123456" fail the length check, and "-1" fails the digit
                            // check.
                            if (1 <= portStr.length() && portStr.length() < 6) {
                                boundsCheckPassedCard2 = DigitsKt.isDigits(portStr);
                            }
                            if (boundsCheckPassedCard2) {
                                int parsedPort = Integer.parseInt(portStr);
                                var boundsCheckPassedCard3 = false;
                                if (1 <= parsedPort && parsedPort < 65536) {
                                    boundsCheckPassedCard3 = true;
                                }
                                if (!boundsCheckPassedCard3) {
                                    portNum = null;
                                } else {
                                    portNum = parsedPort;
                                }
                            } else {
                                portNum = null;
                            }
                        } else {
                            portNum = null;
                        }
                        if (portNum == null) {
                            Logger2.warn("手机选择 UDP 保活但没给有效端口", null);
                            return;
                        }
                        udpPort = portNum;
                    }
                    // The 200 OK is framed with marker 0 directly rather than through sendRaw, so
                    // it stays plain text. state changes only after the reply is queued. From then
                    // on, every later frame, including ones already queued in this call, must be
                    // encrypted.
                    var headers = new java.util.ArrayList<FrameSpan>(5);
                    headers.add(new FrameSpan("CSeq", cseq));
                    headers.add(new FrameSpan("CryptoVer", "1"));
                    headers.add(new FrameSpan("CryptoSwitch", "222"));
                    headers.add(new FrameSpan("CryptoAlg", "aes128-ctr"));
                    headers.add(new FrameSpan("Platform", String.valueOf(0)));
                    out.events.add(new SendMessage(StreamType.CONTROL, MathUtils.frame(0, NetworkHelper.buildHeaderBlock("DMSDP/1.0 200 OK", headers))));
                    state = SecurityMode.ENCRYPTED;
                    // The keep-alive deadline is now + 1000 in whatever units now uses; for
                    // example, now 5000 gives 6000. UDP mode also emits a KeepaliveRequest with
                    // the chosen port, and either mode is reported in an InfoReport.
                    if (protocol == SocketProtocol.UDP) {
                        var tmpUdpKeepAlive = new TimerInfo();
                        tmpUdpKeepAlive.phase = 2;
                        tmpUdpKeepAlive.deadline = now + 1000L;
                        udpKeepAlive = tmpUdpKeepAlive;
                        events.add(new KeepaliveRequest(udpPort));
                    } else {
                        var tmpKeepAlive = new DeadlineHolder();
                        tmpKeepAlive.deadline = now + 1000L;
                        keepAlive = tmpKeepAlive;
                    }
                    events.add(new InfoReport("保活方式: " + protocol));
                }
            }
        }
    }

    /**
     * Appends to the session queue and handles complete frames in order; an incomplete frame stops
     * the loop until more bytes arrive. A malformed or unexpected frame returns without consuming
     * it, so later queued bytes wait. Status replies and the OPEN_CONTROL command go into
     * out.events.
     */
    public final void onSessionData(
            byte[] data,
            int length,
            ResponseSink out) {
        ByteQueue buf = sessionBuffer.buffer;
        buf.append(0, length, data);
        while (true) {
            SessionFrame frame = null;
            if (buf.available() != 0) {
                if (buf.peek(0) != 0x7F) {
                    Logger2.warn("会话帧首字节不是 0x7F", null);
                    return;
                }
                var bytes = buf.data;
                // 0x7F, module varint, length varint, payload, CRC16 (little endian)
                DecodedField module = FieldCodec.readVarint(buf.pos + 1, buf.limit, bytes);
                // A null varint result stops the loop without consuming anything, as does too
                // little data for the payload and CRC.
                if (module == null)
                    frame = null;
                else {
                    var c = FieldCodec.readVarint(module.offset, buf.limit, bytes);
                    if (c == null)
                        frame = null;
                    else {
                        var i = c.offset;
                        var n = c.value;
                        // Checked before the completeness test, so a declared length over 10240
                        // ends the call even when its bytes have not arrived.
                        if (n > 10240) {
                            Logger2.warn("会话帧载荷 " + n + " 字节，超过上限 10240", null);
                            return;
                        }
                        // Indices are absolute positions in buf.data, and tail is the end of the
                        // queued data. i + n + 2 includes the CRC.
                        if (buf.limit < i + n + 2)
                            frame = null;
                        else {
                            // The CRC covers everything from the 0x7F marker through the payload.
                            // Example with one-byte varints at pos 0: marker at 0, module at 1,
                            // length at 2, a 16-byte payload at 3..18, CRC low byte at 19 and high
                            // byte at 20; 21 bytes are consumed.
                            int received = bytes[i + n] & 0xFF | (bytes[i + n + 1] & 0xFF) << 8;
                            var checksum1 = Crc16.checksum(buf.pos, i + n - buf.pos, bytes);
                            if (checksum1 != received) {
                                Logger2.warn("会话帧 CRC16 校验失败", null);
                                return;
                            }
                            frame = new SessionFrame(module.value, ByteArrayUtil.copyRange(i, i + n, bytes));
                            buf.consume((i + n + 2) - buf.pos);
                        }
                    }
                }
            }
            if (frame == null)
                break;
            var frame1 = frame;
            byte[] payload = frame1.bytes;
            int module1 = frame1.module;
            // The only frame accepted is module 1 with a 16-byte payload whose first byte is 0.
            // While sessionStatus is non-zero, each such frame is answered with a status frame and
            // not counted. The control listener is asked for only on the first counted frame.
            if (module1 == 1
                    && payload.length == 16
                    && payload[0] == 0) {
                if (sessionStatus != 0) {
                    var statusFrame = MathUtils.encodeSessionStatus(sessionStatus);
                    out.events.add(new SendMessage(StreamType.SESSION, statusFrame));
                    continue;
                }
                frameCount++;
                if (!helloSent) {
                    helloSent = true;
                    out.events.add(DmsdpCommand.OPEN_CONTROL);
                }
            } else {
                Logger2.warn("业务 20 首轮协商与已知格式不符（module=" + module1 + "，" + payload.length + " 字节）", null);
                return;
            }
        }
    }

    /**
     * Wraps payload as one '$' device record and always encrypts it, whatever state is; here it is
     * called only from the encrypted branch. The channel must fit in unsigned 32 bits and the
     * payload be 1 to 65508 bytes. A bad length is only logged at debug level and nothing is sent;
     * a bad channel goes to Logger2.rangeError. Example: a 100-byte payload becomes a 111-byte
     * record before encryption.
     */
    public final void sendControlFrame(int code, long channel, ResponseSink out, byte[] payload) {
        payload = java.util.Objects.requireNonNull(payload);
        if (0L <= channel && channel < 4294967296L) {
            if (payload.length != 0 && payload.length <= 65508) {
                // Record layout: '$', channel (4), code (4), length (2), payload
                var dev = new byte[payload.length + 11];
                dev[0] = '$';
                // The range check above lets the channel be written as its low 32 bits, so
                // channels above Integer.MAX_VALUE still round-trip through the unsigned read in
                // onControlData.
                DigitsKt.writeInt(1, (int) channel, dev);
                DigitsKt.writeInt(5, code, dev);
                // The length is big-endian, matching the record parser in onControlData; the 65508
                // limit fits easily in two bytes.
                dev[9] = (byte) (payload.length >>> 8);
                dev[10] = (byte) (payload.length);
                System.arraycopy(payload, 0, dev, 11, payload.length);
                var recPayload = Cipher2.encrypt(cipher, random, dev);
                var frame = MathUtils.frame(0xAB, recPayload);
                out.events.add(new SendMessage(StreamType.CONTROL, frame));
                return;
            }
            Logger2.debug("设备记录数据长度非法: " + payload.length);
            return;
        }
        Logger2.rangeError("module 超出范围: " + channel);
    }

    /**
     * Builds "<start> * DMSDP/1.0" with the given headers followed by a CSeq header holding the
     * current cseq. It sends this through sendRaw, then increments cseq. Example: with cseq 1 and
     * start "GET_PARAMETER", the message carries CSeq 1 and cseq becomes 2. If sendRaw throws,
     * cseq does not advance.
     */
    public final void sendRequest(String start, java.util.List<FrameSpan> header, ResponseSink out) {
        int id = cseq;
        String startLine = start.concat(" * DMSDP/1.0");
        String cseqStr = String.valueOf(id);
        var headers2 = CollectionUtils2.plus(header, java.util.Collections.singletonList(new FrameSpan("CSeq", cseqStr)));
        var block = NetworkHelper.buildHeaderBlock(startLine, headers2);
        sendRaw(block, out);
        cseq = id + 1;
    }

    /**
     * Frames a ready-made text message: encrypted under marker 0xAB once state is ENCRYPTED,
     * otherwise plain under marker 0. It then queues the frame on the control stream through out.
     */
    public final void sendRaw(byte[] data, ResponseSink out) {
        byte[] frame;

        if (state == SecurityMode.ENCRYPTED) {
            var encryptedData = Cipher2.encrypt(cipher, random, data);
            frame = MathUtils.frame(0xAB, encryptedData);
        } else {
            frame = MathUtils.frame(0, data);
        }
        out.events.add(new SendMessage(StreamType.CONTROL, frame));
    }

}
