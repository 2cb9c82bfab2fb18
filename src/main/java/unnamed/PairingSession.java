/*
 * Runs one side of a device pairing exchange carried as JSON text messages. decodeMessages splits
 * raw bytes into complete messages and hands each to handleMessage. An oper_type 1 message is a
 * device handshake: it records the client, picks a PIN or a trusted reconnect, creates an
 * AuthSession and answers. An oper_type 3 message carries authentication data: it is fed through
 * that AuthSession, and its replies are wrapped back into the outer envelope. The finished,
 * authStarted, retryCount and pinCode fields persist across messages. Once finished is set, later
 * input is ignored.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * One instance serves one connection. Its mutable fields are not synchronized, so calls are
 * expected to come from a single thread at a time.
 */
public final class PairingSession {
    /**
     * Its kind field decides which config object supplies the auth scheme and random source when a
     * handshake creates an AuthSession.
     */
    public final DispatchTask2 keyProvider;
    public final SecureRandom random;
    public final Transform storage;
    public final PairingConfig config;

    /**
     * Keeps partial input between decodeMessages calls; its inObject flag is read at close time to
     * tell whether a message was left half received.
     */
    public final JsonMessageParser state;
    /**
     * Null until the first accepted handshake; its presence marks later handshakes as resends.
     */
    public ClientInfo clientInfo;
    /**
     * Cleared on every new handshake and set only when the handshake leads to pairing, so auth
     * data that arrives first is rejected.
     */
    public AuthSession session;
    public PairingMode pairingMode;
    /**
     * Set by the first oper_type 3 message; after that, any further handshake is refused.
     */
    public boolean authStarted;
    /**
     * Once true, decodeMessages returns nothing and the close handler reports nothing.
     */
    public boolean finished;
    /**
     * Counts accepted handshakes. A new handshake is refused once this reaches 3, so at most three
     * are answered per connection.
     */
    public int retryCount;
    /**
     * Random PIN kept so that a resent handshake shows the same PIN instead of generating a new
     * one.
     */
    public String pinCode;

    public PairingSession(PairingConfig config, DispatchTask2 keyProvider, SecureRandom random, Transform storage) {
        Objects.requireNonNull(random);
        this.config = config;
        this.keyProvider = keyProvider;
        this.random = random;
        this.storage = storage;
        this.state = new JsonMessageParser();
    }

    /**
     * Reads a boolean field and returns false after a warning when the field is missing, is a
     * quoted string such as "true", or cannot be converted. A well-formed field like {"has_pin":
     * true} returns true.
     */
    public static boolean readBooleanField(JsonObject jsonObject, String str) {
        JsonString jsonString = null;
        Object obj = jsonObject.get(str);
        if (obj instanceof JsonString) {
            jsonString = (JsonString) obj;
        }
        Boolean boolOrNull = (jsonString == null || jsonString.isString()) ? null : JsonBooleans.asBoolean(jsonString);
        if (boolOrNull != null) {
            return boolOrNull.booleanValue();
        }
        Logger2.warn(str.concat(" 必须是布尔值"), null);
        return false;
    }

    /**
     * Handles one complete outer message. It returns the events to emit, or null when the message
     * is ignored after a warning. It throws FrameException for malformed JSON or a changed
     * deviceId.
     */
    public final ArrayList handleMessage(String text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, FrameException {
        text.getClass();
        JsonObject parseObject = BluetoothAddressStore.parseObject(text, "认证外层消息");
        // The outer envelope must have an integer oper_type and a string data field; data holds a
        // second JSON document that is parsed separately.
        Integer asInteger = BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(parseObject, "oper_type"));
        if (asInteger != null) {
            int operType = asInteger.intValue();
            JsonValue jsonValue = BluetoothAddressStore.getField(parseObject, "data");
            if (!(jsonValue instanceof JsonString)) {
                jsonValue = null;
            }
            JsonString nestedJsonString = (JsonString) jsonValue;
            String nestedJson2 = (nestedJsonString == null || !nestedJsonString.isString()) ? null : nestedJsonString.getValue();
            if (nestedJson2 != null) {
                // Only oper_type 1 (handshake, else branch below) and 3 (auth data) are handled;
                // any other value is logged and dropped.
                if (operType != 1) {
                    if (operType == 3) {
                        // Auth data before a successful handshake is ignored rather than treated
                        // as a protocol error.
                        AuthSession authSession = session;
                        if (authSession == null) {
                            Logger2.warn("设备握手之前收到认证数据", null);
                            return null;
                        }
                        // Set even if the message later fails, so a failed exchange still blocks
                        // handshake resends.
                        authStarted = true;
                        // Label used in the summary event for the incoming message; it stays as
                        // this text when the inner JSON or its message code can't be read.
                        String formatErrorCode = "无法解析的消息";
                        try {

                            Integer errorCode = BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(BluetoothAddressStore.parseObject(nestedJson2, "认证库消息"), "message"));

                            // lets the checked exception be caught below
                            if (false) {
                                throw (FrameException) null;
                            }

                            formatErrorCode = formatErrorCode(errorCode);

                        } catch (FrameException ee) {
                            // an unparsable message keeps the placeholder label
                        }
                        ArrayList labels = new ArrayList(1);
                        ArrayList outgoing = new ArrayList();
                        List replies = EmptyCollections.EMPTY;

                        // A session whose secrets were already cleared produces no replies, so the
                        // summary reports that nothing was sent.
                        if (!authSession.cleared) {

                            JsonObject parseObject2;
                            int response;

                            // A malformed auth message wipes the session's secrets before the
                            // exception escapes; decodeMessages then marks the connection
                            // finished.
                            try {
                                parseObject2 = BluetoothAddressStore.parseObject(nestedJson2, "认证消息");
                                Integer result = BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(parseObject2, "message"));
                                if (result != null) {
                                    response = result.intValue();
                                } else {
                                    throw new FrameException("认证消息缺少整数 message 字段", null);
                                }
                            } catch (FrameException ee) {
                                authSession.clearSecrets();

                                throw ee;
                            }
                            // 32896 is the code this class itself uses for error replies carrying
                            // payload.errorCode, so anything else is a normal step for the
                            // session.
                            if (response != 32896) {
                                ArrayList output = new ArrayList(2);
                                int protocolCode = 0;
                                String receivedState = null;
                                ProtocolErrorCode protocolError = null;
                                // inner errors end the session without an error reply
                                boolean innerError = false;
                                try {
                                    Integer opcode = BluetoothAddressStore.asIntegerOrNull(BluetoothAddressStore.getField(parseObject2, "message"));
                                    if (opcode == null) {
                                        protocolCode = -1;
                                    } else {
                                        protocolCode = opcode;
                                    }
                                    MathUtils decoded2 = AuthSession.decodeMessage(protocolCode, parseObject2);
                                    // The low 15 bits pick the step category and bit 0x8000 sets
                                    // the request flag. For example, 0x8001 gives operation 1,
                                    // which is PAKE with the flag false, and 18 gives STS with the
                                    // flag true.
                                    int operation = protocolCode & 0x7fff;
                                    StepType category = operation == 1 || operation == 2 ? StepType.PAKE : (operation == 3 ? StepType.EXCHANGE : ((operation == 17 || operation == 18) ? StepType.STS : StepType.OTHER));
                                    StepRequest incomingFrame = new StepRequest(category, (protocolCode & 0x8000) == 0);
                                    // The transition is checked before the state advances and the
                                    // message is processed, so an out-of-order step throws before
                                    // it can change session state.
                                    authSession.checkTransition(incomingFrame, decoded2);
                                    authSession.advanceState(incomingFrame);
                                    receivedState = authSession.processMessage(decoded2);
                                } catch (ProtocolErrorException err) {
                                    protocolError = err.error;
                                } catch (InnerErrorException err2) {
                                    protocolError = err2.error;
                                    innerError = true;
                                }
                                // Either error ends the session: phase becomes OVER and secrets
                                // are cleared. Only a protocol error also sends the peer an error
                                // reply, with the code masked to 16 bits.
                                if (protocolError != null) {
                                    if (!innerError) {
                                        output.add(new ReplyState(StringFormat.format(protocolError.code & 0xffff, "{\"message\":32896, \"payload\":{\"errorCode\":", "}}")));
                                    }
                                    authSession.previousPhase = authSession.phase;
                                    authSession.phase = Phase.OVER;
                                    authSession.clearSecrets();
                                    output.add(new TerminalState(new ErrorDetail(protocolError)));
                                } else {
                                    output.add(new ReplyState(Objects.requireNonNull(receivedState)));
                                    Phase operationPhase = Phase.OPERATION;
                                    StepOutcome progress;
                                    // The switch uses the full code, not the masked operation, so
                                    // a code with bit 0x8000 set gets no progress entry. Codes 1
                                    // and 17 move to key agreement, 2 and 18 to operation, and 3
                                    // finishes.
                                    switch (protocolCode) {
                                        case 1:
                                        case 17:
                                            progress = new StepOutcome(2, Phase.KEY_AGREEMENT);
                                            break;
                                        case 2:
                                        case 18:
                                            progress = new StepOutcome(3, operationPhase);
                                            break;
                                        case 3:
                                            progress = new StepOutcome(0, Phase.OVER);
                                            break;
                                        default:
                                            progress = null;
                                            break;
                                    }
                                    if (progress != null) {
                                        int step = progress.first;
                                        Phase targetPhase = progress.second;
                                        // When the session's operationCode is 2 or 6, reaching the
                                        // operation phase finishes the exchange at once instead of
                                        // reporting step 3.
                                        if (targetPhase == operationPhase && (authSession.operationCode == 2 || authSession.operationCode == 6)) {
                                            if (authSession.phase != Phase.OVER) {
                                                authSession.previousPhase = authSession.phase;
                                                authSession.phase = Phase.OVER;
                                            }
                                            step = 0;
                                        } else if (authSession.phase != targetPhase) {
                                            authSession.previousPhase = authSession.phase;
                                            authSession.phase = targetPhase;
                                        }
                                        // Step 0 means the exchange is complete. The key is
                                        // detached from the session before its secrets are
                                        // cleared, so the caller gets the only remaining
                                        // reference.
                                        if (step == 0) {
                                            byte[] sessionKey = authSession.sessionKey;
                                            authSession.sessionKey = null;
                                            authSession.clearSecrets();
                                            // Only a 16-byte session key counts as success; a
                                            // missing or differently sized key is reported as an
                                            // inner error.
                                            if (sessionKey == null || sessionKey.length != 16) {
                                                output.add(new TerminalState(new ErrorDetail(ProtocolErrorCode.INNER_ERROR)));
                                            } else {
                                                output.add(new KeyReadyState(sessionKey));
                                            }
                                        } else {
                                            output.add(new Progress2(step));
                                        }
                                    }
                                }
                                replies = output;
                            } else {
                                // An error reply from the peer ends the session; if payload or
                                // payload.errorCode is missing, error code 1 is reported.
                                Object message = parseObject2.get("payload");
                                if (!(message instanceof JsonObject)) {
                                    message = null;
                                }
                                JsonObject msg = (JsonObject) message;
                                Integer result = BluetoothAddressStore.asIntegerOrNull(msg != null ? BluetoothAddressStore.getField(msg, "errorCode") : null);
                                int i2 = result != null ? result.intValue() : 1;
                                authSession.clearSecrets();
                                replies = BluetoothSupport.singletonList(new TerminalState(new ErrorCodeDetail(i2)));
                            }
                        }
                        // Converts session results into outgoing events in order. Replies become
                        // packets, progress entries are dropped, and terminal or key-ready results
                        // set finished.
                        Iterator replyIterator = replies.iterator();
                        while (replyIterator.hasNext()) {
                            ProgressState prog = (ProgressState) replyIterator.next();
                            if (prog instanceof ReplyState) {
                                ReplyState reply = (ReplyState) prog;
                                JsonObject replyJson = BluetoothAddressStore.parseObject(reply.text, "认证库消息");
                                // Each reply's own message code is collected for the summary line,
                                // formatted like 0x0011.
                                labels.add(formatErrorCode(BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(replyJson, "message"))));
                                StringBuilder replyBuilder = new StringBuilder();
                                StringUtils.appendJsonObject(replyBuilder, replyJson);
                                String replyData = replyBuilder.toString();
                                // buildJsonMessage leaves the outer object open, so the closing
                                // brace is added here after the data field.
                                String replyMessage = buildJsonMessage(3, replyData).concat("}");
                                byte[] replyBytes = replyMessage.getBytes(StandardCharsets.UTF_8);
                                outgoing.add(new SendPacket(Objects.requireNonNull(replyBytes)));
                            } else if (!(prog instanceof Progress2)) {
                                if (prog instanceof TerminalState) {
                                    TerminalState terminating = (TerminalState) prog;
                                    finished = true;
                                    outgoing.add(new ConnectEvent(terminating.reason));
                                } else if (prog instanceof KeyReadyState) {
                                    KeyReadyState ready = (KeyReadyState) prog;
                                    finished = true;
                                    byte[] key = ready.key;
                                    ClientInfo client = clientInfo;
                                    // A key-ready result requires a recorded client; getClass()
                                    // forces a NullPointerException if there is none.
                                    client.getClass();
                                    String clientId = client.deviceId;
                                    PairingMode mode = Objects.requireNonNull(pairingMode);
                                    ClientInfo client2 = clientInfo;
                                    client2.getClass();
                                    outgoing.add(new Succeeded(key, clientId, mode, client2.version));
                                } else {
                                    // Any other result type aborts the whole message, and events
                                    // already collected are discarded.
                                    Logger2.logUnexpected();
                                    return null;
                                }
                            }
                        }
                        // The summary event is put first, ahead of the packets and connection
                        // events it describes, and names the incoming code and the codes replied
                        // with.
                        String append = labels.isEmpty() ? "不回" : "回 ".concat(CollectionUtils2.joinToString(labels, "、", null, null, null, 62));
                        outgoing.add(0, new AuthEvent("认证库消息：收到 " + formatErrorCode + "，" + append));
                        return outgoing;
                    }
                    Logger2.warn(StringConcat.ofNumber(operType, "不支持的 oper_type: "), null);
                    return null;
                } else {
                    // Device handshake: has_pin and usb_connection come from the inner data
                    // object.
                    JsonObject jsonObject2 = BluetoothAddressStore.parseObject(nestedJson2, "设备握手");
                    boolean readBooleanField = readBooleanField(jsonObject2, "has_pin");
                    boolean readBooleanField2 = readBooleanField(jsonObject2, "usb_connection");
                    // version is read from the outer envelope, not from the inner handshake data.
                    JsonValue jsonValue2 = BluetoothAddressStore.getField(parseObject, "version");
                    if (!(jsonValue2 instanceof JsonString)) {
                        jsonValue2 = null;
                    }
                    JsonString jsonString2 = (JsonString) jsonValue2;
                    String nestedJson3 = (jsonString2 == null || !jsonString2.isString()) ? null : jsonString2.getValue();
                    String deviceIdentity = "has_pin=" + readBooleanField + "，usb_connection=" + readBooleanField2 + "，version=" + (nestedJson3 == null ? "无" : nestedJson3);
                    ClientInfo clientInfo = this.clientInfo;
                    if (clientInfo != null) {
                        // A resend is refused after auth data has started or after three accepted
                        // handshakes. The log line shows the earlier has_pin value next to the new
                        // handshake.
                        if (authStarted || retryCount >= 3) {
                            String reason;
                            if (authStarted) {
                                reason = "认证数据已经开始交换";
                            } else {
                                int count = retryCount;
                                reason = StringFormat.format(count, "这条连接上已经握手 ", " 次");

                            }
                            boolean pinState = clientInfo.hasPin;

                            StringBuilder builder = new StringBuilder();
                            builder.append("本轮认证出现重复的设备握手（上次 has_pin=");
                            builder.append(pinState);
                            builder.append("；这次 ");
                            builder.append(deviceIdentity);
                            builder.append("；");
                            String logMessage = StringConcat.finish(builder, reason, "）");
                            Logger2.warn(logMessage, null);
                            return null;
                        }
                    }
                    JsonValue jsonValue3 = BluetoothAddressStore.getField(jsonObject2, "deviceId");
                    if (!(jsonValue3 instanceof JsonString)) {
                        jsonValue3 = null;
                    }
                    JsonString nestedJsonString3 = (JsonString) jsonValue3;
                    String asHashOrNull = (nestedJsonString3 == null || !nestedJsonString3.isString()) ? null : nestedJsonString3.getValue();
                    if (asHashOrNull == null) {
                        Logger2.warn("deviceId 必须是 1～64 个可打印 ASCII 字符", null);
                        return null;
                    }
                    // deviceId must be 1 to 64 printable ASCII characters
                    int length = asHashOrNull.length();
                    if (1 <= length && length < 65) {
                        int end = 0;
                        while (true) {
                            if (!(end < asHashOrNull.length())) {
                                break;
                            }
                            char ch = asHashOrNull.charAt(end);
                            if (' ' <= ch && ch < 127) {
                                end++;
                            } else {
                                asHashOrNull = null;
                                break;
                            }
                        }
                    }
                    else {
                        asHashOrNull = null;
                    }
                    if (asHashOrNull == null) {
                        Logger2.warn("deviceId 必须是 1～64 个可打印 ASCII 字符", null);
                        return null;
                    }
                    // A resend may change has_pin or usb_connection but not deviceId; a different
                    // id is a framing error that ends the connection through decodeMessages.
                    if (clientInfo != null && !asHashOrNull.equals(clientInfo.deviceId)) {
                        throw new FrameException("重发的设备握手换了 deviceId（上次 has_pin=" + clientInfo.hasPin + "；这次 " + deviceIdentity + "）", null);
                    }
                    // The count rises before the checks below, so a handshake that is then refused
                    // for USB mismatch or missing pairing still counts.
                    int retryNumber = ++retryCount;
                    AuthEvent retryEvent;
                    if (clientInfo != null) {
                        // The resend notice is created only for a second or later handshake; on
                        // the first one, the list below gets a null entry in its place.
                        retryEvent = new AuthEvent("手机在认证数据交换之前重发了设备握手（第 " + retryNumber + " 次；上次 has_pin=" + clientInfo.hasPin + "），按这次的握手重新应答");
                    }
                    else {
                        retryEvent = null;
                    }
                    // Any earlier session and mode are dropped before the new handshake is
                    // evaluated, so a failed resend leaves no usable session.
                    session = null;
                    pairingMode = null;
                    ClientInfo updatedClient = new ClientInfo(asHashOrNull, readBooleanField, readBooleanField2, nestedJson3, jsonObject2);
                    this.clientInfo = updatedClient;
                    PairingConfig config2 = config;
                    boolean localUsb = config2.usbEnabled;
                    // USB mode must match on both sides; a mismatch finishes the connection
                    // without replying to the handshake.
                    if (readBooleanField2 != localUsb) {
                        finished = true;
                        AuthEvent z1 = new AuthEvent("手机握手：".concat(deviceIdentity));
                        return ListFactory.listOf(new PeerEvent[]{retryEvent, z1, new ConnectEvent(ConnectReasons.USB_MISMATCH)});
                    } else {
                        String pin;
                        // A PIN is chosen only when the phone requests one. The configured fixed
                        // PIN comes first, then the PIN cached for this connection, then a new
                        // random one.
                        if (!readBooleanField) {
                            pin = null;
                        } else {
                            String fixedPin2 = (String) config2.fixedPin;
                            if (fixedPin2 != null) {
                                pin = fixedPin2;
                            } else {
                                String pinCode = this.pinCode;
                                if (pinCode != null) {
                                    pin = pinCode;
                                } else {
                                    SecureRandom secureRandom = this.random;
                                    secureRandom.getClass();
                                    // nextInt(1000000) gives 0 to 999999, padded to six digits, so
                                    // 4271 becomes "004271".
                                    pin = TextUtils2.padStart(String.valueOf(secureRandom.nextInt(1000000)), 6, '0');
                                    this.pinCode = pin;
                                }
                            }
                        }
                        SessionHolder holder = new SessionHolder((AuthConfig2) config2.authConfig, (String) config2.serverName, asHashOrNull, pin);
                        DispatchTask2 keyProvider = this.keyProvider;
                        AuthSession createdSession;
                        // Kind 6 takes the scheme and random source from a ReceiverConfig; every
                        // other kind takes them from a ChannelConfig.
                        switch (keyProvider.kind) {
                            case 6: {
                                SessionHolder owner = (SessionHolder) keyProvider.owner;
                                ReceiverConfig receiverConfig = (ReceiverConfig) owner.primary;
                                createdSession = new AuthSession(holder, receiverConfig.authScheme, receiverConfig.random);
                                break;
                            }
                            default: {
                                CryptoContext protection = (CryptoContext) keyProvider.owner;
                                ChannelConfig channelConfig = (ChannelConfig) protection.primary;
                                createdSession = new AuthSession(holder, channelConfig.callback, channelConfig.random);
                                break;
                            }
                        }
                        boolean keyKnown = createdSession.peerKnown;
                        AuthEvent keyEvent = new AuthEvent("手机握手：" + deviceIdentity + "；本机有这台手机的配对记录=" + keyKnown);
                        // Without a PIN, pairing relies on a stored record of this phone; if there
                        // is none, the connection ends with a no-pairing reason.
                        if (!readBooleanField && !keyKnown) {
                            finished = true;
                            return ListFactory.listOf(new PeerEvent[]{retryEvent, keyEvent, new ConnectEvent(ConnectReasons.NO_PAIRING)});
                        }
                        session = createdSession;
                        PairingMode mode = readBooleanField ? PairingMode.PIN_PAIRING : PairingMode.TRUSTED_RECONNECT;
                        pairingMode = mode;
                        // The storage transform maps the client to the key/value fields of the
                        // reply; both keys and values must be Strings.
                        Map applyResult = (Map) storage.apply(updatedClient);
                        applyResult.getClass();
                        StringBuilder jsonBuilder = new StringBuilder("{");
                        int entryCount = 1;
                        for (Map.Entry e : (Set<Map.Entry>) applyResult.entrySet()) {
                            String k = (String) e.getKey();
                            String v = (String) e.getValue();
                            // entryCount starts at 1 and drops to 0 after the first entry, so
                            // commas go before the second and later entries only. For example,
                            // {a=1,b=2} gives {"a":"1","b":"2"}.
                            if (entryCount == 0) {
                                jsonBuilder.append(',');
                            }
                            StringUtils.appendJsonString(jsonBuilder, k);
                            jsonBuilder.append(':');
                            StringUtils.appendJsonString(jsonBuilder, v);
                            entryCount = 0;
                        }
                        jsonBuilder.append('}');
                        String serverHandshake = jsonBuilder.toString();
                        StringBuilder replyBuilder = new StringBuilder(buildJsonMessage(1, serverHandshake));
                        replyBuilder.append(",\"usb_connection\":");
                        replyBuilder.append(localUsb);
                        // The PIN is put in the reply only when a PIN is in use and local USB mode
                        // is on; otherwise the reply has only usb_connection.
                        if (pin != null) {
                            if (localUsb) {
                                replyBuilder.append(",\"pin_code\":");
                                StringBuilder pinBuilder = new StringBuilder();
                                StringUtils.appendJsonString(pinBuilder, pin);
                                replyBuilder.append(pinBuilder.toString());
                            }
                        }
                        // Closes the envelope left open by buildJsonMessage after the extra
                        // top-level fields have been appended.
                        String handshakeReply = replyBuilder.append('}').toString();
                        return ListFactory.listOf(new PeerEvent[]{retryEvent, keyEvent, new SendPacket(Objects.requireNonNull(handshakeReply.getBytes(StandardCharsets.UTF_8))), new HandshakeAnswered(asHashOrNull, mode, pin)});
                    }
                }
            } else {
                Logger2.warn("缺少字符串 data", null);
                return null;
            }
        } else {
            Logger2.warn("缺少整数 oper_type", null);
            return null;
        }
    }

    /**
     * Formats a message code as uppercase hex padded to four digits. 32896 becomes "0x8080", 17
     * becomes "0x0011", and null gives a fixed no-code label.
     */
    public static String formatErrorCode(Integer value) {
        String str;
        if (value == null) {
            str = "无消息码";
        } else {
            int code = value.intValue();
            RadixChecker.checkRadix(16);
            String hex;

            String concat = Integer.toString(code, 16);
            concat.getClass();
            hex = concat.toUpperCase(Locale.ROOT);
            hex.getClass();
            str = ExceptionText.concat("0x", TextUtils2.padStart(hex, 4, '0'));
        }
        return str;
    }

    /**
     * Feeds length bytes of data into the stream parser and handles every complete message it
     * yields, gathering their events into one list.
     */
    public final List decodeMessages(int length, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, FrameException {
        if (finished) {
            return EmptyCollections.EMPTY;
        }
        try {
            ArrayList output = new ArrayList();
            Iterator messageIterator = state.extractMessages(length, data).iterator();
            while (messageIterator.hasNext()) {
                String nextMessage = (String) messageIterator.next();
                // Checked before each message, so messages after one that ended the connection,
                // even within the same batch, are skipped.
                if (finished) {
                    break;
                }
                CollectionUtils.addAllTo(handleMessage(nextMessage), output);
            }
            return output;
        } catch (FrameException fe) {
            finished = true;
            throw fe;
        }
    }

    /**
     * Ends the connection and emits one close event; later calls return an empty list.
     */
    public final List beginHandshake() {
        boolean timedOutBeforePairing;
        if (!finished) {
            finished = true;
            boolean receivedBuffer = state.inObject;
            // The close is flagged as happening before pairing only in PIN mode, with no auth data
            // exchanged and no half-received message pending.
            if ((pairingMode == PairingMode.PIN_PAIRING) && (!authStarted) && (!receivedBuffer)) {
                timedOutBeforePairing = true;
            } else {
                timedOutBeforePairing = false;
            }
            ConnectEvent closeEvent = new ConnectEvent(new ConnectionClosedException(receivedBuffer, timedOutBeforePairing));
            return BluetoothSupport.singletonList(closeEvent);
        }
        return EmptyCollections.EMPTY;
    }

    /**
     * Builds the outer envelope with version, discover_type 1, the given oper_type, and data as a
     * quoted JSON string. The object is left without its closing brace so callers can append
     * fields.
     */
    public final String buildJsonMessage(int operType, String data) {
        String string = (String) config.version;
        string.getClass();
        StringBuilder builder = new StringBuilder();
        StringUtils.appendJsonString(builder, string);
        string = builder.toString();
        StringBuilder payloadBuilder = new StringBuilder();
        StringUtils.appendJsonString(payloadBuilder, data);
        String payload = payloadBuilder.toString();
        StringBuilder result = StringFormat.formatToBuilder(operType, "{\"version\":", string, ",\"discover_type\":1,\"oper_type\":", ",\"data\":");
        result.append(payload);
        return result.toString();
    }
}
