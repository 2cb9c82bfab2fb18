/*
 * Tracks one audio data session at a time for a speaker service: it answers the phone's
 * SET_PARAMETER triggers, sends SETUP once an audio port is open, matches SETUP responses by CSeq,
 * and feeds audio bytes into a per-session StreamUnpacker. Sessions start in handleRtspRequest,
 * get a port in onPortOpened, a response in handleRtspResponse and a decoder in onPortConnected,
 * and end in endSession. Each entry point that takes a ResponseSink installs it as currentSink for
 * the call and restores the previous one afterwards. Outgoing commands go to that sink, and events
 * go through dispatchEvent. udpFallback, retryCount and errorCount persist across sessions, so a
 * phone that ignores the TCP data port is moved to UDP for later sessions.
 */
package unnamed;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SpeakerSessionManager implements SpeakerEventSink {
    public static final Set supportedCodes;
    /**
     * Data session IDs must fit an optional minus sign followed by 1 to 19 digits; requests whose
     * ID fails this get no reply.
     */
    public static final RegexMatcher dataSessionIdPattern;
    public final ReceiverCallback rtspSender;
    public final ProtocolParser protocolParser;
    public final CallbackAdapter sequencer;
    public final ArDeviceHelper audioCodecTable;
    public final HashSet knownUdpDevices;
    public final Cipher2 transportFactory;
    public final AudioOutputConfig config;
    public final SpeakerSink handler;
    public final LinkedHashMap pendingRequests;
    /**
     * Sink for the call in progress. It is set only for the duration of an entry point. When it is
     * null, responses, SETUPs and sink events are silently dropped.
     */
    public ResponseSink currentSink;
    public WordBasedMac sessionParams;
    /**
     * At most one session is current; starting a new one with a different ID ends the old one as
     * REPLACED.
     */
    public TrackState currentSession;
    /**
     * Maps the CSeq text of each SETUP sent to its session, so a response can find its session.
     * handleRtspResponse removes the entry, so each response is consumed once, and endSession
     * purges entries of the ended session.
     */
    public final HashMap sessionsByCSeq;
    /**
     * Set to true in several places and never cleared here. Once set, later sessions choose UDP
     * even when the config asks for TCP.
     */
    public boolean udpFallback;
    /**
     * Counts sessions where the phone accepted a TCP SETUP but never connected within 5 s. The
     * second such session triggers UDP fallback.
     */
    public int retryCount;
    public CryptoContext peerDevice;
    /**
     * Shared by dispatchEvent and onAudioData; only the first three callback exceptions are
     * reported to the sink.
     */
    public int errorCount;
    public AudioConfig audioConfig;
    /**
     * Created together with audioConfig and enabled only for PCM. Its startTime is set by the
     * first request with sequence 1, and its count goes up with each OPTIONS trigger.
     * onSessionReset reads it to detect a phone that never opened a data session.
     */
    public PlaybackPolicy noDataWatch;

    public SpeakerSessionManager(AudioOutputConfig config, Cipher2 transportFactory, SpeakerSink handler,
                                 ReceiverCallback rtspSender, CallbackAdapter sequencer) {
        super();
        // Fails fast with a NullPointerException when config is null, since every transport and
        // codec decision reads it.
        config.getClass();
        this.config = config;
        this.transportFactory = transportFactory;
        this.handler = handler;
        this.rtspSender = rtspSender;
        this.sequencer = sequencer;
        this.sessionsByCSeq = new HashMap<>();
        this.audioCodecTable = new ArDeviceHelper((byte) 0, 21);
        this.protocolParser = new ProtocolParser();
        this.knownUdpDevices = new HashSet<>(2);
        this.pendingRequests = new LinkedHashMap<>();
    }

    /**
     * Polled with the current time, and only acts for a TCP session under a TCP config that still
     * has no decoder. It counts from endTime, which is set when a 200 to SETUP arrives. Example:
     * endTime 10000 and now 16500 give 6500 ms ≥ 5000, so udpFallback is set, the message reports
     * 6 s and a UdpFallbackEvent is dispatched. Because udpFallback is then true, later calls
     * return at once.
     */
    public final void checkSetupTimeout(long now) {
        TrackState session = this.currentSession;
        if (session == null || this.udpFallback) {
            return;
        }
        PeerMatcher transport = this.config.transport;
        PeerMatcher tcp = PeerMatcher.TCP;
        if (transport != tcp || session.source.cipherParams != tcp || session.decoder != null) {
            return;
        }
        long endTime = session.endTime;
        // A negative endTime means no 200 response to SETUP has been seen, so there is nothing to
        // time yet.
        if (endTime < 0) {
            return;
        }
        long elapsed = now - endTime;
        if (elapsed < 5000L) {
            return;
        }
        this.udpFallback = true;
        String message = "手机应答了 SETUP，" + (elapsed / 1000L) + " 秒都没连数据端口，声音一直从控制连接送：之后的数据会话改用 UDP";
        this.dispatchEvent(new LogEvent2(message));
        CryptoContext peer = this.peerDevice;
        String details = "应答了 TCP 方式的 SETUP、却不连数据端口，把声音改从控制连接送";
        this.dispatchEvent(new UdpFallbackEvent(peer, details, 2));
    }

    /**
     * Ends any current session as SESSION_CLOSED, which does not push CLOSE_AUDIO, and forgets all
     * pending CSeqs. It then checks whether a PCM phone sent its first request at least 10 s ago
     * without ever triggering a session (count still 0). Example: startTime 2000 and now 13000
     * give 11000 ≥ 10000, so NO_DATA_SESSION is reported.
     */
    public final void onSessionReset(long now, ResponseSink sink) {
        ResponseSink previous = this.currentSink;
        this.currentSink = sink;
        try {
            TrackState active = this.currentSession;
            if (active != null) {
                this.endSession(active, SessionEndReason.SESSION_CLOSED, now);
            }
            this.sessionsByCSeq.clear();
            PlaybackPolicy watch = this.noDataWatch;
            PcmPlaybackState error = null;
            if (watch != null && watch.enabled && watch.startTime >= 0L && watch.count <= 0) {
                long elapsed = now - watch.startTime;
                if (elapsed >= 10000L) {
                    error = PcmPlaybackState.NO_DATA_SESSION;
                }
            }
            if (error != null) {
                this.reportError(error);
            }
        } finally {
            this.currentSink = previous;
        }
    }

    /**
     * Logs codec, audio-status and session-status events. Only SessionStatusEvent is posted to the
     * handler's thread, and other event types go no further here. Any exception raises errorCount.
     * The first three are turned into an AudioControlEvent on the current sink, when there is one,
     * and later ones are swallowed.
     */
    public final void dispatchEvent(ECFieldPoint event) {
        try {
            SpeakerSink target = this.handler;
            if (event instanceof CodecSelectedEvent
                    || event instanceof AudioStatusEvent
                    || event instanceof SessionStatusEvent) {
                Log.i("HicarSpeaker", event.toString());
            }
            if (event instanceof SessionStatusEvent) {
                target.handler.post(new DispatchTask3(16, target, event));
            }
        } catch (Exception exception) {
            int count = ++this.errorCount;
            if (count > 3) {
                return;
            }
            ResponseSink sink = this.currentSink;
            if (sink != null) {
                AudioControlEvent error = new AudioControlEvent(0,
                        "音频回调 onAudioEvent 抛出异常：" + exception.getClass().getSimpleName() + "：" + exception.getMessage());
                sink.events.add(error);
            }
        }
    }

    /**
     * First decides whether this session shows the phone ignoring the TCP data port: a TCP session
     * under a TCP config, a port recorded and no decoder. A peer teardown with no SETUP response
     * at all forces UDP at once. Otherwise a 200 that went 5 s or more without a connection counts
     * as a retry. It then finishes the decoder, unlinks the session, tells the sink, and
     * dispatches a SessionStatusEvent with per-session statistics.
     */
    public final void endSession(TrackState session, SessionEndReason reason, Long now) {
        WordBasedMac params = session.source;
        String dataSessionId = (String) params.engine;
        PeerMatcher transport = (PeerMatcher) params.cipherParams;
        PeerMatcher tcp = PeerMatcher.TCP;
        boolean waitedForTcp = transport == tcp && !this.udpFallback
                && this.config.transport == tcp && session.flags != 0 && session.decoder == null;
        if (waitedForTcp && reason == SessionEndReason.PEER_TEARDOWN && session.tag == null) {
            this.udpFallback = true;
            CryptoContext peer = this.peerDevice;
            String details = "不应答 TCP 方式的 SETUP";
            this.dispatchEvent(new UdpFallbackEvent(peer, details, 2));
        } else if (waitedForTcp && now != null
                && session.endTime >= 0 && now - session.endTime >= 5000L) {
            // now is nullable, and this branch needs both a real time and a SETUP 200 (endTime ≥
            // 0). Example: endTime 20000 and now 27000 give 7 s; the first time retryCount is 1
            // and only a log line is written, and on the second time fallback is set.
            ++this.retryCount;
            String message = "手机应答了 SETUP，但 " + ((now - session.endTime) / 1000L)
                    + " 秒都没连数据端口（这次连接第 " + this.retryCount + " 次）";
            ExceptionText.log(message, this);
            if (this.retryCount >= 2) {
                this.udpFallback = true;
                CryptoContext peer = this.peerDevice;
                String details = "应答了 TCP 方式的 SETUP、却好几次都不连数据端口";
                this.dispatchEvent(new UdpFallbackEvent(peer, details, 2));
            }
        }
        StreamUnpacker decoder = session.decoder;
        if (decoder != null) {
            decoder.finish();
        }
        if (this.currentSession == session) {
            this.currentSession = null;
        }
        // Removes every pending CSeq that still points at this session, so a late SETUP response
        // is ignored instead of reaching a dead session.
        this.sessionsByCSeq.entrySet().removeIf(entry -> ((Map.Entry) entry).getValue() == session);
        // The audio port is closed for every reason except SESSION_CLOSED.
        if (reason != SessionEndReason.SESSION_CLOSED && this.currentSink != null) {
            this.currentSink.events.add(DmsdpCommand.CLOSE_AUDIO);
        }
        // The state change is reported for every reason, including SESSION_CLOSED, keyed by the
        // session's data session ID and the reason's label.
        ResponseSink sink = this.currentSink;
        if (sink != null) {
            StateChange change = new StateChange(dataSessionId, reason.label);
            sink.events.add(change);
        }
        StreamUnpacker decoder2 = session.decoder;
        // Statistics come from the decoder's unpacker. Without a decoder the phone never
        // connected, so all counts are zero, the byte order is UNDECIDED and the status text
        // records that the port was never connected.
        RtpAudioSplitter unpacker = decoder2 != null ? decoder2.unpacker : null;
        boolean hasStats = false;
        int port = session.flags;
        String reply = session.tag;
        if (unpacker != null) {
            hasStats = true;
        }
        long totalBytes = unpacker != null ? unpacker.totalBytes : 0L;
        String endedDuring = unpacker != null ? unpacker.statusText : null;
        if (endedDuring == null) {
            endedDuring = "手机没有连数据端口";
        }
        long rightPackets = unpacker != null ? unpacker.packetCount : 0L;
        long wrongPackets = unpacker != null ? unpacker.silentPacketCount : 0L;
        long skipped = unpacker != null ? unpacker.seqJumpCount : 0L;
        long wrongOrder = unpacker != null ? unpacker.skippedCount : 0L;
        ByteOrder2 byteOrder = unpacker != null && unpacker.byteOrderDetector.state != null
                ? unpacker.byteOrderDetector.state
                : ByteOrder2.UNDECIDED;
        String routesText;
        if (unpacker != null) {
            StringBuilder routes = new StringBuilder();
            for (Object raw : unpacker.routes.entrySet()) {
                Map.Entry entry = (Map.Entry) raw;
                long source = ((Number) entry.getKey()).longValue();
                ChannelStats counter = (ChannelStats) entry.getValue();
                if (routes.length() > 0) {
                    routes.append("、");
                }
                // sources 1000..1063 are numbered routes
                int route;
                // Example: source 1003 becomes "第 3 路" with its packet count, while source 5 stays
                // "源 5". Entries are joined with the Chinese enumeration comma.
                if (1000L <= source && source < 1064L) {
                    route = (int) (source - 1000L);
                } else {
                    route = -1;
                }
                StringBuilder label;
                if (route == -1) {
                    label = new StringBuilder("源 ");
                    label.append(source);
                } else {
                    label = new StringBuilder("第 ");
                    label.append(source - 1000L);
                    label.append(" 路");
                }
                routes.append(label.toString());
                routes.append(' ');
                routes.append(counter.count);
                routes.append(" 包");
            }
            // Packets not counted under any route are appended as one trailing total, only when
            // there are some.
            long unrouted = unpacker.droppedRoutes;
            if (unrouted > 0L) {
                routes.append("、其余 " + unrouted + " 包没分路记");
            }
            routesText = routes.toString();
        } else {
            routesText = "";
        }
        AudioSessionStats stats = new AudioSessionStats(dataSessionId, port, reply, hasStats,
                totalBytes, endedDuring, rightPackets, wrongPackets, skipped, wrongOrder,
                byteOrder, routesText);
        this.dispatchEvent(new SessionStatusEvent(params, reason, stats));
    }

    /**
     * Audio bytes are dropped when there is no session, no decoder yet (the port is not connected)
     * or the decoder was finished by onPause or endSession. Otherwise they go straight to
     * decoder.deliver with the caller's flags.
     */
    public final void onAudioData(byte[] data, int flags, ResponseSink sink) {
        ResponseSink previous = this.currentSink;
        this.currentSink = sink;
        try {
            TrackState session = this.currentSession;
            if (session == null) {
                return;
            }
            StreamUnpacker decoder = session.decoder;
            if (decoder == null || decoder.finished) {
                return;
            }
            try {
                WordBasedMac params = session.source;
            } catch (Exception exception) {
                int count = ++this.errorCount;
                if (count <= 3 && this.currentSink != null) {
                    AudioControlEvent error = new AudioControlEvent(0,
                            "音频回调 onAudioRawData 抛出异常：" + exception.getClass().getSimpleName() + "：" + exception.getMessage());
                    this.currentSink.events.add(error);
                }
            }
            decoder.deliver(flags, data);
        } finally {
            this.currentSink = previous;
        }
    }

    /**
     * Only the first opened port is kept. SETUP goes out once per recorded port. With no session
     * waiting, the sink is told to close the audio port.
     */
    public final void onPortOpened(int port, long now, ResponseSink sink) {
        ResponseSink previous = this.currentSink;
        this.currentSink = sink;
        try {
            TrackState session = this.currentSession;
            if (session == null) {
                this.dispatchEvent(new LogEvent2("音频端口开好时已经没有等它的数据会话，关掉"));
                sink.events.add(DmsdpCommand.CLOSE_AUDIO);
                return;
            }
            if (session.flags != 0) {
                return;
            }
            session.flags = port;
            this.sendSetup(session, now);
        } finally {
            this.currentSink = previous;
        }
    }

    /**
     * Finishes the current decoder and reports its total byte count. Later audio is then dropped
     * until onPortConnected builds a new decoder.
     */
    public final void onPause(ResponseSink sink) {
        ResponseSink previous = this.currentSink;
        this.currentSink = sink;
        try {
            TrackState session = this.currentSession;
            if (session == null) {
                return;
            }
            StreamUnpacker decoder = session.decoder;
            if (decoder == null || decoder.finished) {
                return;
            }
            decoder.finish();
            this.dispatchEvent(new StreamStatsEvent(session.source, decoder.unpacker.totalBytes));
        } finally {
            this.currentSink = previous;
        }
    }

    /**
     * Each connection replaces the session's decoder, finishing the old one first so only one is
     * fed. The elapsed time is measured from the last SETUP sent and is null when none was sent.
     */
    public final void onPortConnected(long now, ResponseSink sink) {
        ResponseSink previous = this.currentSink;
        this.currentSink = sink;
        try {
            TrackState session = this.currentSession;
            if (session == null) {
                this.dispatchEvent(new LogEvent2("没有数据会话时手机连上了数据端口，忽略"));
                return;
            }
            StreamUnpacker old = session.decoder;
            if (old != null) {
                old.finish();
            }
            session.decoder = new StreamUnpacker(this, session);
            Long elapsed = session.startTime >= 0 ? Long.valueOf(now - session.startTime) : null;
            this.dispatchEvent(new AudioSessionEvent(session.source, elapsed, 1));
        } finally {
            this.currentSink = previous;
        }
    }

    /**
     * Every parsed message is reported before any filtering. Only a REQUEST with sequence 1 starts
     * the no-data watch, and only once, because startTime is written only while it is still
     * negative.
     */
    public final void onRequestReceived(int flags, long now, ResponseSink sink, byte[] data) {
        ResponseSink previous = this.currentSink;
        this.currentSink = sink;
        try {
            ParsedMessage message = RadixChecker.parseMessage(flags, data);
            this.dispatchEvent(new AudioSessionEvent(2, message));
            this.audioCodecTable.getClass();
            if (message.type != MessageType.REQUEST) {
                return;
            }
            PlaybackPolicy watch = this.noDataWatch;
            if (watch == null) {
                return;
            }
            Integer sequence = message.sequence;
            if (watch.enabled && sequence != null && sequence == 1 && watch.startTime < 0) {
                watch.startTime = now;
            }
        } finally {
            this.currentSink = previous;
        }
    }

    /**
     * A payload that parseStatusCode rejects is logged with its size and otherwise ignored.
     * Otherwise a DeviceStatusEvent is dispatched with kind 0 when module is 504 and kind 1 for
     * any other module.
     */
    public final void onStatusMessage(int module, long type, ResponseSink sink, byte[] payload) {
        ResponseSink previous = this.currentSink;
        this.currentSink = sink;
        try {
            Integer code = CodecSupport.parseStatusCode(module, payload);
            if (code == null) {
                String label = module == 504 ? "通话" : "语音助手";
                String message = "手机的" + label + "状态消息（module " + type + " / type " + module
                        + "，" + payload.length + " 字节）格式不对，忽略";
                this.dispatchEvent(new LogEvent2(message));
                return;
            }
            DeviceStatusEvent event = module == 504
                    ? new DeviceStatusEvent(type, code, 0)
                    : new DeviceStatusEvent(type, code, 1);
            this.dispatchEvent(event);
        } finally {
            this.currentSink = previous;
        }
    }

    /**
     * Only SET_PARAMETER is handled; other methods get an error response. The trigger is taken
     * from the first body line whose name before the first colon matches msdp_trigger_method, or
     * else from the header of that name. OPTIONS starts or repeats a session, while TEARDOWN and
     * CLOSE end one. Any other trigger is refused. With no trigger, an AudioParameter header is
     * acknowledged with 200.
     */
    public final void handleRtspRequest(RtspMessage2 message, long now) {
        String method = message.getMethod();
        if (!StringUtils.nullSafeEquals(method, "SET_PARAMETER")) {
            String details = "扬声器服务的 " + message.getMethod() + " 请求没有实现，没有应答";
            this.sendErrorResponse(message, details);
            return;
        }
        byte[] body = message.body;
        String trigger = null;
        if (body.length > 0) {
            byte[] copy = Arrays.copyOf(body, body.length);
            Charset utf8 = StandardCharsets.UTF_8;
            String text = new String(copy, utf8);
            // The body is read as UTF-8 and split on newline only. A trailing carriage return
            // stays in the value until trim removes it.
            Iterable lines = TextUtils2.split(text, new char[]{'\n'});
            for (Object raw : lines) {
                String line = (String) raw;
                int colon = TextUtils2.indexOf((CharSequence) line, ':', 0, 6);
                if (colon > 0) {
                    String name = TextUtils2.trim((CharSequence) line.substring(0, colon)).toString();
                    if (ByteUtils.matchesToken(name, "msdp_trigger_method")) {
                        trigger = TextUtils2.trim((CharSequence) line.substring(colon + 1)).toString();
                        break;
                    }
                }
            }
        }
        if (trigger == null) {
            trigger = message.getHeader("msdp_trigger_method");
        }
        boolean startsSession = ByteUtils.matchesToken(trigger, "OPTIONS");
        if (startsSession) {
            // CSeq and DataSessionID are checked before any reply, so a malformed request gets no
            // response at all.
            String cseq = this.parseCSeq(message);
            if (cseq == null) {
                return;
            }
            String id = message.getHeader("DataSessionID");
            if (id == null || !dataSessionIdPattern.matches(id)) {
                ExceptionText.log("数据会话消息缺少有效的 DataSessionID，没有应答", this);
                id = null;
            }
            if (id == null) {
                return;
            }
            // Only the simple flow, Simple exactly "1", is answered. Any other value, including a
            // missing header, is logged, truncated to 8 characters, and gets no reply.
            String simple = message.getHeader("Simple");
            String expected = "1";
            if (!StringUtils.nullSafeEquals(simple, expected)) {
                ExceptionText.log(StringFormat.concatParts("手机要求非 simple 流程（Simple=",
                        simple != null ? TextUtils2.truncate(8, simple) : null,
                        "），没有实现，没有应答"), this);
                return;
            }
            // The 200 is sent before the codec is resolved. The first OPTIONS creates audioConfig
            // and the no-data watch, so count is raised on a watch that already exists.
            this.sendResponse(id, cseq);
            AudioCodec codec = (AudioCodec) this.getOrCreateAudioConfig().codec;
            if (this.noDataWatch != null) {
                this.noDataWatch.count++;
            }
            TrackState active = this.currentSession;
            // A repeated trigger for the current ID does not create a new session. It re-sends
            // SETUP only when a port is already recorded, giving the phone a fresh CSeq to answer.
            if (active != null && ((String) active.source.engine).equals(id)) {
                String repeat = active.flags != 0 ? "，重发 SETUP" : "";
                String message3 = "手机重复触发同一个数据会话，已回 200" + repeat;
                ExceptionText.log(message3, this);
                if (active.flags != 0) {
                    this.sendSetup(active, now);
                }
                return;
            }
            if (active != null) {
                this.endSession(active, SessionEndReason.REPLACED, now);
            }
            String audio = message.getHeader("ParaAudio");
            String audioParams = audio != null ? audio : "";
            PeerMatcher transport = this.config.transport;
            PeerMatcher tcp = PeerMatcher.TCP;
            // Only a TCP config is reconsidered here: the choice starts as UDP and becomes TCP
            // only if no rule below forces UDP. Any other configured transport is used as it is.
            if (transport == tcp) {
                boolean fallback = this.udpFallback;
                transport = PeerMatcher.UDP;
                // phones listed for UDP or with HiCar older than 15 get UDP, the rest TCP
                chooseTransport:
                if (!fallback) {
                    CryptoContext peer = this.peerDevice;
                    if (peer != null) {
                        String version = (String) peer.secondary;
                        Set udpDevices = this.config.udpDevices;
                        String model = (String) peer.primary;
                        // The UDP list is checked both as model@version and as the bare model. A
                        // match sets udpFallback, so later sessions skip these checks.
                        if (udpDevices.contains(version != null ? StringFormat.concat3(model, "@", version) : model)
                                || udpDevices.contains(model)) {
                            this.udpFallback = true;
                            String versionText = version == null ? "版本未知" : version;
                            ExceptionText.log(peer + "（HiCar " + versionText + "）记着要用 UDP，数据会话用 UDP", this);
                            break chooseTransport;
                        }
                    }
                    // The major version is the text before the first dot, so "14.2" gives 14 and
                    // falls back to UDP. A missing peer, a missing version or an unparsable one
                    // leaves major null, and TCP is kept.
                    Integer major = null;
                    if (peer != null) {
                        String secondary = (String) peer.secondary;
                        if (secondary != null) {
                            String prefix = secondary;
                            int dot = TextUtils2.indexOf((CharSequence) prefix, '.', 0, 6);
                            if (dot != -1) {
                                prefix = prefix.substring(0, dot);
                            }
                            major = IntParseKt.parseIntOrNull(prefix);
                        }
                    }
                    if (major != null && major.intValue() < 15) {
                        this.udpFallback = true;
                        ExceptionText.log(peer + "（HiCar " + ((String) peer.secondary) + "）早于 15，数据会话直接用 UDP", this);
                    } else {
                        transport = tcp;
                    }
                }
            }
            transport.getClass();
            codec.getClass();
            // ParaAudio is split on ';' and ','. Keys are trimmed and lower-cased with
            // Locale.ROOT, values are trimmed, and pairs without '=' after a non-empty key are
            // skipped. Example: "SampleRate=44100; ChannelNum=1" gives 44100 Hz, 1 channel and the
            // default 16 bits.
            HashMap audioParameters = new HashMap();
            char[] separators = new char[]{';', ','};
            Iterable pairs = TextUtils2.split(audioParams, separators);
            for (Object raw : pairs) {
                String pair = (String) raw;
                int equals = TextUtils2.indexOf((CharSequence) pair, '=', 0, 6);
                if (equals > 0) {
                    String key = TextUtils2.trim((CharSequence) pair.substring(0, equals)).toString();
                    Locale locale = Locale.ROOT;
                    key = key.toLowerCase(locale);
                    String value = TextUtils2.trim((CharSequence) pair.substring(equals + 1)).toString();
                    audioParameters.put(key, value);
                }
            }
            // When readRangedInt yields null for a field, the defaults 48000 Hz, 2 channels and 16
            // bits are used instead.
            Integer rate = RadixChecker.readRangedInt(audioParameters, "samplerate", new SteppedRange(8000, 192000, 1));
            int sampleRate = rate != null ? rate.intValue() : 48000;
            Integer channels = RadixChecker.readRangedInt(audioParameters, "channelnum", new SteppedRange(1, 8, 1));
            int channelCount = channels != null ? channels.intValue() : 2;
            Integer bits = RadixChecker.readRangedInt(audioParameters, "format", new SteppedRange(8, 32, 1));
            int bitsPerSample = bits != null ? bits.intValue() : 16;
            RadixChecker.readRangedInt(audioParameters, "codec", new SteppedRange(0, 99, 1));
            // Only the first 200 characters of the raw parameter text are kept on the session.
            String rawParams = TextUtils2.truncate(200, audioParams);
            WordBasedMac session = new WordBasedMac(id, sampleRate, channelCount, bitsPerSample, codec, transport, rawParams);
            // The new session has no port yet. The AudioRequest pushed below asks the sink to open
            // a port of the chosen kind, and onPortOpened continues from there.
            this.currentSession = new TrackState(session);
            this.dispatchEvent(new AudioSessionEvent(3, session));
            if (this.currentSink != null) {
                AudioRequest choice = new AudioRequest(transport == tcp ? AudioTransport.TCP : AudioTransport.UDP);
                this.currentSink.events.add(choice);
            }
            return;
        }
        // Teardown is acknowledged with 200 for any well-formed ID. Only a match with the current
        // session ends it, as PEER_TEARDOWN, which can trigger UDP fallback in endSession.
        if (ByteUtils.matchesToken(trigger, "TEARDOWN")
                || ByteUtils.matchesToken(trigger, "CLOSE")) {
            String cseq = this.parseCSeq(message);
            if (cseq == null) {
                return;
            }
            String id = message.getHeader("DataSessionID");
            if (id == null || !dataSessionIdPattern.matches(id)) {
                ExceptionText.log("数据会话消息缺少有效的 DataSessionID，没有应答", this);
                id = null;
            }
            if (id == null) {
                return;
            }
            this.sendResponse(id, cseq);
            TrackState active = this.currentSession;
            if (active != null && ((String) active.source.engine).equals(id)) {
                this.endSession(active, SessionEndReason.PEER_TEARDOWN, now);
                return;
            }
            ExceptionText.log(StringFormat.concatParts("手机拆除的数据会话 ", id, " 不是当前的，已回 200"), this);
            return;
        }
        // Any other trigger text is refused with an error response, quoting at most 32 characters
        // of it.
        if (trigger != null) {
            String action = trigger;
            action = TextUtils2.truncate(32, action);
            String details = "手机触发了没实现的数据会话操作「" + action + "」，没有应答";
            this.sendErrorResponse(message, details);
            return;
        }
        String audioParameter = message.getHeader("AudioParameter");
        if (audioParameter == null) {
            String details = "扬声器服务的 SET_PARAMETER 没有触发字段，没有应答";
            this.sendErrorResponse(message, details);
            return;
        }
        // The 200 reply needs a DataSessionID. An invalid or missing one falls back to the current
        // session's ID, or to "0" with no session. The parameters are only logged, truncated to
        // 120 characters.
        String cseq = this.parseCSeq(message);
        if (cseq != null) {
            String id = message.getHeader("DataSessionID");
            if (id == null || !dataSessionIdPattern.matches(id)) {
                id = null;
            }
            if (id == null) {
                TrackState active = this.currentSession;
                id = active != null ? (String) active.source.engine : "0";
            }
            this.sendResponse(id, cseq);
            String params = message.getHeader("AudioParameter");
            String paramsText = params != null ? TextUtils2.truncate(120, params) : null;
            ExceptionText.log(StringFormat.concatParts("手机发来音频参数「", paramsText, "」，已回 200"), this);
        }
    }

    /**
     * Responses without a CSeq, or with one that is not pending, are ignored. Otherwise the
     * response text is stored as the session's tag, which endSession uses to tell a silent phone
     * from one that replied. A 200 also stamps endTime, which starts the 5 s connect window.
     */
    public final void handleRtspResponse(RtspMessage2 message, long now) {
        String cseq = message.getHeader("CSeq");
        if (cseq == null) {
            return;
        }
        TrackState session = (TrackState) this.sessionsByCSeq.remove(cseq);
        if (session == null) {
            return;
        }
        WordBasedMac params = session.source;
        // -1 marks a session whose startTime was never set by sendSetup.
        long elapsed = session.startTime >= 0 ? (now - session.startTime) : -1L;
        String body = message.text;
        session.tag = body;
        Integer status = message.getStatusCode();
        if (status != null && status == 200) {
            session.endTime = now;
        }
        String code = message.text;
        message.getStatusCode();
        ArrayList headers = message.headers;
        this.dispatchEvent(new ResponseEvent(params, code, headers, elapsed));
        // A response for an ended session is still reported as an event, but nothing further is
        // done with it.
        if (session != this.currentSession) {
            ExceptionText.log("这个应答属于已经结束的数据会话，忽略", this);
            return;
        }
        Integer status2 = message.getStatusCode();
        if (status2 == null || status2 != 200) {
            ExceptionText.log("手机没有接受 SETUP", this);
            return;
        }
        // Only an accepted SETUP for the current session tells the sink, by data session ID, that
        // the audio path is set up.
        if (this.currentSink != null) {
            String id = (String) params.engine;
            AudioControlEvent event = new AudioControlEvent(1, id);
            this.currentSink.events.add(event);
        }
    }

    /**
     * Computed once and cached, using the peerDevice of the first call. A configured PCM codec is
     * switched to AAC when the peer's model is in aacFallbacks. The no-data watch is created here
     * and enabled only when the resolved codec is PCM.
     */
    public final AudioConfig getOrCreateAudioConfig() {
        AudioConfig existing = this.audioConfig;
        if (existing != null) {
            return existing;
        }
        CryptoContext peer = this.peerDevice;
        AudioOutputConfig config = this.config;
        AudioCodec resolved = config.codec;
        boolean followsQcp = false;
        if (resolved == AudioCodec.PCM && peer != null && config.aacFallbacks.contains((String) peer.primary)) {
            followsQcp = true;
        }
        if (followsQcp) {
            resolved = AudioCodec.AAC;
        } else {
            resolved = config.codec;
        }
        AudioConfig result = new AudioConfig(resolved, peer, followsQcp);
        this.audioConfig = result;
        boolean enabled = resolved == AudioCodec.PCM;
        this.noDataWatch = new PlaybackPolicy(enabled);
        this.dispatchEvent(new CodecSelectedEvent(result));
        return result;
    }

    /**
     * Builds a 200 OK with the service ID, service type, data session ID and echoed CSeq. It is
     * sent through rtspSender only when a sink is current.
     */
    public final void sendResponse(String dataSessionId, String cseq) {
        ResponseSink sink = this.currentSink;
        if (sink == null) {
            return;
        }
        dataSessionId.getClass();
        List headers = ExceptionUtils.toList(new FrameSpan[]{
                new FrameSpan("ServiceID", "speaker1"),
                new FrameSpan("ServiceType", "3"),
                new FrameSpan("DataSessionID", dataSessionId),
                new FrameSpan("CSeq", cseq)
        });
        String firstLine = "DMSDP/1.0 200 OK";
        RtspMessage2.DEFAULT_RANGE.getClass();
        byte[] bytes = NetworkHelper.buildHeaderBlock(firstLine, headers);
        this.rtspSender.invoke(bytes, sink);
    }

    /**
     * Draws a new CSeq and records it before sending, so the response can be matched, and stamps
     * startTime for elapsed-time reporting. The port recorded in flags.flags goes into the
     * client_port of the Transport header.
     */
    public final void sendSetup(TrackState flags, long now) {
        ResponseSink sink = this.currentSink;
        if (sink == null) {
            return;
        }
        int cseq = ((Number) this.sequencer.nextSequence()).intValue();
        this.sessionsByCSeq.put(String.valueOf(cseq), flags);
        flags.startTime = now;
        WordBasedMac params = flags.source;
        AudioCodec codec = (AudioCodec) params.stateWords;
        String sessionId = (String) params.engine;
        int flagsPort = flags.flags;
        PeerMatcher transport = (PeerMatcher) params.cipherParams;
        codec.getClass();
        ArrayList headers = new ArrayList(12);
        headers.add(new FrameSpan("ServiceID", "speaker1"));
        headers.add(new FrameSpan("ServiceType", "3"));
        headers.add(new FrameSpan("DataSessionID", sessionId));
        String cseqText = String.valueOf(cseq);
        headers.add(new FrameSpan("CSeq", cseqText));
        headers.add(new FrameSpan("Simple", "1"));
        headers.add(new FrameSpan("CryptoVer", "1"));
        headers.add(new FrameSpan("CryptoAbility", "222"));
        headers.add(new FrameSpan("CryptoAlg", "aes128-ctr"));
        // Fillp is "1" only for a FILLP transport, and the TCP header is added only for TCP. UDP
        // sessions carry neither marker.
        String fillp = transport == PeerMatcher.FILLP ? "1" : "0";
        headers.add(new FrameSpan("Fillp", fillp));
        if (transport == PeerMatcher.TCP) {
            headers.add(new FrameSpan("TCP", "1"));
        }
        int codecIndex = codec.index;
        String codecText = String.valueOf(codecIndex);
        headers.add(new FrameSpan("Codec", codecText));
        String transportText = "RTP/AVP/UDP;unicast;client_port=" + flagsPort + "--1";
        headers.add(new FrameSpan("Transport", transportText));
        String firstLine = "SETUP * DMSDP/1.0";
        RtspMessage2.DEFAULT_RANGE.getClass();
        byte[] bytes = NetworkHelper.buildHeaderBlock(firstLine, headers);
        this.rtspSender.invoke(bytes, sink);
        SetupRequestEvent event = new SetupRequestEvent(params, flagsPort, cseq, codec);
        this.dispatchEvent(event);
    }

    /**
     * The refusal goes to the sink as an AudioControlEvent carrying the original message. The
     * details are only logged.
     */
    public final void sendErrorResponse(RtspMessage2 message, String details) {
        ResponseSink sink = this.currentSink;
        if (sink != null) {
            AudioControlEvent event = new AudioControlEvent(2, message);
            sink.events.add(event);
        }
        ExceptionText.log(details, this);
    }

    /**
     * Accepts only up to 9 characters that pass isDigits, which keeps the value within int range.
     * Any other value is logged and gives null, and callers then send no reply.
     */
    public final String parseCSeq(RtspMessage2 message) {
        String cseq = message.getHeader("CSeq");
        if (cseq == null || cseq.length() > 9 || !BluetoothAddressStore.isDigits(cseq)) {
            ExceptionText.log("数据会话消息缺少有效的 CSeq，没有应答", this);
            return null;
        }
        return cseq;
    }

    /**
     * The peer comes from the cached audioConfig, so it is null when no session was ever
     * triggered.
     */
    public final void reportError(PcmPlaybackState error) {
        AudioConfig config = this.audioConfig;
        CryptoContext peer = config != null ? (CryptoContext) config.peer : null;
        UdpFallbackEvent event = new UdpFallbackEvent(peer, error, 0);
        this.dispatchEvent(event);
    }

    static {
        supportedCodes = SetUtils.setOf(new Integer[]{3, 10});
        dataSessionIdPattern = new RegexMatcher("-?[0-9]{1,19}");
    }
}
