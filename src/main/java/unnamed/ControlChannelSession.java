/*
 * Runs one control-channel session: it frames, optionally encrypts and parses TLV messages, and
 * returns what to send or report as lists of action and event objects rather than doing I/O
 * itself. start must be called first; it arms a 5-second handshake deadline and queues the opening
 * frames. receive then feeds raw bytes through the frame reader and dispatches each decoded frame
 * by its kind to the settings, command or MAC handlers. The handshake completes once version,
 * identity data and the encryption switch have all arrived. After that, sendFrame encrypts every
 * outgoing frame when encryption is on, and checkExpiry abandons the session if the deadline
 * passes first.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ControlChannelSession {
    /**
     * Fixed service UUID, public so other code can look it up; it is not used inside this class.
     */
    public static final UUID primaryServiceUuid;
    public static final UUID secondaryServiceUuid;
    /**
     * One-byte value sent with settings tag 2 as the version reply, and with tag 1 when start
     * opens as responder.
     */
    public static final byte[] tagTwoValue;
    /**
     * One-byte value sent with settings tag 5 from start, the responder's encryption request.
     */
    public static final byte[] tagOneValue;
    /**
     * Supplies the 8-byte nonce for each encrypted frame and the 4 bytes behind the connect id in
     * start.
     */
    public final SecureRandom random;
    public final ChannelType channelType;
    /**
     * True when this side answers the peer's settings rather than opening them; it also gates
     * parsing of socket responses in parseCommand.
     */
    public final boolean isResponder;
    public final CryptoHelper cryptoHelper;
    public final FrameReader frameReader;
    /**
     * Set once by start; receive refuses to run until it is true, and start refuses to run twice.
     */
    public boolean started;
    /**
     * Set by checkExpiry on timeout; from then on receive returns nothing and the send methods
     * refuse to build frames.
     */
    public boolean abandoned;
    public boolean handshakeDone;
    /**
     * Absolute millisecond time by which the handshake must finish; null before start and after
     * the handshake or a timeout.
     */
    public Long deadline;
    /**
     * Taken from the peer's tag 5 or 6 setting; sendFrame reads it to choose between an AES-CFB
     * frame and a plain one.
     */
    public boolean encrypted;
    /**
     * Bit 1 means a version was seen, bit 2 identity data from tag 3 or 4, and bit 4 an encryption
     * setting; all three (value 7) complete the handshake.
     */
    public int receivedMask;
    public Long protocolVersion;
    /**
     * Value of the peer's tag 3 setting; the USB hint is sent only once this or alternateBytes is
     * set.
     */
    public byte[] responseBytes;
    public byte[] alternateBytes;
    /**
     * Text of the peer's tag 7 or 8 setting, with trailing zero bytes dropped; while null, a USB
     * session may still send its hint.
     */
    public String deviceName;
    /**
     * Keeps the USB tag 7 hint in handleTlvSettings to a single send per session.
     */
    public boolean hintSent;
    /**
     * UTF-8 bytes of the hex text of the hash computed in the constructor; sent as the value of
     * settings tags 3 and 4.
     */
    public final byte[] localHashBytes;
    /**
     * UTF-8 bytes of the colon-separated address text built in the constructor; sent with settings
     * tags 7 and 8.
     */
    public final byte[] macBytes;

    static {
        primaryServiceUuid = UUID.fromString("0000FE35-0000-1000-8000-00805F9B34FB");
        secondaryServiceUuid = UUID.fromString("0000FE36-0000-1000-8000-00805F9B34FB");
        tagTwoValue = new byte[]{(byte) 2};
        tagOneValue = new byte[]{(byte) 1};
    }

    public ControlChannelSession(HostIdentity identity, NearbyKeyMaterial keyMaterial, String bluetoothAddress, SecureRandom random, ChannelType channelType, boolean isResponder) {
        this.random = random;
        this.channelType = channelType;
        this.isResponder = isResponder;
        // USB sessions may only be the initiator and WiFi sessions only the responder; Bluetooth
        // sessions accept either role.
        if (channelType == ChannelType.USB && isResponder) {
            Logger2.fail("有线控制通道上车机只当应答方");
            throw null;
        }
        if (channelType == ChannelType.WIFI && !isResponder) {
            Logger2.fail("WiFi 控制通道上车机总是发起方");
            throw null;
        }
        byte[] byteArray = MathUtils.hexToBytes("000517");
        byte[] byteArray2 = MathUtils.hexToBytes("00");
        int hintByte = byteArray2[0] & 255;
        // A null address falls back to a 6-byte copy of the store's default address; any other
        // input must also parse to exactly 6 bytes, or the length check below rejects it.
        byte[] addressBytes = bluetoothAddress == null ? Arrays.copyOf(BluetoothAddressStore.DEFAULT_ADDRESS, 6) : BluetoothAddressStore.parseAddress(bluetoothAddress);
        if (addressBytes.length != 6) {
            Logger2.fail("蓝牙地址应为 6 字节");
            throw null;
        }
        // Hex text of the 6 address bytes, two characters per byte, which the loop below splits
        // into pairs.
        String shortName = MathUtils.toHex(true, addressBytes);
        // Format the address as colon-separated hex pairs
        StringBuilder builder = new StringBuilder(17);
        for (int index = 0; index < 6; index++) {
            if (index > 0) {
                builder.append(':');
            }
            // Pair i starts at character 2i, so hex "001122334455" becomes "00:11:22:33:44:55".
            int start = index * 2;
            builder.append(shortName, start, start + 2);
        }
        String macText = builder.toString();
        // The hash covers the hint byte, the fixed prefix bytes and the address, so two hosts with
        // different addresses send different tag 3 and tag 4 values.
        String hashText = MathUtils.toHex(true, MathUtils.computeHash(hintByte, byteArray, addressBytes));
        this.cryptoHelper = new CryptoHelper(keyMaterial);
        this.frameReader = new FrameReader(2);
        Charset charset = StandardCharsets.UTF_8;
        this.localHashBytes = hashText.getBytes(charset);
        this.macBytes = macText.getBytes(charset);
    }

    /**
     * Turns a payload into RawEvents: one per TLV item, carrying the outer tag and that item's tag
     * and value. If the body does not parse as TLV, or parses to no items, it emits a single event
     * with a null inner tag and the whole body.
     */
    public static void addRawPayload(int tag, byte[] data, ArrayList out) {
        ArrayList parsedItems = null;
        try {
            parsedItems = DepthProcessorFactory.parseTlv(data);
        } catch (FrameException e) {
            // not a TLV body; passed on raw below
        }
        if (parsedItems != null && !parsedItems.isEmpty()) {
            int size = parsedItems.size();
            for (int index = 0; index < size; index++) {
                TlvItem item = (TlvItem) parsedItems.get(index);
                out.add(new RawEvent(tag, Integer.valueOf(item.tag), item.value));
            }
        } else {
            out.add(new RawEvent(tag, null, data));
        }
    }

    /**
     * Feeds the first byteCount bytes of buffer into the frame reader and returns the events and
     * send actions produced by every complete frame now buffered. It returns null if start has not
     * run or byteCount is outside 0..buffer.length, and an empty list once the session is
     * abandoned. Crypto exceptions from decrypting a frame are not caught here.
     */
    public final List receive(int byteCount, byte[] buffer) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (this.started) {
            if (this.abandoned) {
                return EmptyActionList.INSTANCE;
            }
            FrameReader reader = this.frameReader;
            ByteQueue buffer2 = reader.buffer;
            if (byteCount >= 0 && byteCount <= buffer.length) {
                // A zero count appends nothing but still drains any frames left buffered by
                // earlier calls.
                if (byteCount != 0) {
                    buffer2.append(0, byteCount, buffer);
                }
                ArrayList out = new ArrayList<>();
                while (true) {
                    // Remembered before each read so a framing error can report the offset where
                    // the failing frame began.
                    int position = buffer2.pos;
                    Frame frame;
                    try {
                        if (buffer2.available() != 0) {
                            try {
                                frame = reader.readPacket();
                            } catch (FrameException e) {
                                // Resetting pos and limit discards every buffered byte, so
                                // the next call does not parse the same broken bytes again. The
                                // error then ends this call, because frame stays null.
                                buffer2.pos = 0;
                                buffer2.limit = 0;
                                throw e;
                            }
                        } else {
                            frame = null;
                        }
                    } catch (FrameException e) {
                        String message = e.getMessage();
                        out.add(new ParseErrorEvent(message == null ? "拆帧失败" : message, position));
                        frame = null;
                    }
                    if (frame == null) {
                        return out;
                    }
                    try {
                        // Decryption happens before dispatch, so each handler sees plaintext
                        // whatever the frame's encryption tag was.
                        byte[] payload = this.cryptoHelper.decryptFrame(frame);
                        int kind = frame.kind;
                        // Kind 0 carries settings, kinds 2 and 4 carry commands, and kind 33
                        // carries MAC and pairing items except on USB, where it is passed on raw
                        // like every other kind.
                        if (kind != 0) {
                            if (kind != 2 && kind != 4) {
                                if (kind != 33) {
                                    addRawPayload(kind, payload, out);
                                } else if (this.channelType == ChannelType.USB) {
                                    addRawPayload(kind, payload, out);
                                } else {
                                    this.handleMacTlvs(payload, out);
                                }
                            } else {
                                this.handleCommandResponses(kind, payload, out);
                            }
                        } else {
                            this.handleTlvSettings(payload, out);
                        }
                    } catch (FrameException e) {
                        String message = e.getMessage();
                        // A bad payload affects only its own frame: it becomes a ParseErrorEvent
                        // carrying the body length, and the loop moves on to the next buffered
                        // frame.
                        out.add(new ParseErrorEvent("外层类型 " + frame.kind + "：" + (message == null ? "载荷不合法" : message),
                                ((byte[]) frame.body).length));
                    }
                }
            }
            Logger2.fail("范围非法");
            return null;
        }
        Logger2.warn("先调用 start");
        return null;
    }

    /**
     * Handles a kind 0 settings frame in two passes: the first converts every TLV item into a
     * typed object, and the second applies them to the session state and collects replies. An odd
     * tag (1, 3, 5 or 7) asks for a reply, which is written under the next even tag, while even
     * tags are the peer's own replies. If a version or encryption item is malformed, the method
     * logs it and returns during the first pass, so nothing from that frame is applied.
     */
    public final void handleTlvSettings(byte[] body, ArrayList out) throws FrameException {
        ArrayList parsed = DepthProcessorFactory.parseTlv(body);
        ArrayList items = new ArrayList<>(CollectionSizes.boundedSize(parsed, 10));
        int size = parsed.size();
        for (int index = 0; index < size; index++) {
            boolean flag = true;
            TlvItem item = (TlvItem) parsed.get(index);
            byte[] value = item.value;
            int tag = item.tag;
            ParsedItem parsedItem;
            switch (tag) {
                case 1:
                case 2:
                    // For tags 1 and 2 the flag stays true only for tag 1, which marks the request
                    // that needs a version reply.
                    if (tag != 1) {
                        flag = false;
                    }
                    if (value.length != 0 && value.length <= 4) {
                        // little-endian unsigned value
                        long timestampMillis = 0L;
                        // Bytes are read last to first, so value {0x02, 0x01} gives 0x0102 = 258;
                        // at most 4 bytes fit the unsigned range of a long.
                        for (int position = value.length - 1; position >= 0; position--) {
                            timestampMillis = timestampMillis << 8 | value[position] & 0xffL;
                        }
                        parsedItem = new TimestampedFlag(timestampMillis, flag);
                        break;
                    }
                    Logger2.log(ExceptionText.tagMessage("版本 tag ", " 应为 1～4 字节，实际 ", " 字节", tag, value.length), null);
                    return;
                case 3:
                case 4:
                    if (tag != 3) {
                        flag = false;
                    }
                    parsedItem = new RawDataMessage(flag, Arrays.copyOf(value, value.length));
                    break;
                case 5:
                case 6:
                    // An empty value has no first byte to read, so it is rejected; for a non-empty
                    // value, first byte 0 turns the second flag off and any other byte leaves it
                    // on.
                    if (value.length != 0) {
                        // True only for tag 5, which asks for a tag 6 echo of the resulting
                        // encryption state.
                        boolean enabled = tag == 5;
                        if (value[0] == 0) {
                            flag = false;
                        }
                        parsedItem = new PairFlags(enabled, flag);
                        break;
                    }
                    Logger2.log(StringFormat.format(tag, "加密开关 tag ", " 没有值"), null);
                    return;
                case 7:
                case 8:
                    if (tag != 7) {
                        flag = false;
                    }
                    byte[] responseBytes = Arrays.copyOf(value, value.length);
                    parsedItem = new BooleanPayload(flag, responseBytes);
                    break;
                case 15:
                    // The copy is discarded; tag 15 is the connect id that start sends, and it
                    // produces neither an event nor a reply.
                    Arrays.copyOf(value, value.length);
                    parsedItem = new IgnoredItem();
                    break;
                default:
                    // Unknown tags are kept and later reported as RawEvents on outer kind 0.
                    parsedItem = new ResultWrapper(item);
                    break;
            }
            items.add(parsedItem);
        }

        // Replies for the whole frame collect here and go out as one settings frame after every
        // item is applied.
        ByteWriter outBytes = new ByteWriter();
        int itemCount = items.size();
        for (int index = 0; index < itemCount; index++) {
            ParsedItem parsedItem = (ParsedItem) items.get(index);
            if (parsedItem instanceof TimestampedFlag) {
                TimestampedFlag timestampedFlag = (TimestampedFlag) parsedItem;
                this.protocolVersion = timestampedFlag.timestampMillis;
                this.receivedMask |= 1;
                if (timestampedFlag.enabled) {
                    // The version reply is just tagTwoValue; the peer's value has already been
                    // stored in protocolVersion.
                    BluetoothSupport.writeTlv(outBytes, 2, tagTwoValue);
                }
                continue;
            }
            if (parsedItem instanceof RawDataMessage) {
                this.receivedMask |= 2;
                RawDataMessage message = (RawDataMessage) parsedItem;
                byte[] data = message.data;
                if (message.flag) {
                    this.responseBytes = data;
                    BluetoothSupport.writeTlv(outBytes, 4, this.localHashBytes);
                    continue;
                }
                this.alternateBytes = data;
                continue;
            }
            if (parsedItem instanceof PairFlags) {
                PairFlags pairFlags = (PairFlags) parsedItem;
                // This changes the encryption of every later sendFrame call, including the replies
                // this same method sends below.
                this.encrypted = pairFlags.active;
                this.receivedMask |= 4;
                // The tag 6 echo reports the state just adopted: 1 for encrypted and 0 for plain.
                byte[] activeValue = {(byte) (this.encrypted ? 1 : 0)};
                if (pairFlags.enabled) {
                    BluetoothSupport.writeTlv(outBytes, 6, activeValue);
                }
                continue;
            }
            if (parsedItem instanceof BooleanPayload) {
                BooleanPayload payload = (BooleanPayload) parsedItem;
                byte[] data = payload.data;
                int length;
                // drop trailing zero padding
                for (length = data.length; length > 0 && data[length - 1] == 0; length--) {
                }
                String text = this.deviceName = new String(data, 0, length, StandardCharsets.UTF_8);
                // Every tag 7 or 8 emits a PeerBluetoothAddress event, even when no reply is due.
                out.add(new PeerBluetoothAddress(text));
                if (payload.enabled) {
                    BluetoothSupport.writeTlv(outBytes, 8, this.macBytes);
                }
                continue;
            }
            if (!(parsedItem instanceof IgnoredItem)) {
                if (parsedItem instanceof ResultWrapper) {
                    TlvItem wrapped = ((ResultWrapper) parsedItem).item;
                    out.add(new RawEvent(0, Integer.valueOf(wrapped.tag), wrapped.value));
                    continue;
                }
                Logger2.unexpected();
                return;
            }
        }

        boolean hasAddress = this.responseBytes != null || this.alternateBytes != null;
        // Only on USB, once encryption is on and tag 3 or 4 data has arrived but no device name
        // yet, this side sends its own tag 7 to ask for the name; hintSent limits it to a single
        // send.
        if (this.channelType == ChannelType.USB && this.encrypted && hasAddress && this.deviceName == null && !this.hintSent) {
            this.hintSent = true;
            this.sendFrame(0, BluetoothSupport.buildPayload(7, this.macBytes), out);
        }

        // Sent after the hint; with encryption switched on by this frame, both leave encrypted.
        if (outBytes.position > 0) {
            this.sendFrame(0, outBytes.toByteArray(), out);
        }

        // Fires once: it needs all three mask bits from this or earlier frames, and the
        // handshakeDone flag stops it from firing again on later settings frames.
        if (!this.handshakeDone && this.receivedMask == 7) {
            this.handshakeDone = true;
            // Clearing the deadline keeps checkExpiry from abandoning a session that has finished
            // its handshake.
            this.deadline = null;
            byte[] response = this.responseBytes;
            if (response != null) {
                int length;
                for (length = response.length; length > 0 && response[length - 1] == 0; length--) {
                }
                new String(response, 0, length, StandardCharsets.UTF_8);
            }
            out.add(new SessionReadyEvent(this.protocolVersion, this.encrypted));
        }
    }

    /**
     * Handles a kind 2 or 4 frame: every TLV item is parsed into a command first, and the commands
     * are handled only after all have parsed. A failure on any item is rethrown with its tag and
     * size, so a frame with one bad command yields no events from its other commands.
     */
    public final void handleCommandResponses(int channel, byte[] body, ArrayList out) throws FrameException {
        ArrayList parsed = DepthProcessorFactory.parseTlv(body);
        ArrayList commands = new ArrayList<>(CollectionSizes.boundedSize(parsed, 10));
        int size = parsed.size();
        for (int index = 0; index < size; index++) {
            TlvItem command = (TlvItem) parsed.get(index);
            Object parsedCommand = command;
            try {
                parsedCommand = this.parseCommand(channel, command);
            } catch (FrameException e) {
                int tag = command.tag;
                int valueSize = command.value.length;
                String message = e.getMessage();
                String text = ExceptionText.tagBuilder("命令 ", "（", " 字节）：", tag, valueSize).append(message).toString();
                throw new FrameException(text, e);
            }
            commands.add(parsedCommand);
        }

        int commandCount = commands.size();
        for (int index = 0; index < commandCount; index++) {
            Command command = (Command) commands.get(index);
            if (command instanceof SocketCommand) {
                SocketRequest request = ((SocketCommand) command).request;
                int requestChannel = request.channel;
                int flags = request.flags;
                byte[] nameBytes = request.nameBytes;
                ChannelType type = this.channelType;
                // On Bluetooth a request with flag bit 1 clear counts as RFCOMM; any request that
                // is not RFCOMM must have bit 1 set, the TCP check below.
                boolean rfcomm = type == ChannelType.BLUETOOTH && (flags & 1) == 0;
                // Bluetooth requests for channel 0 are sent to channel 2, so channel 0, flags 0
                // targets channel 2; every other case keeps the channel it asked for.
                int targetChannel = 2;
                if (type != ChannelType.BLUETOOTH || requestChannel != 0) {
                    targetChannel = requestChannel;
                }
                String errorMessage;
                // Requests are rejected until the handshake is done; after that an RFCOMM uuid, if
                // present, must be exactly 16 bytes.
                if (!this.handshakeDone) {
                    errorMessage = "控制通道握手还没完成";
                } else {
                    byte[] uuid;
                    if (rfcomm && (uuid = request.uuid) != null && uuid.length != 16) {
                        errorMessage = "RFCOMM 子通道请求里的 uuid 不是 16 字节";
                    } else {
                        errorMessage = null;
                        if (!rfcomm && (flags & 1) == 0) {
                            errorMessage = "对端请求的协议里没有 TCP";
                        }
                    }
                }
                int port = request.port;
                if (errorMessage == null) {
                    out.add(new SocketOpenRequest(channel, targetChannel, port, request.flags, nameBytes, request.uuid));
                } else {
                    // A rejection answers the peer with a type 1 socket frame on the same channel
                    // and also tells the caller through SocketRequestRejected.
                    out.addAll(this.buildSocketFrame(channel, 1, 0, targetChannel, port, nameBytes, 0, null));
                    String name = new String(nameBytes, StandardCharsets.UTF_8);
                    out.add(new SocketRequestRejected(name, errorMessage, targetChannel, request.port));
                }
            } else if (command instanceof SocketResponseCommand) {
                TlvItem tlv = ((SocketResponseCommand) command).tlv;
                out.add(new RawEvent(2, Integer.valueOf(tlv.tag), tlv.value));
            } else if (command instanceof NegotiationCommand) {
                ChannelNegotiation negotiation = ((NegotiationCommand) command).negotiation;
                out.add(new NegotiationEvent(negotiation.flags, (WifiCapability) negotiation.capability));
            } else if (command instanceof WrappedValue2) {
                Frame info = ((WrappedValue2) command).wrappedValue;
                out.add(new ConnectionInfoEvent(info.kind, info.tag, (Integer) info.header, (Integer) info.body));
            } else if (StringUtils.equalsValue(command, ProbeCommand.INSTANCE)) {
                // A probe is answered on kind 2 with an empty TLV tag 2, without emitting an
                // event.
                this.sendFrame(2, BluetoothSupport.buildPayload(2, BluetoothSupport.EMPTY_BYTES), out);
            } else {
                if (!(command instanceof NonNullWrapper)) {
                    Logger2.unexpected();
                    return;
                }
                TlvItem wrapped = ((NonNullWrapper) command).wrapped;
                out.add(new RawEvent(channel, Integer.valueOf(wrapped.tag), wrapped.value));
            }
        }
    }

    /**
     * Handles a kind 33 frame: the first pass checks every tag 2 MAC value and the second pass
     * emits events in item order. The checked MAC strings are kept in a list parallel to the
     * items, so entry i matches item i. A value that is not printable ASCII, or not "busy" and not
     * of the form "aa:bb:cc:dd:ee:ff", makes the method log and return, and nothing from the frame
     * is emitted.
     */
    public final void handleMacTlvs(byte[] body, ArrayList out) throws FrameException {
        ArrayList parsedItems = DepthProcessorFactory.parseTlv(body);
        ArrayList items = new ArrayList<>(CollectionSizes.boundedSize(parsedItems, 10));
        int size = parsedItems.size();
        for (int index = 0; index < size; index++) {
            TlvItem parseItem = (TlvItem) parsedItems.get(index);
            String mac = null;
            if (parseItem.tag == 2) {
                RegexMatcher macValidatePattern = new RegexMatcher("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}");
                byte[] value = parseItem.value;
                for (byte character : value) {
                    // Only bytes 32..126 pass, so the UTF-8 decode below cannot meet a multi-byte
                    // sequence.
                    if (character < 32 || character > 126) {
                        Logger2.log("手机 MAC 不是可打印 ASCII", null);
                        return;
                    }
                }
                String regionMatches = new String(value, StandardCharsets.UTF_8);
                // "busy" is allowed and leaves mac null, which later becomes NoMacEvent instead of
                // MacAddressEvent.
                if (!regionMatches.equals("busy")) {
                    if (!macValidatePattern.matches(regionMatches)) {
                        Logger2.log(StringFormat.format(regionMatches.length(), "手机 MAC 格式不对（", " 个字符）"), null);
                        return;
                    }
                    // Lowercased, so "AA:BB:CC:DD:EE:FF" is reported as "aa:bb:cc:dd:ee:ff".
                    mac = regionMatches.toLowerCase(Locale.ROOT);
                }
            }
            items.add(mac);
        }

        Iterator iterator = parsedItems.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            TlvItem item = (TlvItem) iterator.next();
            int tag = item.tag;
            switch (tag) {
                case 2:
                    String mac = (String) items.get(index);
                    Object macEvent = mac != null ? new MacAddressEvent(mac) : NoMacEvent.INSTANCE;
                    out.add(macEvent);
                    break;
                case 5:
                    // Tag 5 is answered with an empty tag 6 on kind 33 before the close event, so
                    // the reply is queued ahead of the close.
                    this.sendFrame(33, BluetoothSupport.buildPayload(6, BluetoothSupport.EMPTY_BYTES), out);
                    out.add(ControlCloseEvent.INSTANCE);
                    break;
                case 6:
                    out.add(PairingDoneEvent.INSTANCE);
                    break;
                default:
                    out.add(new RawEvent(33, Integer.valueOf(tag), item.value));
            }
            index++;
        }
    }

    /**
     * Polled by the caller with the current time. When a deadline is set and currentMillis has
     * reached it, the session is abandoned, buffered input is discarded, and one TimeoutEvent is
     * returned. Otherwise, and on every later call because the deadline is then null, it returns
     * an empty list. For example, start(1000) sets the deadline to 6000, so checkExpiry(6000)
     * fires and checkExpiry(5999) does not.
     */
    public final List checkExpiry(long currentMillis) {
        Long deadline = this.deadline;
        if (deadline != null && currentMillis >= deadline) {
            this.deadline = null;
            this.abandoned = true;
            ByteQueue queue = this.frameReader.buffer;
            queue.pos = 0;
            queue.limit = 0;
            return BluetoothSupport.listOf(TimeoutEvent.INSTANCE);
        }
        return EmptyActionList.INSTANCE;
    }

    /**
     * Decodes one command item from a kind 2 or 4 frame, checking tags in order: tag 3 on any
     * channel type is a socket request. The remaining cases apply only on Bluetooth: tag 4 on kind
     * 2 as responder is a socket response, tag 1 on kind 2 is a probe, tag 1 on kind 4 is a
     * data-channel negotiation, and tag 7 on kind 4 is a negotiation result. Anything else is
     * wrapped unchanged. Trailing bytes after a request, a response or a result value are logged,
     * and null is returned.
     */
    public final Command parseCommand(int channel, TlvItem item) throws FrameException {
        boolean bluetooth = this.channelType == ChannelType.BLUETOOTH;
        int tag = item.tag;
        byte[] value = item.value;
        if (tag == 3) {
            ByteQueue reader = new ByteQueue(value, value.length);
            int requestChannel = reader.readVarint();
            int port = reader.readVarint();
            byte[] label = reader.readBytes(StringUtils.readLength(reader, "标签"));
            int flags = reader.readVarint();
            // The uuid is optional: it is read as length-prefixed bytes only when input is left
            // after the flags.
            byte[] uuid = reader.getRemaining() > 0 ? reader.readBytes(StringUtils.readLength(reader, "uuid")) : null;
            if (reader.getRemaining() <= 0) {
                return new SocketCommand(new SocketRequest(label, requestChannel, port, uuid, flags));
            }
            Logger2.log(StringFormat.format(reader.getRemaining(), "建 socket 请求末尾多出 ", " 字节"), null);
            return null;
        }
        if (bluetooth && this.isResponder && channel == 2 && tag == 4) {
            ByteQueue reader = new ByteQueue(value, value.length);
            int responseChannel = reader.readVarint();
            int port = reader.readVarint();
            // Two varints in the response are read only to skip them; they are not kept.
            reader.readVarint();
            int flags = reader.readVarint();
            byte[] label = reader.readBytes(StringUtils.readLength(reader, "标签"));
            reader.readVarint();
            byte[] uuid = reader.getRemaining() > 0 ? reader.readBytes(StringUtils.readLength(reader, "uuid")) : null;
            if (reader.getRemaining() <= 0) {
                DepthProcessorFactory response = new DepthProcessorFactory(label, responseChannel, port, uuid, flags);
                return new SocketResponseCommand(response, item);
            }
            Logger2.log(StringFormat.format(reader.getRemaining(), "建 socket 应答末尾多出 ", " 字节"), null);
            return null;
        }
        if (bluetooth && channel == 2 && tag == 1) {
            return ProbeCommand.INSTANCE;
        }
        if (bluetooth && channel == 4 && tag == 1) {
            ByteQueue reader = new ByteQueue(value, value.length);
            int flags = reader.readVarint();
            // Everything after the flags varint is a nested TLV list, and only its first tag 3
            // item, the capability string, is used.
            ArrayList tlvs = DepthProcessorFactory.parseTlv(reader.readBytes(reader.getRemaining()));
            TlvItem tlvItem = null;
            int size = tlvs.size();
            for (int index = 0; index < size; index++) {
                TlvItem candidate = (TlvItem) tlvs.get(index);
                if (candidate.tag == 3) {
                    tlvItem = candidate;
                    break;
                }
            }
            if (tlvItem != null) {
                byte[] capability = tlvItem.value;
                ByteQueue capabilityReader = new ByteQueue(capability, capability.length);
                LinkedHashMap channels = new LinkedHashMap<>();
                Long bandwidth = null;
                Integer errorOffset;
                // key/value pairs; each value is 7-bit groups, the last one marked by the high bit
                readLoop:
                while (true) {
                    if (capabilityReader.getRemaining() <= 0) {
                        errorOffset = null;
                        break;
                    }
                    int start = capabilityReader.pos;
                    try {
                        int key = capabilityReader.readVarint();
                        long bits = 0L;
                        // Each value takes at most 9 groups (63 bits), so bits never goes
                        // negative. For bytes 0x05 0x01 0x81, key 5 gets group 0 = 1 and then
                        // group 1 = 1 << 7 with the end bit set, giving bandwidth 129.
                        for (int group = 0; group < 9; group++) {
                            int next = capabilityReader.readByte();
                            bits |= (long) (next & 0x7f) << group * 7;
                            if ((next & 0x80) != 0) {
                                if (key == 5) {
                                    bandwidth = bits;
                                } else {
                                    // Keys other than 5 go into channels; a repeated key
                                    // overwrites the earlier value.
                                    channels.put(key, bits);
                                }
                                continue readLoop;
                            }
                        }
                        throw new FrameException("信道位图连续 9 字节都没有终止位", null);
                    } catch (FrameException e) {
                        // Reading stops at the first bad pair; pairs decoded before it are kept,
                        // and errorOffset records where the bad pair began.
                        errorOffset = start;
                    }
                    break;
                }
                // Key 7 is taken out of the map as the version and kept only if it fits in an int;
                // otherwise the version becomes null.
                Long versionValue = (Long) channels.remove(Integer.valueOf(7));
                Boolean flagKey1 = StringUtils.flagAt(channels, 1);
                Boolean flagKey2 = StringUtils.flagAt(channels, 2);
                Boolean flagKey3 = StringUtils.flagAt(channels, 3);
                Boolean flagKey4 = StringUtils.flagAt(channels, 4);
                Boolean flagKey6 = StringUtils.flagAt(channels, 6);
                Integer version;
                if (versionValue != null) {
                    if (versionValue.longValue() > 2147483647L) {
                        versionValue = null;
                    }
                    if (versionValue != null) {
                        version = (int) versionValue.longValue();
                    } else {
                        version = null;
                    }
                } else {
                    version = null;
                }
                // The raw capability bytes travel with the result only when decoding stopped on an
                // error.
                byte[] rawCapability = errorOffset != null ? capability : null;
                WifiCapability wifiCapability = new WifiCapability(flagKey1, flagKey2, flagKey3, flagKey4, bandwidth, flagKey6, version, channels, errorOffset, rawCapability);
                ChannelNegotiation negotiation = new ChannelNegotiation(flags, wifiCapability, 0);
                return new NegotiationCommand(negotiation);
            }
            Logger2.log("数据通道协商请求里没有能力串（TLV 3）", null);
            return null;
        }
        if (bluetooth && channel == 4 && tag == 7) {
            ByteQueue reader = new ByteQueue(value, value.length);
            int channelIndex = reader.readVarint();
            int streamType = reader.readVarint();
            ArrayList tlvs = DepthProcessorFactory.parseTlv(reader.readBytes(reader.getRemaining()));
            TlvItem parentItem = null;
            int size = tlvs.size();
            for (int index = 0; index < size; index++) {
                TlvItem candidate = (TlvItem) tlvs.get(index);
                if (candidate.tag == 3) {
                    parentItem = candidate;
                    break;
                }
            }
            Frame info;
            if (parentItem == null) {
                // With no tag 3 item, the result carries only the channel index and stream type
                // and leaves both values null.
                info = new Frame(channelIndex, streamType, (Integer) null, (Integer) null);
            } else {
                byte[] data = parentItem.value;
                ByteQueue resultReader = new ByteQueue(data, data.length);
                // The tag 3 value is one byte followed by one varint, with nothing after them.
                int resultByte = resultReader.readByte();
                int resultValue = resultReader.readVarint();
                if (resultReader.getRemaining() > 0) {
                    Logger2.log(StringFormat.format(resultReader.getRemaining(), "协商结果的 TLV 3 末尾多出 ", " 字节"), null);
                    return null;
                }
                Integer voucherCount = resultByte;
                Integer ourSequence = resultValue;
                info = new Frame(channelIndex, streamType, voucherCount, ourSequence);
            }
            return new WrappedValue2(info);
        }
        return new NonNullWrapper(item);
    }

    /**
     * Turns a socket-open request into a type 1 socket frame on the request's source channel,
     * returning null once the session is abandoned.
     */
    public final ArrayList encodeSocketRequest(SocketOpenRequest action) {
        if (!this.abandoned) {
            return this.buildSocketFrame(action.sourceId, 1, 0, action.serviceId, action.channelId, action.tag, 0, null);
        }
        Logger2.warn("控制通道已作废");
        return null;
    }

    /**
     * Builds the socket-frame body in order: type, flags, port, protocol, name length and name,
     * extension, then data length and data when data is given. The body is wrapped as TLV tag 4
     * and sent on the given kind. Note that the capacity only estimates the size, and the range
     * check applies to flags, which must be 0..65535, or the method logs and returns null.
     */
    public final ArrayList buildSocketFrame(int channel, int type, int flags, int port, int protocol, byte[] name, int extension, byte[] data) {
        ArrayList actions = new ArrayList<>(1);
        if (flags >= 0 && flags < 65536) {
            ByteWriter writer = new ByteWriter(name.length + 24 + (data != null ? data.length : 0), 0);
            writer.writeByte(type);
            writer.writeByte(flags);
            writer.writeByte(port);
            writer.writeByte(protocol);
            writer.writeByte(name.length);
            ByteWriter.writeBytes(writer, name);
            writer.writeByte(extension);
            if (data != null) {
                writer.writeByte(data.length);
                ByteWriter.writeBytes(writer, data);
            }
            this.sendFrame(channel, BluetoothSupport.buildPayload(4, writer.toByteArray()), actions);
            return actions;
        }
        Logger2.error(NumberText.withPrefix(flags, "端口越界: "));
        return null;
    }

    /**
     * Wraps content into one framed packet and adds it to actions as a SendCommand. Checked
     * exceptions from the cipher escape through rethrow, without being declared.
     */
    public final void sendFrame(int channel, byte[] content, ArrayList actions) {
        try {
            Frame frame;
            if (this.encrypted) {
                // A fresh 8-byte nonce per frame; the crypto helper derives 32 bytes of key
                // material from it, bytes 0-15 as the AES key and bytes 16-31 as the IV.
                byte[] nonce = new byte[8];
                this.random.nextBytes(nonce);
                CryptoHelper helper = this.cryptoHelper;
                byte[] keyMaterialByteArray = helper.encrypt(nonce);
                byte[] ciphertext;
                try {
                    byte[] keyRef = ByteArrayUtilsKt.copyRange(0, 16, keyMaterialByteArray);
                    byte[] iv = ByteArrayUtilsKt.copyRange(16, 32, keyMaterialByteArray);
                    if (keyRef.length != 16) {
                        throw new IllegalArgumentException("AES-128 密钥应为 16 字节");
                    }
                    if (iv.length != 16) {
                        throw new IllegalArgumentException("IV 应为 16 字节");
                    }
                    // Empty content skips the cipher and yields an empty ciphertext.
                    if (content.length == 0) {
                        ciphertext = new byte[0];
                    } else {
                        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
                        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyRef, "AES"), new IvParameterSpec(iv));
                        ciphertext = cipher.doFinal(content);
                        if (ciphertext.length != content.length) {
                            throw new IllegalStateException("CFB 输出长度应与输入相同");
                        }
                    }
                } finally {
                    // wipe the derived key material
                    ByteArrayUtilsKt.fill((byte) 0, 0, 6, keyMaterialByteArray);
                }
                // The nonce goes in the frame header as TLV tag 1, and the frame's tag 1 marks it
                // as encrypted; plain frames use tag 0 with an empty header.
                byte[] encryptHeader = BluetoothSupport.buildPayload(1, nonce);
                frame = new Frame(channel, 1, encryptHeader, ciphertext);
            } else {
                frame = new Frame(channel, 0, BluetoothSupport.EMPTY_BYTES, content);
            }
            byte[] frameBody = (byte[]) frame.body;
            byte[] frameHeader = (byte[]) frame.header;
            ByteWriter packet = new ByteWriter(frameBody.length + frameHeader.length + 16, 0);
            // Packet layout: marker 127, kind, header as a TLV under the frame tag, body length,
            // body, then the CRC-16 of all those bytes.
            packet.writeMarker(127);
            packet.writeByte(frame.kind);
            BluetoothSupport.writeTlv(packet, frame.tag, frameHeader);
            packet.writeByte(frameBody.length);
            ByteWriter.writeBytes(packet, frameBody);
            byte[] frameBytes = packet.toByteArray();
            int crc = Crc16.checksum(0, frameBytes.length, frameBytes);
            if (crc >= 0 && crc < 65536) {
                // append the checksum little-endian
                packet.ensureCapacity(2);
                byte[] backingArray = packet.buffer;
                int position = packet.position;
                packet.position = position + 1;
                // The low byte is written first: crc 0x1234 is written as 0x34 then 0x12.
                backingArray[position] = (byte) crc;
                packet.position = position + 2;
                backingArray[position + 1] = (byte) (crc >>> 8);
                actions.add(new SendCommand(packet.toByteArray()));
                return;
            }
            Logger2.error(NumberText.withPrefix(crc, "u16 越界: "));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Starts the session once. It sets the deadline to currentMillis + 5000 and returns the
     * opening frames, all sent plain because encryption is still off. Every session sends its
     * connect id as settings tag 15. A responder also opens the handshake with tags 1, 3 and 5,
     * each of which asks the peer for a reply.
     */
    public final ArrayList start(long currentMillis) {
        if (!this.started) {
            this.started = true;
            this.deadline = currentMillis + 5000L;
            ArrayList packets = new ArrayList<>(2);
            byte[] bytes = new byte[4];
            this.random.nextBytes(bytes);
            long randomValue = 0L;
            // The 4 random bytes are read big-endian as an unsigned value from 0 to 4294967295.
            for (int index = 0; index < 4; index++) {
                randomValue = randomValue << 8 | bytes[index] & 0xffL;
            }
            // mod 900000 plus 100000 always gives 100000..999999, a six-digit id; bytes 00 00 00
            // 2A give 42 and so id 100042.
            int connectId = (int) (randomValue % 900000L + 100000L);
            if (100000 <= connectId && connectId < 1000000) {
                byte[] idBytes = String.valueOf(connectId).getBytes(StandardCharsets.UTF_8);
                this.sendFrame(0, BluetoothSupport.buildPayload(15, idBytes), packets);
                if (this.isResponder) {
                    ByteWriter writer = new ByteWriter();
                    BluetoothSupport.writeTlv(writer, 1, tagTwoValue);
                    BluetoothSupport.writeTlv(writer, 3, this.localHashBytes);
                    BluetoothSupport.writeTlv(writer, 5, tagOneValue);
                    this.sendFrame(0, writer.toByteArray(), packets);
                }
                return packets;
            }
            Logger2.error(NumberText.withPrefix(connectId, "connectId 应为 6 位十进制数: "));
            return null;
        }
        Logger2.warn("start 只能调用一次");
        return null;
    }

    /**
     * Sends an application message as a kind 33 frame. This is allowed only on a Bluetooth session
     * that has finished its handshake and is not abandoned; any other case logs and returns null.
     */
    public final ArrayList sendMessage(byte[] data) {
        if (!this.abandoned) {
            if (this.channelType == ChannelType.BLUETOOTH) {
                if (this.handshakeDone) {
                    ArrayList actions = new ArrayList<>(1);
                    this.sendFrame(33, data, actions);
                    return actions;
                }
                Logger2.warn("控制通道握手还没完成");
                return null;
            }
            ErrorLogger.error("这条消息只在 BLUETOOTH 控制通道上发", null);
            return null;
        }
        Logger2.warn("控制通道已作废");
        return null;
    }

    @Override
    public final String toString() {
        // Summarises the transport type and the handshake, encryption and abandoned flags, without
        // any key or address data.
        return "NearbySession(" + this.channelType.name() + ", 握手完成=" + this.handshakeDone + ", 加密=" + this.encrypted + ", 已作废=" + this.abandoned + ")";
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave through a method that does not
        // declare it; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
