/*
 * Runs the control side of a screen-projection session with a phone over length-prefixed
 * RTSP-style messages. handleMessage takes each parsed message and appends replies, warnings,
 * signals and connect requests to the caller's out list rather than sending anything itself. The
 * phone first negotiates encryption with ANNOUNCE, after which buildPacket encrypts every frame;
 * OPTIONS, GET_PARAMETER and SET_PARAMETER then exchange capabilities, which are kept in the
 * shared CameraCapabilityParser. A SET_PARAMETER trigger of SETUP makes this side send its own
 * SETUP, and the reply yields the video and remote-control ports. Once the needed channels
 * connect, pollPlayMessages sends PLAY, whose reply signals streaming; requests this side sends
 * are numbered from cseq and held in pendingRequests until answered, and teardown ends the
 * session.
 */
package unnamed;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;

public final class HiSightConnection {
    /**
     * Shared pattern whose matches summarize replaces before it removes line breaks.
     */
    public static final TextPattern SANITIZE_PATTERN = new TextPattern("");
    public final VideoConfig displayConfig;
    public final SecureRandom random;
    public final TimeZone timeZone;
    /**
     * Private copy of the 16-byte session key; the control cipher, cipherSession and each
     * RemoteCipher built in handleMessage are all created from this same array.
     */
    public final byte[] key;
    public final Object keyLock;
    public final Cipher2 cipher;
    public final FrameBufferHolder sequence;
    public final CameraCapabilityParser capabilities;
    /**
     * Maps the CSeq of each request this side has sent to its method name (OPTIONS, SETUP or PLAY)
     * until the phone's reply removes it; handleMessage uses the removed name to decide how to
     * treat that reply.
     */
    public final HashMap pendingRequests;
    public final ArrayList pendingMessages;
    public final Object pendingLock;
    public final CipherSession cipherSession;
    /**
     * Guards remoteCipher and remoteControlActive: within this class both are assigned and read
     * only inside blocks synchronized on this object.
     */
    public final Object remoteLock;
    public boolean started;
    public boolean closed;
    /**
     * Becomes true only after the ANNOUNCE reply has been built, so that reply leaves in plain
     * text and every later buildPacket call encrypts.
     */
    public boolean encrypted;
    /**
     * Set once this side has sent its own OPTIONS request; after that, OPTIONS from the phone
     * trigger no further request and capability requests stop warning about a missing OPTIONS.
     */
    public boolean optionsSent;
    public boolean optionsWarned;
    public boolean nonParamWarned;
    /**
     * Last CSeq used by this side; each outgoing request pre-increments it, so the numbering
     * starts at 1.
     */
    public int cseq;
    /**
     * Set when a SETUP reply is accepted; from then on, capability selections are acknowledged but
     * not applied, a second SETUP trigger fails, and pollPlayMessages may send PLAY.
     */
    public SetupResult setupResult;
    public RemoteCipher remoteCipher;
    /**
     * Overwritten with videoConnected on each onChannelConnected call; playSent keeps PLAY to a
     * single send.
     */
    public boolean playRequested;
    public boolean playSent;
    public boolean remoteControlActive;
    /**
     * Volatile so a teardown begun on one thread is visible to others; teardown checks it first
     * and returns at once on repeated calls.
     */
    public volatile boolean tornDown;
    /**
     * When set, pollPlayMessages no longer waits for the remote-control channel before sending
     * PLAY.
     */
    public boolean rcDisabled;
    public boolean ready;
    /** Reads the control connection's length-prefixed frames. */
    public final FrameReader reader = new FrameReader(4);
    public boolean failed;
    public boolean videoConnected;
    public boolean remoteControlConnected;
    public boolean controlClosed;
    public boolean leftoverReported;

    /**
     * Rejects any key that is not exactly 16 bytes, then copies it so later changes to the
     * caller's array do not reach the ciphers built from it.
     */
    public HiSightConnection(byte[] keyBytes, VideoConfig displayConfig, SecureRandom random, ResultListener context, TimeZone timeZone) {
        this.displayConfig = displayConfig;
        this.random = random;
        this.timeZone = timeZone;
        if (keyBytes.length != 16) {
            Log2.failArgument("");
            throw null;
        }
        this.key = Arrays.copyOf(keyBytes, keyBytes.length);
        this.keyLock = new Object();
        this.cipher = new Cipher2(this.key);
        this.sequence = new FrameBufferHolder(0);
        this.capabilities = new CameraCapabilityParser(displayConfig);
        this.pendingRequests = new HashMap();
        this.pendingMessages = new ArrayList();
        this.pendingLock = new Object();
        this.cipherSession = new CipherSession(this.key, context);
        this.remoteLock = new Object();
    }

    /**
     * Accepts offsets from 0 through data.length inclusive, so an offset equal to the length (an
     * empty tail) passes; any other offset is reported through Log2.failArgument.
     */
    public static void checkRange(int offset, byte[] data) {
        if (offset < 0 || offset > data.length) {
            Log2.failArgument("");
        }
    }

    // Sanitizes the text, drops line breaks and shortens it to the given limit.
    public static String summarize(int limit, String input) {
        TextBuffer replacement = new TextBuffer(15);
        String line = StringPrefixes.replace(StringPrefixes.replace(SANITIZE_PATTERN.replace(input, replacement), "\r", ""), "\n", "");
        if (line.length() <= limit) {
            return line;
        }
        // When the text is too long, keeps the first limit characters of the cleaned text and
        // appends the length of the original input, not of the cleaned text; for example, a
        // 500-character input with limit 200 keeps 200 characters and reports 500.
        return StringUtils.take(limit, line) + "" + input.length() + "";
    }

    /**
     * Formats the timestamp in the connection's time zone with the US locale, giving
     * year-month-day, then hour:minute:second, then a weekday name taken from
     * ResourceCloser.DAY_NAMES.
     */
    public final String formatDate(long timestampMs) {
        Calendar cal = Calendar.getInstance(this.timeZone, Locale.US);
        cal.setTimeInMillis(timestampMs);
        // Field 11 is Calendar.HOUR_OF_DAY, so hours run from 0 to 23; fields 1, 2, 5, 12, 13 and
        // 7 below are YEAR, MONTH, DAY_OF_MONTH, MINUTE, SECOND and DAY_OF_WEEK.
        int hour = cal.get(11);
        String year = ResourceCloser.padNumber(cal.get(1), 4);
        // Calendar months are zero-based, so January is 0 and becomes 01 here.
        String month = ResourceCloser.padNumber(cal.get(2) + 1, 2);
        String day = ResourceCloser.padNumber(cal.get(5), 2);
        String hh = ResourceCloser.padNumber(hour, 2);
        String mm = ResourceCloser.padNumber(cal.get(12), 2);
        String ss = ResourceCloser.padNumber(cal.get(13), 2);
        String ampm = hour < 12 ? "" : "";
        // DAY_OF_WEEK counts Sunday as 1, so subtracting one turns it into an array index from 0
        // to 6.
        String weekday = ResourceCloser.DAY_NAMES[cal.get(7) - 1];
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);
        sb.append(" ").append(hh).append(":").append(mm);
        sb.append(":");
        sb.append(ss);
        sb.append(ampm).append(weekday);
        return sb.toString();
    }

    /**
     * Messages whose start line passes the first test are replies to this side's requests and are
     * matched by CSeq; every other message is a request from the phone and is dispatched by its
     * method name. Each Log2.fail call is followed by a return, so handling of that message stops
     * there.
     */
    public final void handleMessage(RtspMessage request, ArrayList out, long timestampMs) throws IOException {
        if (((String) request.startLine).startsWith("")) {
            // A reply must pass the start-line check and carry an empty body; otherwise it is
            // rejected before its CSeq is consumed, so the pending request stays recorded.
            if (!((String) request.startLine).equals("") || ((byte[]) request.body).length != 0) {
                Log2.fail("手机应答不是空正文的 200", null);
                return;
            }
            // remove both looks up and forgets the request, so a second reply with the same CSeq
            // finds nothing and fails.
            String requestMethod = (String) this.pendingRequests.remove(Integer.valueOf(request.cseq));
            if (requestMethod == null) {
                Log2.fail("手机应答的 CSeq 对不上待应答的请求", null);
                return;
            }
            if (requestMethod.equals("SETUP")) {
                String header = (String) ((LinkedHashMap) request.headers).get("transport");
                if (header == null) {
                    header = "";
                }
                // Transport is split on semicolons: the first part must be one of two accepted
                // prefixes, and each later part is a key=value pair, except the bare word unicast,
                // which is skipped.
                List parts = StringUtils.splitOnStrings(header, new String[]{";"});
                if (!(Equality.areEqual(parts.get(0), "") || Equality.areEqual(parts.get(0), ""))) {
                    Log2.fail("SETUP 应答的 Transport 前缀不符", null);
                    return;
                }
                HashMap seen = new HashMap();
                int i = 1;
                int partCount = parts.size();
                while (i < partCount) {
                    String part = (String) parts.get(i);
                    i++;
                    if (Equality.areEqual(part, "unicast")) {
                        continue;
                    }
                    int equalPos = StringUtils.indexOfChar(part, '=', 0, 6);
                    String key = equalPos >= 0 ? part.substring(0, equalPos) : part;
                    // A part is rejected if it has no equals sign, if its key is not in
                    // TransportKeys.KEYS, or if the key already appeared, so each key is counted
                    // only once.
                    if (equalPos < 0 || !TransportKeys.KEYS.contains(key) || seen.containsKey(key)) {
                        Log2.fail("", null);
                        return;
                    }
                    String valStr = part.substring(equalPos + 1);
                    int portVal;
                    // The literal -1 is allowed for only two keys, one of them remotectl_port, and
                    // marks that port as absent; every other value must parse as digits within 0
                    // to 65535.
                    if (valStr.equals("-1") && (key.equals("") || key.equals("remotectl_port"))) {
                        portVal = -1;
                    } else {
                        long port = MethodNames.parseDigits(5, valStr);
                        if (port < 0 || port > 65535) {
                            Log2.fail("SETUP 应答的 Transport 端口不是有效整数", null);
                            return;
                        }
                        portVal = (int) port;
                    }
                    seen.put(key, Integer.valueOf(portVal));
                }
                // For example, server_port=7236;remotectl_port=-1 yields videoPort 7236 and rcPort
                // -1. A missing server_port defaults to 0 and fails the range check, while a
                // missing remotectl_port defaults to -1.
                Integer serverPort = (Integer) seen.get("server_port");
                int videoPort = serverPort != null ? serverPort : 0;
                if (1 > videoPort || videoPort >= 65536) {
                    Log2.fail("SETUP 应答缺少有效的视频端口", null);
                    return;
                }
                Integer remotePort = (Integer) seen.get("remotectl_port");
                int rcPort = remotePort != null ? remotePort : -1;
                if (rcPort != -1 && (1 > rcPort || rcPort >= 65536)) {
                    Log2.fail("SETUP 应答的回控端口必须是 -1 或有效端口", null);
                    return;
                }
                // Notes explaining why input is disabled are collected first and appended to out
                // only after the setup result is built.
                ArrayList notes = new ArrayList(0);
                CameraCapabilityParser caps = this.capabilities;
                Collection allCaps = caps.requiredEvents;
                ArrayList declaredCaps = caps.supportedEvents;
                List emptyList = EmptyCollections.INSTANCE;
                StreamConfig deviceInfo = caps.streamConfig;
                if (deviceInfo == null) {
                    Log2.fail("", null);
                    return;
                }
                List genericCaps = caps.genericCaps;
                List vendorCaps = caps.vendorCaps;
                // Input is checked only when this side declared events. The phone's chosen generic
                // events must include every required event and lie within the declared ones, and a
                // usable remote-control port must exist; failing either check clears both input
                // lists for this session.
                if (!declaredCaps.isEmpty()) {
                    if (!caps.enabled) {
                        Set selectedCaps = CollectionUtils2.toSet(caps.genericCaps);
                        boolean selectedNonEmpty = !allCaps.isEmpty() || !caps.supportedVendorCaps.isEmpty();
                        if (!selectedCaps.containsAll(allCaps) || !declaredCaps.containsAll(selectedCaps)) {
                            notes.add("手机选的输入事件不完整，这次不能触控");
                            genericCaps = emptyList;
                            vendorCaps = genericCaps;
                        } else if (1 > rcPort || rcPort >= 65536) {
                            // The missing-port note appears only when required events or vendor
                            // caps exist, but the lists are cleared either way.
                            if (selectedNonEmpty) {
                                notes.add("手机没有给回控端口，这次不能触控");
                            }
                            genericCaps = emptyList;
                            vendorCaps = genericCaps;
                        }
                    }
                }
                // caps.enabled, as stored by the last capability selection, clears both lists
                // regardless of the checks above.
                if (caps.enabled) {
                    genericCaps = emptyList;
                    vendorCaps = genericCaps;
                }
                SetupResult setupResult = new SetupResult(deviceInfo, videoPort, rcPort, genericCaps, vendorCaps, caps.value);
                Iterator iterator = notes.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    out.add(new WarningMessage((String) next));
                }
                this.setupResult = setupResult;
                // A RemoteCipher is created only when some input capability survived. It is built
                // under remoteLock because teardown reads it there; with both lists empty,
                // remoteCipher is left as it was.
                if (!((List) setupResult.genericCaps).isEmpty() || !((List) setupResult.vendorCaps).isEmpty()) {
                    synchronized (this.remoteLock) {
                        this.remoteCipher = new RemoteCipher(this.key, this.random, CollectionUtils2.toSet((List) setupResult.genericCaps), CollectionUtils2.toSet((List) setupResult.vendorCaps), (Integer) setupResult.sourceDeviceType);
                    }
                }
                StreamConfig streamConfig = (StreamConfig) setupResult.streamConfig;
                // StreamInfo gives the caller the negotiated size and frame rate, plus whether all
                // pointer events, all key events and the input_content vendor capability are
                // available.
                out.add(new StreamInfo(streamConfig.width, streamConfig.height, streamConfig.fps, ((List) setupResult.genericCaps).containsAll(CameraCapabilityParser.POINTER_EVENTS), ((List) setupResult.genericCaps).containsAll(CameraCapabilityParser.KEY_EVENTS), ((List) setupResult.vendorCaps).contains("input_content")));
                // A connect request for video always follows. One for remote control follows only
                // when the phone gave a real port, which is also what pollPlayMessages checks
                // before sending PLAY.
                out.add(new ConnectRequest(Channel3.VIDEO, setupResult.videoPort));
                int remotePort2 = setupResult.remotePort;
                if (remotePort2 != -1) {
                    out.add(new ConnectRequest(Channel3.REMOTE_CONTROL, remotePort2));
                    return;
                }
                return;
            }
            // A PLAY reply means streaming has begun; OPTIONS replies need no further action and
            // fall through to the return.
            if (requestMethod.equals("PLAY")) {
                out.add(HiSightSignal.STREAMING);
                return;
            }
            return;
        }
        String method = MethodNames.parseMethod((String) request.startLine);
        switch (method) {
            case "ANNOUNCE":
                // Only one ANNOUNCE is allowed, since the first one switches buildPacket to
                // encryption.
                if (this.encrypted) {
                    Log2.fail("ANNOUNCE 重复", null);
                    return;
                }
                byte[] bytes = (byte[]) request.body;
                // Java bytes are signed, so any byte of 0x80 or above reads as negative; this
                // restricts the body to 7-bit ASCII before it is decoded.
                for (byte value : bytes) {
                    if (value < 0) {
                        Log2.fail(Strings.concatWithInt(bytes.length, "", ""), null);
                        return;
                    }
                }
                String text = new String(bytes, StandardCharsets.US_ASCII);
                Iterable lines = StringUtils.splitOnChars(text, new char[]{});
                ArrayList allLines = new ArrayList(CollectionSizes.sizeOrDefault(lines, 10));
                Iterator iter = lines.iterator();
                while (iter.hasNext()) {
                    String line = (String) iter.next();
                    allLines.add(RtspParams.trimSpacesAndTabs(StringUtils.removeSuffix(line, "\r")));
                }
                // Each line has already lost a trailing CR and its surrounding spaces or tabs;
                // blank lines are dropped here.
                ArrayList nonBlankList = new ArrayList();
                int i2 = 0;
                int size = allLines.size();
                while (i2 < size) {
                    Object obj = allLines.get(i2);
                    i2++;
                    if (((String) obj).length() > 0) {
                        nonBlankList.add(obj);
                    }
                }
                int i3 = 0;
                int size2 = nonBlankList.size();
                Object descriptionLine = null;
                // The first line whose text before the colon is encrypt_description, compared
                // case-insensitively after trimming, supplies the negotiation string.
                while (true) {
                    if (i3 >= size2) {
                        break;
                    }
                    Object candidate = nonBlankList.get(i3);
                    i3++;
                    int colon = StringUtils.indexOfChar((String) candidate, ':', 0, 6);
                    String lower = RtspParams.trimSpacesAndTabs(colon == -1 ? "" : ((String) candidate).substring(0, colon)).toLowerCase(Locale.ROOT);
                    if (lower.equals("encrypt_description")) {
                        descriptionLine = candidate;
                        break;
                    }
                }
                // The fallback order is: the value after that line's colon, else an
                // encrypt_description header, else all non-blank lines joined with semicolons.
                String encNegStr = (String) descriptionLine;
                if (encNegStr != null) {
                    int colon = StringUtils.indexOfChar(encNegStr, ':', 0, 6);
                    if (colon != -1) {
                        encNegStr = encNegStr.substring(colon + 1, encNegStr.length());
                    }
                } else {
                    encNegStr = (String) ((LinkedHashMap) request.headers).get("encrypt_description");
                    if (encNegStr == null) {
                        encNegStr = CollectionUtils2.joinToString(nonBlankList, ";", null, null, null, 62);
                    }
                }
                LinkedHashMap map = new LinkedHashMap();
                // Each token with an equals sign becomes a lowercased, trimmed key and a trimmed
                // value. Tokens without one are ignored, and the first occurrence of a key wins
                // over later duplicates.
                for (String token : (List<String>) StringUtils.splitOnChars(encNegStr, new char[]{})) {
                    int equalPos = StringUtils.indexOfChar(token, '=', 0, 6);
                    if (equalPos >= 0) {
                        String pKey = RtspParams.trimSpacesAndTabs(token.substring(0, equalPos)).toLowerCase(Locale.ROOT);
                        if (!map.containsKey(pKey)) {
                            String pVal = RtspParams.trimSpacesAndTabs(token.substring(equalPos + 1));
                            // Strip one pair of matching quotes around the value.
                            if (pVal.length() >= 2 && (pVal.charAt(0) == '\"' || pVal.charAt(0) == '\'')) {
                                if (!(pVal.length() == 0)) {
                                    // Both ends must carry the same quote character: "abc" becomes
                                    // abc, while "abc' stays unchanged.
                                    if (pVal.charAt(pVal.length() - 1) == pVal.charAt(0)) {
                                        pVal = pVal.substring(1, pVal.length() - 1);
                                    }
                                } else {
                                    throw new NoSuchElementException("Char sequence is empty.");
                                }
                            }
                            map.put(pKey, pVal);
                        }
                    }
                }
                String encListStr = (String) map.get("encrypt_list");
                if (encListStr == null) {
                    encListStr = "";
                }
                // List entries may be separated by commas or spaces, and each one is trimmed and
                // lowercased before the membership test below.
                Iterable splitValues = StringUtils.splitOnChars(encListStr, new char[]{',', ' '});
                ArrayList encList = new ArrayList(CollectionSizes.sizeOrDefault(splitValues, 10));
                Iterator iter2 = splitValues.iterator();
                while (iter2.hasNext()) {
                    String item = (String) iter2.next();
                    String itemLower = RtspParams.trimSpacesAndTabs(item).toLowerCase(Locale.ROOT);
                    encList.add(itemLower);
                }
                // The ANNOUNCE is accepted only if the list contains the supported scheme; a
                // version, when present, must be exactly 1 or 1.0.
                if (encList.contains("")) {
                    String version = (String) map.get("version");
                    if (version != null && !version.equals("1") && !version.equals("1.0")) {
                        Log2.fail("只支持 version 1 的加密选择：".concat(summarize(200, text)), null);
                        return;
                    }
                    // The strict-format checks only decide whether to warn. The standard shape is
                    // one non-blank line ending in CRLF, exactly one CRLF in the whole text, a
                    // parameter body, exactly the keys encrypt_list and version, a list holding
                    // just the one scheme, and version written as 1; any miss adds the same
                    // lenient-acceptance warning, and the ANNOUNCE is still accepted.
                    if (!(nonBlankList.size() == 1 && text.endsWith("\r\n"))) {
                        out.add(new WarningMessage("手机的加密选择不是标准的一行格式，已按宽松规则接受：".concat(summarize(200, text))));
                    } else {
                        int crlfCount = 0;
                        String cr = "\r\n";
                        // Counts CRLF occurrences by searching again just past each match, so CR
                        // LF CR LF counts as two.
                        int i6 = StringUtils.indexOfText(text, "\r\n", 0, false, 6);
                        while (i6 >= 0) {
                            crlfCount++;
                            i6 = StringUtils.indexOfText(text, cr, i6 + cr.length(), false, 4);
                        }
                        if (crlfCount != 1 || !request.hasParameterBody()) {
                            out.add(new WarningMessage("手机的加密选择不是标准的一行格式，已按宽松规则接受：".concat(summarize(200, text))));
                        } else {
                            Set usedKeys = map.keySet();
                            boolean keysOk = Equality.areEqual(usedKeys, SetUtils.setOf(new String[]{"encrypt_list", "version"}));
                            if (!keysOk || !encList.equals(Collections.singletonList("")) || !Equality.areEqual(version, "1")) {
                                out.add(new WarningMessage("手机的加密选择不是标准的一行格式，已按宽松规则接受：".concat(summarize(200, text))));
                            }
                        }
                    }
                    // This reply is built while encrypted is still false, so it leaves in plain
                    // text; setting the flag afterwards makes every later frame encrypted.
                    out.add(buildPacket("" + formatDate(timestampMs) + "\r\nCseq: " + request.cseq + "\r\n\r\n"));
                    this.encrypted = true;
                    return;
                }
                Log2.fail("".concat(summarize(200, text)), null);
                return;
            case "GET_PARAMETER":
                checkCapabilityRequest(request, out);
                // The answer table holds every value this side can report: the protocol version,
                // video formats from the declared VideoConfig, the input feature set, the device
                // type and, only when input events are declared, the input capability lists.
                CameraCapabilityParser caps = this.capabilities;
                byte[] bytes2 = (byte[]) request.body;
                ArrayList declaredCaps2 = caps.supportedEvents;
                ArrayList videoFormatItems = new ArrayList();
                videoFormatItems.add("codecs 1");
                VideoConfig config = caps.videoConfig;
                videoFormatItems.add("fps " + config.fps);
                videoFormatItems.add("dpi " + config.dpi);
                videoFormatItems.add("" + config.profile);
                videoFormatItems.add("" + config.level);
                videoFormatItems.add("width " + config.videoWidth);
                videoFormatItems.add("height " + config.videoHeight);
                HashMap paramMap = new HashMap();
                paramMap.put("his_version", "1.1");
                paramMap.put("his_video_formats", CollectionUtils2.joinToString(videoFormatItems, ";", null, null, null, 62));
                paramMap.put("his_feature", "input_feature_set=;");
                paramMap.put("his_device_type", "device_type 4;subtype 0;");
                if (!declaredCaps2.isEmpty()) {
                    // For example, declared events A and B with no vendor caps give
                    // input_category_list=GENERIC;generic_cap_list=A, B;
                    String uibc = Strings.concat3("input_category_list=GENERIC;generic_cap_list=", CollectionUtils2.joinToString(declaredCaps2, ", ", null, null, null, 62), ";");
                    if (!caps.supportedVendorCaps.isEmpty()) {
                        uibc = uibc + "vendor_cap_list=" + CollectionUtils2.joinToString(caps.supportedVendorCaps, ", ", null, null, null, 62) + ";";
                    }
                    paramMap.put("his_uibc_capability", uibc);
                }
                StringBuilder bodyBuilder = new StringBuilder();
                ArrayList parameters = new ArrayList();
                // Requested names must be lowercase identifiers and must not repeat.
                for (String key2 : (List<String>) RtspParams.parseParameterLines(bytes2)) {
                    String key3 = key2;
                    // A trailing colon is tolerated, so his_version: and his_version name the same
                    // parameter.
                    if (key3.endsWith(":")) {
                        key3 = key3.substring(0, key3.length() - 1);
                    }
                    if (key3.length() > 0) {
                        char first = key3.charAt(0);
                        // The range from 'a' up to but excluding '{' covers a to z, and the range
                        // from '0' up to ':' covers 0 to 9. So his_version passes, while
                        // His_Version, a name starting with a digit, an empty name or a repeated
                        // name fails.
                        if ('a' <= first && first < '{') {
                            for (int p = 0; p < key3.length(); p++) {
                                char next = key3.charAt(p);
                                if (('a' > next || next >= '{') && ('0' > next || next >= ':') && next != '_') {
                                    Log2.fail("", null);
                                    return;
                                }
                            }
                            if (!parameters.contains(key3)) {
                                parameters.add(key3);
                                continue;
                            }
                        }
                    }
                    Log2.fail("", null);
                    return;
                }
                // Answers follow the request order and silently skip names this side has no value
                // for.
                int i7 = 0;
                int size4 = parameters.size();
                while (i7 < size4) {
                    Object obj3 = parameters.get(i7);
                    i7++;
                    String key4 = (String) obj3;
                    String value = (String) paramMap.get(key4);
                    if (value != null) {
                        bodyBuilder.append(key4).append(": ").append(value).append("\r\n");
                    }
                }
                String bodyStr = bodyBuilder.toString();
                // A request for his_version alone gives the 18-character body his_version: 1.1
                // plus CRLF, hence Content-Length: 18; the character count equals the byte count
                // when all characters are ASCII. When no requested name is known, no content
                // headers are sent.
                String extraHeader = bodyStr.length() == 0 ? "" : Strings.concatWithInt(bodyStr.length(), "Content-Type: text/parameters\r\nContent-Length: ", "\r\n");
                out.add(buildPacket("" + request.cseq + "\r\n" + extraHeader + "\r\n" + bodyStr));
                return;
            case "OPTIONS":
                String date = formatDate(timestampMs);
                // Every OPTIONS gets a 200 that lists the supported methods. Only the expected
                // case (after ANNOUNCE, with an empty body, before this side's own OPTIONS) skips
                // the warning.
                if (this.encrypted && ((byte[]) request.body).length == 0 && !this.optionsSent) {
                    out.add(buildPacket("" + date + "\r\nCseq: " + request.cseq + "\r\nPublic: hisight1.1, GET_PARAMETER, SET_PARAMETER\r\n\r\n"));
                } else {
                    out.add(new WarningMessage("手机的 OPTIONS 早于加密协商、带正文或重复，照常回 200"));
                    out.add(buildPacket("" + date + "\r\nCseq: " + request.cseq + "\r\nPublic: hisight1.1, GET_PARAMETER, SET_PARAMETER\r\n\r\n"));
                    // After a warned reply, this side still sends its own OPTIONS, but only if
                    // encryption is done and none was sent before.
                    if (this.optionsSent || !this.encrypted) {
                        return;
                    }
                }
                // This side's OPTIONS takes the next CSeq and is recorded, so the phone's reply is
                // matched and consumed in the reply branch.
                int seq = this.cseq + 1;
                this.cseq = seq;
                out.add(buildPacket("OPTIONS * RTSP/1.0\r\nDate: " + date + "\r\nCseq: " + seq + "\r\nRequire: hisight1.1\r\n\r\n"));
                this.pendingRequests.put(seq, "OPTIONS");
                this.optionsSent = true;
                return;
            case "SET_PARAMETER":
                handleSetParameter(request, out, timestampMs);
                return;
            default:
                Log2.fail("收到未实现的控制请求", null);
                return;
        }
    }

    /**
     * Parses the body's parameter lines into known keys, then acts on his_trigger_method: TEARDOWN
     * ends the session, no trigger means a capability selection, SETUP starts setup, and any other
     * trigger is only acknowledged. Every path that neither fails nor throws adds a 200 reply
     * carrying the request's CSeq.
     */
    public final void handleSetParameter(RtspMessage rtspMessage, ArrayList out, long timestampMs) throws IOException {
        ArrayList unknownMarkers = new ArrayList(0);
        byte[] body = (byte[]) rtspMessage.body;
        int rtspSeq = rtspMessage.cseq;
        LinkedHashMap ssdkMap = new LinkedHashMap();
        for (String item : (List<String>) RtspParams.parseParameterLines(body)) {
            String item2 = item;
            int colon = StringUtils.indexOfChar(item2, ':', 0, 6);
            String itemKey = (colon >= 0 ? item2.substring(0, colon) : item2).toLowerCase(Locale.ROOT);
            boolean isKnown = RtspParams.capabilityKeys.contains(itemKey) || RtspParams.extendedKeys.contains(itemKey) || itemKey.equals("his_trigger_method");
            // Known keys must have a colon and appear only once, and a line without a colon fails
            // the whole message whatever its key. A line with an unknown key is never stored, only
            // collected for a single warning, so repeating an unknown key never fails.
            if (colon < 0 || isKnown || ssdkMap.containsKey(itemKey)) {
                if (colon < 0 || !isKnown || ssdkMap.containsKey(itemKey)) {
                    Log2.fail("", null);
                    return;
                }
                String itemVal = RtspParams.trimSpacesAndTabs(item2.substring(colon + 1));
                ssdkMap.put(itemKey, itemVal);
            } else {
                String itemVal2 = RtspParams.trimSpacesAndTabs(item2.substring(colon + 1));
                // Keep only printable ASCII of unknown values for the warning.
                StringBuilder filtered = new StringBuilder();
                int i = 0;
                int size = itemVal2.length();
                while (i < size) {
                    char ch = itemVal2.charAt(i);
                    if (' ' <= ch && ch < 127) {
                        filtered.append(ch);
                    }
                    ++i;
                }
                // Each marker keeps at most 80 of the filtered characters of its value.
                unknownMarkers.add(itemKey + ": " + StringUtils.take(80, filtered.toString()));
            }
        }
        if (!unknownMarkers.isEmpty()) {
            out.add(new WarningMessage("手机的设置消息里有不认识的参数，跳过：" + summarize(200, CollectionUtils2.joinToString(unknownMarkers, "", null, null, null, 62))));
        }
        String trigger = (String) ssdkMap.get("his_trigger_method");
        // TEARDOWN is honored only after encryption, and an extra parameter or a body of another
        // type only adds a warning. The 200 is placed in out before teardown adds its own TEARDOWN
        // and close signals.
        if (Equality.areEqual(trigger, "TEARDOWN")) {
            if (!this.encrypted) {
                Log2.fail("结束触发早于加密协商", null);
                return;
            }
            if (!rtspMessage.hasParameterBody() || ssdkMap.size() != 1) {
                out.add(new WarningMessage("手机的结束触发不是单独的 text/parameters 正文，照常结束"));
            }
            out.add(buildPacket("" + formatDate(timestampMs) + "\r\nCseq: " + rtspSeq + "\r\n\r\n"));
            teardown(TeardownReason.PEER_TEARDOWN, out, true, true);
            return;
        }
        checkCapabilityRequest(rtspMessage, out);
        CameraCapabilityParser caps = this.capabilities;
        SetupResult setupResult = this.setupResult;
        HashMap pendingRequests = this.pendingRequests;
        if (trigger == null) {
            // A selection that arrives once SETUP has been sent or done is acknowledged but not
            // applied, so the negotiated stream stays fixed.
            if (setupResult != null || pendingRequests.values().contains("SETUP")) {
                out.add(new WarningMessage("投屏开始后手机又发来能力选择，不重新协商、照常回 200：".concat(summarize(1200, new String(body, StandardCharsets.UTF_8)))));
                out.add(buildPacket("" + formatDate(timestampMs) + "\r\nCseq: " + rtspSeq + "\r\n\r\n"));
                return;
            }
            // An empty parameter set is acknowledged with a warning in the matching else branch
            // further down.
            if (!ssdkMap.isEmpty()) {
                out.add(new WarningMessage("手机的能力选择：" + summarize(1200, new String(body, StandardCharsets.UTF_8))));
                VideoConfig display = caps.videoConfig;
                ArrayList warnings = new ArrayList(1);
                if (!ssdkMap.isEmpty()) {
                    Iterable keys = ssdkMap.keySet();
                    ArrayList params = new ArrayList();
                    for (Object keyObj : keys) {
                        String name = (String) keyObj;
                        if (!RtspParams.capabilityKeys.contains(name) && !RtspParams.extendedKeys.contains(name)) {
                            params.add(keyObj);
                        }
                    }
                    if (!params.isEmpty()) {
                        warnings.add("能力选择里有不认识的字段（" + CollectionUtils2.joinToString(params, "", null, null, new Task(2, caps), 30) + "），不按它们处理");
                    }
                    String version = (String) ssdkMap.get("his_version");
                    if (version != null) {
                        // Accept only plain decimal versions equal to 1.0 or 1.1.
                        int dot = StringUtils.indexOfChar(version, '.', 0, 6);
                        String major = dot >= 0 ? version.substring(0, dot) : version;
                        String minor = dot >= 0 ? version.substring(dot + 1) : null;
                        boolean wellFormed = major.length() != 0;
                        for (int k = 0; wellFormed && k < major.length(); k++) {
                            char ch = major.charAt(k);
                            if ('0' > ch || ch >= ':') {
                                wellFormed = false;
                            }
                        }
                        if (wellFormed && minor != null) {
                            if (minor.length() == 0) {
                                wellFormed = false;
                            }
                            for (int k = 0; wellFormed && k < minor.length(); k++) {
                                char ch = minor.charAt(k);
                                if ('0' > ch || ch >= ':') {
                                    wellFormed = false;
                                }
                            }
                        }
                        boolean supported = false;
                        if (wellFormed) {
                            // BigDecimal.compareTo ignores scale, so 1.10 equals 1.1 and is
                            // accepted, while 1.2 or a form such as v1 or 1. adds a warning.
                            // Parsing happens only after the digit check, so BigDecimal never sees
                            // malformed text.
                            BigDecimal decimal = new BigDecimal(version);
                            supported = decimal.compareTo(new BigDecimal("1.0")) == 0
                                    || decimal.compareTo(new BigDecimal("1.1")) == 0;
                        }
                        if (!supported) {
                            warnings.add("手机报的投屏版本是「" + CameraCapabilityParser.printable(version) + "");
                        }
                    }
                    String audio = (String) ssdkMap.get("his_audio_codecs");
                    if (audio != null && !audio.toLowerCase(Locale.ROOT).equals("none")) {
                        warnings.add("手机选了投屏通道上的音频「" + CameraCapabilityParser.printable(audio) + "」（车机没声明），照常继续；这条连接不从投屏通道收声音");
                    }
                    // Starts from the current input lists and flag in caps; the branches below
                    // replace them when the phone answers about input.
                    List genericCaps = caps.genericCaps;
                    List vendorCaps = caps.vendorCaps;
                    boolean fallbackNeverTrigger = caps.enabled;
                    String uibcShort = (String) ssdkMap.get("his_uibc_capability");
                    if (!caps.supportedEvents.isEmpty()) {
                        boolean hasKnown = !caps.requiredEvents.isEmpty() || !caps.supportedVendorCaps.isEmpty();
                        List emptyList = EmptyCollections.INSTANCE;
                        if (uibcShort != null && !uibcShort.toLowerCase(Locale.ROOT).equals("none")) {
                            try {
                                // A selection that parseInputSelection rejects with
                                // ProtocolException2 disables input instead of failing the
                                // message.
                                FrameSpan tri = caps.parseInputSelection(uibcShort, warnings);
                                genericCaps = (List) tri.first;
                                vendorCaps = (List) tri.second;
                                fallbackNeverTrigger = false;
                            } catch (ProtocolException2 ex) {
                                warnings.add("手机的输入选择用不了（" + ex.getMessage() + "" + CameraCapabilityParser.printable(uibcShort) + "），这次不能触控");
                                genericCaps = emptyList;
                                vendorCaps = genericCaps;
                                fallbackNeverTrigger = true;
                            }
                        } else {
                            if (hasKnown) {
                                warnings.add("手机没有选择输入能力，这次不能触控");
                            }
                            // With no selection, the flag is set only when this side had required
                            // events or vendor caps to offer.
                            fallbackNeverTrigger = hasKnown;
                            genericCaps = emptyList;
                            vendorCaps = genericCaps;
                        }
                    } else if (uibcShort != null) {
                        if (!uibcShort.toLowerCase(Locale.ROOT).equals("none")) {
                            warnings.add("手机选了输入能力「" + CameraCapabilityParser.printable(uibcShort) + "」（车机没声明），不按它处理");
                        }
                    }
                    String mediaCap = (String) ssdkMap.get("his_media_capability");
                    if (mediaCap != null) {
                        String mediaLower = mediaCap.toLowerCase(Locale.ROOT);
                        if (!mediaLower.equals("") && !mediaLower.equals("none")) {
                            warnings.add("手机选了扩展媒体能力「" + CameraCapabilityParser.printable(mediaCap) + "");
                        }
                    }
                    String driver = (String) ssdkMap.get("");
                    if (driver != null) {
                        warnings.add("" + CameraCapabilityParser.printable(driver) + "」（车机没声明、也不支持），照常按 TCP 收视频");
                    }
                    String feature = (String) ssdkMap.get("his_feature");
                    if (feature != null) {
                        if (!feature.equals("input_feature_set=;")) {
                            warnings.add("手机选了输入功能「" + CameraCapabilityParser.printable(feature) + "");
                        }
                    }
                    Integer selectedValue = caps.value;
                    String deviceCap = (String) ssdkMap.get("his_device_type");
                    int maxFps = display.fps;
                    int maxHeight = display.videoHeight;
                    int maxWidth = display.videoWidth;
                    if (deviceCap != null) {
                        Integer previousValue = selectedValue;
                        LinkedHashMap dMap = caps.parseIntParams(deviceCap, CameraCapabilityParser.DEVICE_KEYS, warnings, "");
                        Integer dt = (Integer) dMap.get("device_type");
                        // An absent device_type is treated as 4 and an absent subtype as 0, so
                        // only explicit values that differ add a warning.
                        if ((dt != null ? dt.intValue() : 4) != 4) {
                            warnings.add("手机选的接收端类型「" + CameraCapabilityParser.printable(deviceCap) + "");
                        } else {
                            Integer st = (Integer) dMap.get("subtype");
                            if ((st != null ? st.intValue() : 0) != 0) {
                                warnings.add("手机选的接收端类型「" + CameraCapabilityParser.printable(deviceCap) + "");
                            }
                        }
                        // source_device_type replaces the stored value only when present;
                        // otherwise the previous one is kept.
                        selectedValue = (Integer) dMap.get("source_device_type");
                        if (selectedValue == null) {
                            selectedValue = previousValue;
                        }
                    }
                    // With lowLatency on, any value other than source device type 7, including no
                    // value, adds a warning.
                    if (display.lowLatency && (selectedValue == null || selectedValue.intValue() != 7)) {
                        warnings.add("手机没有选源设备类型 7，按键只发基础键");
                    }
                    String videoFormats = (String) ssdkMap.get("his_video_formats");
                    // Without video formats, the earlier streamConfig is kept and only the input
                    // choice, flag and device value are stored.
                    if (videoFormats == null) {
                        caps.genericCaps = genericCaps;
                        caps.vendorCaps = vendorCaps;
                        caps.enabled = fallbackNeverTrigger;
                        caps.value = selectedValue;
                    } else {
                        LinkedHashMap paramMap = caps.parseIntParams(videoFormats, CameraCapabilityParser.VIDEO_KEYS, warnings, "");
                        Integer codecs = (Integer) paramMap.get("codecs");
                        if (codecs == null) {
                            warnings.add("手机的视频格式没写编码，按 H.264 收");
                        }
                        // A codec other than 1 throws ProtocolException2 out of this method
                        // instead of warning, so nothing from this selection is stored and no
                        // warnings are emitted.
                        if (codecs != null) {
                            int codecVal = codecs.intValue();
                            if (codecVal != 1) {
                                throw new ProtocolException2("手机选了 H.264 以外的视频编码（codecs " + codecs + "），车机解不了", null);
                            }
                        }
                        Integer width = (Integer) paramMap.get("width");
                        if (width == null || width.intValue() <= 0) {
                            width = null;
                        }
                        Integer height = (Integer) paramMap.get("height");
                        if (height == null || height.intValue() <= 0) {
                            height = null;
                        }
                        // Width and height are replaced together: if either is missing or not
                        // positive, both fall back to the declared maximum. For example, width
                        // 1280 with no height gives the declared width and height.
                        if (width == null || height == null) {
                            warnings.add("手机的视频格式没写有效的尺寸，按声明的 " + maxWidth + "" + maxHeight + "");
                            width = maxWidth;
                            height = maxHeight;
                        }
                        Integer fps = (Integer) paramMap.get("fps");
                        if (fps == null || fps.intValue() <= 0) {
                            fps = null;
                        }
                        if (fps == null) {
                            warnings.add("手机的视频格式没写有效的帧率，按声明的 " + maxFps + "");
                            fps = maxFps;
                        }
                        // Values above the declared maximum only add a warning and are kept as the
                        // phone chose them.
                        if (width.intValue() > maxWidth || height.intValue() > maxHeight || fps.intValue() > maxFps) {
                            warnings.add("" + width + "" + height + "@" + fps + "" + maxWidth + "" + maxHeight + "@" + maxFps + "，照手机选的收");
                        }
                        caps.streamConfig = new StreamConfig(width.intValue(), height.intValue(), fps.intValue(), 1);
                        caps.genericCaps = genericCaps;
                        caps.vendorCaps = vendorCaps;
                        caps.enabled = fallbackNeverTrigger;
                        caps.value = selectedValue;
                    }
                    // All warnings come before the 200 reply in out.
                    int i2 = 0;
                    int size2 = warnings.size();
                    while (i2 < size2) {
                        Object item4 = warnings.get(i2);
                        i2++;
                        out.add(new WarningMessage((String) item4));
                    }
                    out.add(buildPacket("" + formatDate(timestampMs) + "\r\nCseq: " + rtspSeq + "\r\n\r\n"));
                    return;
                } else {
                    Log2.fail("能力选择为空", null);
                    return;
                }
            } else {
                out.add(new WarningMessage("手机的设置消息里没有认得出的能力参数，照常回 200"));
                out.add(buildPacket("" + formatDate(timestampMs) + "\r\nCseq: " + rtspSeq + "\r\n\r\n"));
                return;
            }
        }
        // Triggers other than TEARDOWN and SETUP are acknowledged with a warning that also repeats
        // any unknown parameters.
        if (!trigger.equals("SETUP")) {
            String tail = unknownMarkers.isEmpty() ? "" : Strings.concat3("", summarize(200, CollectionUtils2.joinToString(unknownMarkers, "", null, null, null, 62)), "");
            out.add(new WarningMessage("手机发来触发命令 " + summarize(200, trigger) + tail + "，照常回 200，车机这边不处理"));
            out.add(buildPacket("" + formatDate(timestampMs) + "\r\nCseq: " + rtspSeq + "\r\n\r\n"));
            return;
        }
        // Only one SETUP may be in flight or done.
        if (setupResult != null || pendingRequests.values().contains("SETUP")) {
            Log2.fail("", null);
            return;
        }
        // If the phone never chose video formats, the declared maximum size and frame rate become
        // the stream configuration.
        if (caps.streamConfig == null) {
            int maxFps2 = caps.videoConfig.fps;
            int maxHeight2 = caps.videoConfig.videoHeight;
            int maxWidth2 = caps.videoConfig.videoWidth;
            caps.streamConfig = new StreamConfig(maxWidth2, maxHeight2, maxFps2, 1);
            out.add(new WarningMessage("SETUP 前手机没有选视频参数，按声明的 " + maxWidth2 + "" + maxHeight2 + "@" + maxFps2 + ""));
        }
        // The 200 for the trigger is placed before this side's SETUP request. That request takes
        // the next CSeq and is recorded, so its reply reaches the SETUP branch of handleMessage.
        out.add(buildPacket("" + formatDate(timestampMs) + "\r\nCseq: " + rtspSeq + "\r\n\r\n"));
        int seq = this.cseq + 1;
        this.cseq = seq;
        out.add(buildPacket("" + seq + "\r\nTransport: RTP/AVP/UDP;unicast;client_port=0\r\n\r\n"));
        pendingRequests.put(seq, "SETUP");
    }

    /**
     * Returns a one-element list holding the PLAY frame when all of these hold: setup is done,
     * PLAY is requested, the remote-control channel is absent, disabled or connected, PLAY is not
     * yet sent, and the connection is open. Otherwise it returns an empty list, so it can be
     * called repeatedly.
     */
    public final List pollPlayMessages() {
        SetupResult setupResult = this.setupResult;
        if (setupResult != null) {
            boolean skipRc = setupResult.remotePort == -1 || this.rcDisabled || this.remoteControlConnected;
            if (this.playRequested && skipRc && !this.playSent && !this.closed) {
                this.playSent = true;
                int seq = this.cseq + 1;
                this.cseq = seq;
                this.pendingRequests.put(seq, "PLAY");
                return Collections.singletonList(buildPacket("" + seq + "\r\nTransport: RTP/AVP/UDP;unicast;client_port=-1\r\n\r\n"));
            }
        }
        return EmptyCollections.INSTANCE;
    }

    /** The video or remote-control connection is up: PLAY goes out once both needed ones are. */
    public final List onChannelConnected() {
        // The flag is overwritten rather than accumulated, so it follows the current video state.
        this.playRequested = this.videoConnected;
        return pollPlayMessages();
    }

    /**
     * Only reports: each warning appears at most once per connection because of its flag, and when
     * encryption is missing it fails and skips both warnings.
     */
    public final void checkCapabilityRequest(RtspMessage rtspMessage, ArrayList out) {
        if (!this.encrypted) {
            Log2.fail("能力请求早于加密协商", null);
            return;
        }
        if (!this.optionsSent && !this.optionsWarned) {
            this.optionsWarned = true;
            out.add(new WarningMessage("手机没发 OPTIONS，加密选择之后直接发了 " + MethodNames.parseMethod((String) rtspMessage.startLine)));
        }
        if (((byte[]) rtspMessage.body).length != 0 && !rtspMessage.hasParameterBody() && !this.nonParamWarned) {
            this.nonParamWarned = true;
            out.add(new WarningMessage("手机的能力消息正文类型不是 text/parameters，照常按参数读"));
        }
    }

    /**
     * Encodes the text as US-ASCII, encrypts it once ANNOUNCE has succeeded, and frames the result
     * for the control channel. An empty payload or one over 65000 bytes goes to Log2.failArgument;
     * because the check follows encryption, it limits the encrypted size.
     */
    public final EncodedPayload buildPacket(String text) {
        byte[] bodyBytes = text.getBytes(StandardCharsets.US_ASCII);
        if (this.encrypted) {
            bodyBytes = Cipher2.encrypt(this.cipher, this.random, bodyBytes);
        }
        if (bodyBytes.length != 0 && bodyBytes.length <= 65000) {
            // Frame: 4-byte big-endian length followed by the payload.
            byte[] frameBytes = new byte[bodyBytes.length + 4];
            int length = bodyBytes.length;
            // For example, a 300-byte payload gets the header bytes 00 00 01 2C.
            frameBytes[0] = (byte) (length >>> 24);
            frameBytes[1] = (byte) (length >>> 16);
            frameBytes[2] = (byte) (length >>> 8);
            frameBytes[3] = (byte) length;
            System.arraycopy(bodyBytes, 0, frameBytes, 4, length);
            Channel3 channel = Channel3.CONTROL;
            return new EncodedPayload(channel, frameBytes);
        }
        Log2.failArgument("");
        return null;
    }

    /**
     * Does its work only on the first call. Under remoteLock it sends release commands for active
     * input on the remote-control channel when allowed, then clears the touch and pressed keys
     * even if nothing was sent. It then sends TEARDOWN to the phone if asked and the link is
     * encrypted and open, and always ends with CLOSED and a failure carrying the reason.
     */
    public final void teardown(TeardownReason reason, ArrayList out, boolean notifyPeer, boolean canUseRemote) {
        if (this.tornDown) {
            return;
        }
        this.tornDown = true;
        synchronized (this.remoteLock) {
            RemoteCipher cipher = this.remoteCipher;
            if (cipher != null && canUseRemote && this.remoteControlActive) {
                ArrayList releaseCommands = cipher.releaseAll();
                int i = 0;
                int size = releaseCommands.size();
                while (i < size) {
                    Object obj = releaseCommands.get(i);
                    i++;
                    out.add(new EncodedPayload(Channel3.REMOTE_CONTROL, (byte[]) obj));
                }
            }
            if (cipher != null) {
                cipher.activeTouch = null;
                cipher.pressedKeys.clear();
            }
            this.remoteControlActive = false;
        }
        if (notifyPeer) {
            if (this.encrypted && !this.closed) {
                // The CSeq is pre-incremented like other requests, but this request is not
                // recorded in pendingRequests, so a reply to it finds no match.
                out.add(buildPacket("TEARDOWN  RTSP/1.0\r\nCSeq: " + ++this.cseq + "\r\n\r\n"));
            }
        }
        out.add(HiSightSignal.CLOSED);
        out.add(new HiSightFailure(reason));
    }
}
