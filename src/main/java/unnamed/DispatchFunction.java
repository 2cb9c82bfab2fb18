/*
 * Packs twenty behaviours behind one Transform: kind picks a branch in apply, which casts the
 * bound target and the input to that branch's own types and either computes a value or runs a side
 * effect. The branches cover HID target checks and adoption, identity matching, Wi-Fi Direct
 * hand-off, stream writes, connection parameter maps, buffer-mode choice, IMU queries and routing
 * audio that arrives on a control connection. Side-effect branches return UnitValue.INSTANCE.
 * Checked IOExceptions from the stream and parser branches escape unchecked through sneakyThrow,
 * so apply can keep the Transform signature.
 */
package unnamed;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Function whose behaviour is selected by {@code kind} and applied to the bound {@code target}.
 */
public final class DispatchFunction implements Transform {

    /**
     * Selects the branch in apply; values 19 and above all fall through to the AirImuSession
     * branch.
     */
    public final int kind;
    /**
     * The bound object each branch casts to its expected type; a kind paired with a target of the
     * wrong type throws ClassCastException on the first apply.
     */
    public final Object target;

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Dispatches on kind, not on the runtime type of input, so the caller must supply the input
     * type the chosen branch casts to.
     */
    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 0: {
                java.util.Collection col = (java.util.Collection) target;
                // Returns a marker when the input is the collection itself, so converting it never
                // calls back into its own toString.
                return input == col ? "(this Collection)" : String.valueOf(input);
            }
            case 1: {
                AirPlayHidController h = (AirPlayHidController) target;
                // Returns a Boolean: true whenever the controller is active, otherwise only if the
                // input text matches the stored target address by StringUtils.sameText.
                return h.active || StringUtils.sameText(h.targetAddress, (String) input);
            }
            case 2: {
                CameraCapabilityParser p = (CameraCapabilityParser) target;
                try {
                    return CameraCapabilityParser.printable((String) input);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
            case 3: {
                WifiDirectController wd = (WifiDirectController) target;
                // Posts the list to the controller's handler instead of using it here, so the work
                // runs on that handler's thread and apply returns at once.
                wd.handler.post(new DispatchTask3(8, wd, (List<String>) input));
                return UnitValue.INSTANCE;
            }
            case 4: {
                OutputStream out = (DataOutputStream) target;
                try {
                    // Any IOException from the write is rethrown unchecked through sneakyThrow.
                    out.write((byte[]) input);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                return UnitValue.INSTANCE;
            }
            case 5: {
                LocalIdentity li = (LocalIdentity) target;
                // Arrays.copyOf hands matches a fresh array, so the matcher cannot alter the
                // identity's stored authId.
                return ((LocalIdentity) input).matches(li.key, Arrays.copyOf(li.authId, li.authId.length));
            }
            case 6: {
                TrustedPeer k = (TrustedPeer) target;
                // The same copy rule applies to k.peerId.
                return ((TrustedPeer) input).matches(k.serviceKey, Arrays.copyOf(k.peerId, k.peerId.length));
            }
            case 7: {
                MoonlightHidController h = (MoonlightHidController) target;
                String target = (String) input;
                // Stores the target in the private "receiver_hid" preferences; apply() writes
                // asynchronously, and the connection is invoked right after without waiting for
                // the write.
                h.context.getSharedPreferences("receiver_hid", 0)
                        .edit().putString("moonlight-target", target).apply();
                Log.i("MoonlightHidController", "Classic HID target adopted=" + target);
                h.connection.invoke();
                return UnitValue.INSTANCE;
            }
            case 8: {
                EnumDescriptor descriptor = (EnumDescriptor) target;
                int index = (int) input;
                // Builds "name: label" for the index, for example "X: some label".
                return descriptor.nameOf(index) + ": " + descriptor.entryOf(index).getLabel();
            }
            case 9: {
                LinkedHashMap<?, ?> clients = (LinkedHashMap<?, ?>) target;
                // Ignores the input and returns the bound map itself.
                return clients;
            }
            case 10: {
                CryptoContext s = (CryptoContext) target;
                ClientInfo request = (ClientInfo) input;
                boolean landscape = Boolean.TRUE.equals(request.landscape);
                Object channel = s.primary;
                // Assumes the crypto context's primary object is a ChannelConfig; any other type
                // throws ClassCastException.
                ChannelConfig config = (ChannelConfig) channel;
                FrameSpan ability = new FrameSpan("CONNECT_ABILITY_KEY", "1");
                FrameSpan[] pairs = {ability, new FrameSpan("CAR_MODE_ID", "00051700"), new FrameSpan("CAR_BRAND", "car")};
                // A LinkedHashMap keeps the three fixed pairs first, in insertion order, ahead of
                // any screen entries.
                Map params = new LinkedHashMap(MapUtils.mapCapacity(3));
                for (int i = 0; i < 3; i++) {
                    FrameSpan pair = pairs[i];
                    params.put(pair.first, pair.second);
                }
                // Screen entries are added only when the config is ready; otherwise just the three
                // fixed pairs come back.
                if (config.ready) {
                    PixelScaler v = config.scaleCanvas(landscape);
                    int fps = v.frameRate;
                    // The two swaps cancel out: WIDTH and SCREEN_WIDTH end up as v.width, and
                    // HEIGHT and SCREEN_HEIGHT as v.height.
                    int width = v.height;
                    int height = v.width;
                    params.put("FPS", String.valueOf(fps));
                    params.put("WIDTH", String.valueOf(height));
                    params.put("HEIGHT", String.valueOf(width));
                    params.put("DPI", String.valueOf(v.density));
                    params.put("SCREEN_WIDTH", String.valueOf(height));
                    params.put("SCREEN_HEIGHT", String.valueOf(width));
                    params.put("ENABLE_INTEGRATION", "true");
                }
                return params;
            }
            case 11: {
                VideoOutputController v = (VideoOutputController) target;
                ConnectedGlasses glasses = (ConnectedGlasses) input;
                String modelName = glasses.model.brand;
                Boolean bufferMode;
                switch (v.callbacks) {
                    case AUTO:
                        // AUTO enables buffer mode only for glasses whose brand starts with "XREAL".
                        bufferMode = (Boolean) ByteUtils.startsWith(modelName, "XREAL");
                        break;
                    case INTERLEAVED:
                        bufferMode = Boolean.TRUE;
                        break;
                    case SHARED:
                        bufferMode = Boolean.FALSE;
                        break;
                    // Any other callbacks mode logs a warning and returns null instead of a
                    // Boolean.
                    default:
                        Logger2.warn();
                        bufferMode = null;
                }
                return bufferMode;
            }
            case 12: {
                SpeakerSessionManager c = (SpeakerSessionManager) target;
                ParserState o = (ParserState) input;
                ArDeviceHelper table = c.audioCodecTable;
                ProtocolParser protocolParser = c.protocolParser;
                long key = o.offset;
                // One PendingEntry per stream offset holds that stream's packet counter, reusable
                // packet and last announced state.
                PendingEntry entry = (PendingEntry) c.pendingRequests.get(key);
                if (entry == null) {
                    // Caps the map at four streams: at four or more, the first key of the key set
                    // is dropped before the new entry is added.
                    if (c.pendingRequests.size() >= 4) {
                        Set<Long> keys = c.pendingRequests.keySet();
                        long oldest = CollectionUtils2.first(keys);
                        c.pendingRequests.remove(oldest);
                    }
                    WordBasedMac currentSessionParams = c.sessionParams;
                    // Without session parameters, falls back to the current track's rate and
                    // channels, or 48000 Hz and 2 channels when there is no track, always as
                    // 16-bit PCM, and caches the result for later packets.
                    if (currentSessionParams == null) {
                        TrackState trackState = c.currentSession;
                        WordBasedMac source = trackState != null ? trackState.source : null;
                        int sampleRate = source == null ? 48000 : source.macBits;
                        int channels = source == null ? 2 : source.position;
                        currentSessionParams = new WordBasedMac("control",
                                sampleRate,
                                channels,
                                16, AudioCodec.PCM, PeerMatcher.TCP, "经控制连接");
                        c.sessionParams = currentSessionParams;
                        ExceptionText.log(ExceptionText.concat("手机经控制连接送声音（没走音频数据连接），按 ",
                                "Hz / ", " 声道 / 16 位小端 PCM 放", sampleRate, channels), c);
                    }
                    entry = new PendingEntry(currentSessionParams, new AudioPacket(currentSessionParams));
                    c.pendingRequests.put(key, entry);
                }
                // The counter starts at zero in a new entry, so the first packet of a stream gets
                // sequence number 1.
                entry.counter += 1L;
                WordBasedMac params = entry.params;
                AudioPacket pkt = entry.packet;

                byte[] data = o.buffer;
                int headerLength = o.position;
                int bodyLength = o.limit;
                int tag = o.flags;
                int seqNo = o.length;
                int count = o.count;
                // An unsupported service tag is logged only when knownUdpDevices.add reports it as
                // new, which keeps repeats out of the log.
                if (!SpeakerSessionManager.supportedCodes.contains(tag)) {
                    if (c.knownUdpDevices.add(tag)) {
                        ExceptionText.log(StringFormat.wrap(tag,
                                "控制连接上来了服务类型 ", " 的声音（含义未确定），按组头里的用途分路"), c);
                    }
                }
                // A seqNo of -1 maps to sort key 0 and route 0; for example count 2 and seqNo 5
                // give route 1005 and sort key (2 << 16) | 1005 = 132077.
                long sortKey = (seqNo == -1) ? 0L : ((long) count << 16) | ((long) seqNo + 1000L);
                pkt.timestamp = sortKey;
                pkt.route = seqNo == -1 ? 0L : (long) seqNo + 1000L;
                pkt.routeKey = BluetoothSupport.routeKey(pkt.route);
                pkt.timestampHigh = count;
                pkt.codecEntry = table.lookupCodec(pkt.routeKey, count);
                // Tag 10 is always treated as CALL; other tags take their category from the codec
                // table by seqNo and count.
                AudioCategory state = (tag == 10) ? AudioCategory.CALL : table.audioCategoryFor(seqNo, count);
                // A CodecChangedEvent fires only when the route or sort key changes for this entry.
                if (entry.lastState != state || entry.lastKey != pkt.timestamp) {
                    // Recording the state and key before dispatching means later packets with the
                    // same values raise no new event.
                    entry.lastState = state;
                    entry.lastKey = pkt.timestamp;
                    c.dispatchEvent(new CodecChangedEvent(params, pkt.timestamp, pkt.routeKey, count, pkt.codecEntry));
                }
                // Narrows the long counter to int for the packet's sequence number.
                pkt.sequenceNumber = ((int) entry.counter);
                pkt.codec = AudioCodec.PCM;
                pkt.flag = true;
                pkt.byteOrder = ByteOrder2.LITTLE_ENDIAN;
                pkt.data = data;
                pkt.dataOffset = headerLength;
                pkt.dataLength = bodyLength;
                // The status event fires only when the parser count equals 1, and the hex-dump log
                // below covers counts up to 3.
                if (protocolParser.count == 1L) {
                    c.dispatchEvent(new AudioStatusEvent(params, pkt.payloadType, bodyLength));
                }
                if (protocolParser.count <= 3L) {
                    // Caps the dump at 32 bytes; for example a 12-byte header and 960 bytes of PCM
                    // dump bytes 0 to 31.
                    int windowEnd = Math.min(headerLength + bodyLength, 32);
                    String hexHead = MathUtils.formatBytes(false, Arrays.copyOf(data, windowEnd));
                    ExceptionText.log("控制连接声音第 " + protocolParser.count + " 组：组头 " + headerLength + " 字节、PCM " + bodyLength + " 字节，开头 " + hexHead, c);
                }
                // A non-null result from the no-data watch is passed to reportError before the
                // frame is submitted.
                if (c.noDataWatch != null) {
                    PcmPlaybackState gone2 = c.noDataWatch.evaluate(AudioCodec.PCM, true);
                    if (gone2 != null) {
                        c.reportError(gone2);
                    }
                }
                try {
                    c.handler.submitFrame(pkt);
                } catch (Exception e) {
                    // Submission failures are caught so one bad frame does not stop the stream;
                    // every failure is counted, but only the first three reach the current sink as
                    // events.
                    c.errorCount++;
                    if (c.errorCount <= 3) {
                        ResponseSink sink = c.currentSink;
                        if (sink != null) {
                            AudioControlEvent gone = new AudioControlEvent(0,
                                    "音频回调 onAudioPacket 抛出异常：" + e.getClass().getSimpleName() + "：" + e.getMessage());
                            sink.events.add(gone);
                        }
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 13: {
                VideoSize v = (VideoSize) target;
                // Keeps width and height and puts the input in the third argument.
                return new VideoSize(v.width, v.height, (int) input);
            }
            case 14: {
                DeviceCallback cb = (DeviceCallback) target;
                // Turns a capture failure into an onError message built from the throwable's
                // message.
                cb.onError("VITURE V1 RAW capture stopped: " + ((Throwable) input).getMessage());
                return UnitValue.INSTANCE;
            }
            case 15: {
                UsbImuDevice d = (UsbImuDevice) target;
                d.logger.onStatus(d.config.displayName() + " POSE stopped: " + ((Throwable) input).getMessage());
                return UnitValue.INSTANCE;
            }
            case 16: {
                NetClient a = (NetClient) target;
                // Hands the input Transform to postLog.
                a.postLog((Transform) input);
                return UnitValue.INSTANCE;
            }
            case 17: {
                SessionHandler self = (SessionHandler) target;
                // Clears closed before draining, so drain runs with the handler marked open.
                self.closed = false;
                return self.drain();
            }
            case 18: {
                UsbDeviceSession ch = (UsbDeviceSession) target;
                int code = (int) input;
                // Forwards the int input as the IMU query code on the session's USB connection.
                return XrealUsbSession.queryImu(ch.usb, code);
            }
            // Kind 19 and any unknown kind are handled as an AirImuSession.
            case 19:
            default: {
                AirImuSession ch = (AirImuSession) target;
                int code = (int) input;
                return XrealUsbSession.queryImu(ch.usb, code);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T never checks, so the original checked exception propagates
        // unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)", since the method never returns normally.
        throw (T) thrown;
    }
}
