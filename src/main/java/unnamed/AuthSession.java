/*
 * Runs the responding side of an authentication handshake that uses either a password-based
 * exchange (PAKE) or a station-to-station exchange (STS). In the PAKE path the two sides agree a
 * modular Diffie-Hellman key, confirm it with HMAC proofs, and then swap signed long-term
 * identities. In the STS path they use X25519 and signatures. decodeMessage turns a numbered JSON
 * message into a typed message object, and advanceState creates the PAKE or STS state that a step
 * needs. checkTransition checks the phase and operation code, and processMessage then consumes the
 * message, moves that protocol's state machine forward and returns the JSON reply. The final
 * derived key is copied into sessionKey, and clearSecrets zeroes the key arrays held by both
 * protocol states.
 */
package unnamed;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

// 认证状态机
public final class AuthSession {

    // ========== 常量 ==========

    public static final Set validCodes = SetUtils.setOf(new Integer[]{2, 3, 4, 5, 8});

    // ========== 字段 ==========

    public int operationCode;
    /**
     * Created only by advanceState for an enabled PAKE step, and only while no STS state exists.
     * The PAKE-request and key-confirmation handlers use it without a null check, so advanceState
     * must already have run.
     */
    public PakeState pakeState;
    /**
     * Created only by advanceState, and only when no PAKE state exists and PAKE was not declined.
     * The STS handlers in processMessage use it without a null check.
     */
    public StsState stsState;
    /**
     * Set when a PAKE step arrives disabled before any STS state exists. Once set, advanceState
     * will not create an STS state.
     */
    public boolean pakeDeclined;
    /**
     * Holds a copy of the PAKE kcfKey or the STS returnKey, taken when the final reply of that
     * protocol is produced. clearSecrets does not zero it.
     */
    public byte[] sessionKey;
    /**
     * Set to true by clearSecrets.
     */
    public boolean cleared;
    public final CryptoContext context;
    public final SecureRandom random;
    /**
     * SHA-256 of two fixed byte strings fed in order with no separator. It is the namespace key
     * for identity and peer lookups in context, so changing either string or their order makes
     * every lookup miss records stored under the old key.
     */
    public final AuthKey serviceKey;
    public final byte[] localAuthId;
    public final byte[] peerAuthId;
    /**
     * Private copy of holder.extra, or null. When non-null it is the PAKE secret, and it is what
     * lets checkTransition accept operation code 1.
     */
    public final byte[] pakeSecret;
    /**
     * The constructor sets this and previousPhase to INIT. checkTransition accepts a message when
     * either of the two is in the allowed set.
     */
    public Phase phase;
    public Phase previousPhase;
    public final LocalIdentity identity;
    /**
     * True when context already had a record for the peer's id under serviceKey at construction
     * time. checkTransition accepts operation code 2 only when this is true.
     */
    public final boolean peerKnown;

    // ========== 构造 ==========

    public AuthSession(SessionHolder holder, CryptoContext context, SecureRandom random) throws NoSuchAlgorithmException {
        this.context = context;
        this.random = random;
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = "com.huawei.authagent".getBytes(charset);
        byte[] bytes2 = "SFXTEST".getBytes(charset);
        byte[][] parts = new byte[2][];
        parts[0] = bytes;
        parts[1] = bytes2;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (int index = 0; index < 2; index++) {
            digest.update(parts[index]);
        }
        this.serviceKey = new AuthKey(digest.digest());
        // holder.primary and holder.state must be Strings, or these casts throw
        // ClassCastException. Both ids are UTF-8 bytes of those strings.
        String str = (String) holder.primary;
        Charset charset2 = StandardCharsets.UTF_8;
        byte[] bytes3 = str.getBytes(charset2);
        this.localAuthId = bytes3;
        byte[] bytes4 = ((String) holder.state).getBytes(charset2);
        this.peerAuthId = bytes4;
        byte[] extra = (byte[]) holder.extra;
        this.pakeSecret = extra != null ? Arrays.copyOf(extra, extra.length) : null;
        this.phase = Phase.INIT;
        this.previousPhase = this.phase;
        // Reuses the stored local identity for this service and id. Otherwise it builds a new one
        // from a 32-byte random seed, and that new identity is not added to context here.
        LocalIdentity found = this.context.find(this.serviceKey, this.localAuthId);
        if (found == null) {
            byte[] seed = RadixChecker.randomBytes(32, this.random);
            found = new LocalIdentity(this.serviceKey, this.localAuthId, seed);
        }
        this.identity = found;
        // Only whether a record exists is kept; the record itself is not stored.
        this.peerKnown = this.context.lookup(this.serviceKey, bytes4) != null;
    }

    // ========== 消息解码 ==========

    public static MathUtils decodeMessage(int messageCode, JsonObject jsonObject) {
        // A code of -1 means the caller could not read a message number. It yields null, like
        // every other rejected input here.
        if (messageCode == -1) {
            Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
            return null;
        }
        // A missing payload is rejected before the switch, so this applies to every code, response
        // codes included.
        ObjectHolder payloadElement = BluetoothAddressStore.getObject(jsonObject, "payload");
        if (payloadElement == null) {
            Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
            return null;
        }
        // A payload that is not a JSON object becomes null, and each case below rejects a null
        // payload on its own.
        JsonObject payload = payloadElement instanceof JsonObject ? (JsonObject) payloadElement : null;
        switch (messageCode) {
            case 1: {
                if (payload == null) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                PakeParams params;
                try {
                    // Code 1 is a PAKE request carrying an operation code and a version range,
                    // later checked by checkTransition and processMessage.
                    int type = ArDeviceHelper.getOperationCode(payload);
                    FrameSpan range = ArDeviceHelper.parseVersionRange(payload);
                    EcPoint minPoint = (EcPoint) range.first;
                    EcPoint maxPoint = (EcPoint) range.second;
                    params = new PakeParams(minPoint, maxPoint, type);
                } catch (MessageFormatException e) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                return new PakeRequestMessage(params);
            }
            case 2: {
                if (payload == null) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                InternalSignal2 kcf;
                try {
                    // The key-confirmation message needs three hex fields, with 16, 32 and 384
                    // passed to readHexField for challenge, kcfData and epk. Any format error
                    // yields null.
                    byte[] challenge = ArDeviceHelper.readHexField(16, payload, "challenge");
                    byte[] kcfData = ArDeviceHelper.readHexField(32, payload, "kcfData");
                    byte[] epk = ArDeviceHelper.readHexField(384, payload, "epk");
                    kcf = new InternalSignal2(1, challenge, epk, kcfData);
                } catch (MessageFormatException e) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                return new KcfMessage(kcf);
            }
            case 3: {
                if (payload == null) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                CryptoHelper exchange;
                try {
                    // The sealed identity-exchange data is wrapped with tag 0, while the STS
                    // authData below uses tag 2.
                    byte[] data = ArDeviceHelper.readExchangeData(payload);
                    exchange = new CryptoHelper(data, 0);
                } catch (MessageFormatException e) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                return new ForwardingSink(exchange);
            }
            case 17: {
                if (payload == null) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                StsRequest info;
                try {
                    // Code 17 is the STS request: operation code, 16-byte challenge, 32-byte
                    // ephemeral key and version range.
                    int type = ArDeviceHelper.getOperationCode(payload);
                    byte[] challenge = ArDeviceHelper.readHexField(16, payload, "challenge");
                    byte[] epk = ArDeviceHelper.readHexField(32, payload, "epk");
                    FrameSpan range = ArDeviceHelper.parseVersionRange(payload);
                    EcPoint minPoint = (EcPoint) range.first;
                    EcPoint maxPoint = (EcPoint) range.second;
                    info = new StsRequest(minPoint, maxPoint, type, challenge, epk);
                } catch (MessageFormatException e) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                return new CodecWrapper(info);
            }
            case 18: {
                if (payload == null) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                CryptoHelper authData;
                try {
                    byte[] data = ArDeviceHelper.readHexField(256, payload, "authData");
                    authData = new CryptoHelper(data, 2);
                } catch (MessageFormatException e) {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    return null;
                }
                return new AuthDataMessage(authData);
            }
            // These codes are refused outright with BUILD_OBJECT_FAILED.
            case 35:
            case 51:
            case 65:
            case 66:
            case 32803:
            case 32819:
                Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                return null;
            case 32769:
            case 32770:
            case 32771:
            case 32785:
            case 32786: {
                // 响应类消息：仅校验负载格式
                PayloadParser parser = new DefaultPayloadParser(messageCode, 0);
                if (payload != null) {
                    try {
                        parser.parse(payload);
                    } catch (MessageFormatException e) {
                        Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                    }
                } else {
                    Logger2.logError(ProtocolErrorCode.BUILD_OBJECT_FAILED);
                }
                return new UnexpectedMessage(messageCode);
            }
            default:
                // Any code not listed above is reported as UNKNOW_MESSAGE.
                Logger2.logError(ProtocolErrorCode.UNKNOW_MESSAGE);
                return null;
        }
    }

    // ========== 状态更新 ==========

    public final void advanceState(StepRequest request) {
        // Ordinal 0 handles PAKE enablement and ordinal 1 handles STS creation. Ordinals 2 and 3
        // do nothing, and any other ordinal is reported as an unknown state.
        StepType type = (StepType) request.type;
        boolean enabled = request.enabled;
        int ordinal = type.ordinal();
        if (ordinal == 0) {
            if (enabled) {
                // An existing PAKE state is kept as is, so repeating an enabled step creates
                // nothing new. Creation is refused when an STS state already exists.
                if (this.pakeState == null) {
                    if (this.stsState == null) {
                        byte[] secret = this.pakeSecret;
                        // A null secret is replaced with an empty array, so PakeState always
                        // receives a non-null input.
                        byte[] pakeInput = secret == null ? new byte[0] : secret;
                        this.pakeState = new PakeState(pakeInput, this.localAuthId, this.random);
                        return;
                    }
                    Logger2.logError(ProtocolErrorCode.REPEATED_REFERENCE);
                    return;
                }
            } else if (!this.pakeDeclined) {
                if (this.stsState == null) {
                    this.pakeDeclined = true;
                    return;
                }
                Logger2.logError(ProtocolErrorCode.REPEATED_REFERENCE);
            }
        } else if (ordinal == 1) {
            // A disabled STS step is always reported as REPEATED_REFERENCE.
            if (!enabled) {
                Logger2.logError(ProtocolErrorCode.REPEATED_REFERENCE);
                return;
            }
            if (this.stsState == null) {
                if (this.pakeState == null && !this.pakeDeclined) {
                    // This callback is what the authData handler later invokes to obtain the
                    // peer's long-term public key.
                    StsCallback callback = new StsCallback(8, this);
                    this.stsState = new StsState(this.localAuthId, this.peerAuthId, this.identity, this.random, callback);
                    return;
                }
                Logger2.logError(ProtocolErrorCode.REPEATED_REFERENCE);
            }
        } else if (ordinal != 2 && ordinal != 3) {
            Logger2.logUnknownState();
        }
    }

    // ========== 状态机校验 ==========

    public final void checkTransition(StepRequest request, MathUtils message) {
        StepType type = (StepType) request.type;
        // Non-PAKE/STS steps need KEY_AGREEMENT or OPERATION in the current or previous phase.
        // PAKE/STS steps need INIT or KEY_AGREEMENT. Checking previousPhase lets a message pass
        // for one phase after the phase has moved on.
        if (type != StepType.PAKE && type != StepType.STS) {
            Phase current = this.phase;
            if (current != Phase.KEY_AGREEMENT && current != Phase.OPERATION) {
                Phase previous = this.previousPhase;
                if (previous != Phase.KEY_AGREEMENT && previous != Phase.OPERATION) {
                    Logger2.logError(ProtocolErrorCode.STATE_ERROR);
                    return;
                }
            }
        } else {
            Phase current = this.phase;
            if (current != Phase.INIT && current != Phase.KEY_AGREEMENT) {
                Phase previous = this.previousPhase;
                if (previous != Phase.INIT && previous != Phase.KEY_AGREEMENT) {
                    Logger2.logError(ProtocolErrorCode.STATE_ERROR);
                    return;
                }
            }
        }
        // Reads the operation code a request carries: 1 or 6 for a PAKE request, a member of
        // validCodes for an STS request. Other messages carry none (0). Any other value becomes
        // -1; for example, an STS request with type 7 gives OPERATION_CODE_ERROR.
        int num;
        if (message instanceof PakeRequestMessage) {
            int code = ((PakeRequestMessage) message).params.type;
            num = (code == 1 || code == 6) ? code : -1;
        } else if (message instanceof CodecWrapper) {
            int code = ((CodecWrapper) message).codec.type;
            num = validCodes.contains(code) ? code : -1;
        } else {
            num = 0;
        }
        if (num == -1) {
            Logger2.logError(ProtocolErrorCode.OPERATION_CODE_ERROR);
            return;
        }
        boolean allowed = false;
        // Of the carried codes, only 1 (needs pakeSecret) and 2 (needs peerKnown) are stored in
        // operationCode. A PAKE request with 6 or an STS request with 3 leaves allowed false and
        // gives SERVICE_CONFIRM_ERROR.
        if (num != 0) {
            if (num == 1) {
                allowed = this.pakeSecret != null;
            } else if (num == 2) {
                allowed = this.peerKnown;
            }
            if (allowed) {
                this.operationCode = num;
                return;
            }
            Logger2.logError(ProtocolErrorCode.SERVICE_CONFIRM_ERROR);
            return;
        }
        // Messages that carry no code are checked against the stored operationCode for the step.
        // Ordinal 0 needs 1 or 6, ordinal 1 needs a member of validCodes, and ordinal 2 needs 1.
        // Ordinal 3 leaves allowed false, which gives MESSAGE_INCONSISTENCY.
        int code = this.operationCode;
        int ordinal = type.ordinal();
        if (ordinal == 0) {
            allowed = code == 1 || code == 6;
        } else if (ordinal == 1) {
            allowed = validCodes.contains(code);
        } else if (ordinal == 2) {
            allowed = code == 1;
        } else if (ordinal != 3) {
            Logger2.logUnknownState();
            return;
        }
        if (allowed) {
            return;
        }
        Logger2.logError(ProtocolErrorCode.MESSAGE_INCONSISTENCY);
    }

    /**
     * Zeroes the ephemeral and derived key arrays in place, so any other holder of the same array
     * sees zeros too.
     */
    public final void clearSecrets() {
        this.cleared = true;
        PakeState pake = this.pakeState;
        if (pake != null) {
            wipe(pake.ephemeralKey);
            wipe(pake.encKey);
            wipe(pake.macKey);
            wipe(pake.kcfKey);
        }
        StsState sts = this.stsState;
        if (sts != null) {
            wipe(sts.privateKey);
            wipe(sts.authKey);
            wipe(sts.returnKey);
        }
    }

    /** A key not derived yet (a session that failed early) is null and has nothing to zero. */
    private static void wipe(byte[] key) {
        if (key != null) {
            Arrays.fill(key, (byte) 0);
        }
    }

    // ========== 消息处理 ==========

    public final String processMessage(MathUtils message) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // A PAKE request is accepted while either state slot is INIT. The handler dereferences
        // pakeState directly, so advanceState must have created it.
        if (message instanceof PakeRequestMessage) {
            PakeState pake = this.pakeState;
            PakeParams params = ((PakeRequestMessage) message).params;
            SecureRandom secureRandom = pake.random;
            CryptoContext state = pake.stateMachine;
            if ((StateCode) state.primary != StateCode.INIT && (StateCode) state.secondary != StateCode.INIT) {
                Logger2.logError(ProtocolErrorCode.PROTOCOL_STATE_ERROR);
                return null;
            }
            EcPoint minPoint = (EcPoint) params.minPoint;
            EcPoint maxPoint = (EcPoint) params.maxPoint;
            // The version range passes only when minPoint.sign() is non-negative and
            // maxPoint.sign() is non-positive. Otherwise the state machine moves to ERROR.
            if (minPoint.sign() >= 0 && maxPoint.sign() <= 0) {
                // Salt, challenge and ephemeral exponent are drawn only when the primary slot is
                // INIT. When only the secondary slot is INIT they are reused, so the reply is
                // rebuilt from the same values.
                if ((StateCode) state.primary == StateCode.INIT) {
                    pake.salt = RadixChecker.randomBytes(16, secureRandom);
                    byte[] challenge = new byte[16];
                    secureRandom.nextBytes(challenge);
                    pake.randomBytes = challenge;
                    byte[] ephemeral = new byte[32];
                    secureRandom.nextBytes(ephemeral);
                    pake.ephemeralKey = ephemeral;
                }
                // The base is derived from the secret and salt, then squared modulo the group
                // prime to give the generator, and is zeroed at once. The public value epk is
                // generator raised to the ephemeral exponent.
                byte[] base = KeyDerivation.derive(32, pake.secret, pake.salt, HiChainLabels.SPEKE_BASE_INFO);
                byte[] generator = DhGroup.modPow(base, new byte[]{2});
                Arrays.fill(base, (byte) 0);
                byte[] epk = DhGroup.modPow(generator, pake.ephemeralKey);
                String version = ProtocolConstants.VERSION_JSON;
                String challengeText = MathUtils.encode(true, pake.randomBytes);
                String saltText = MathUtils.encode(true, pake.salt);
                String epkText = MathUtils.encode(true, epk);
                // VERSION_JSON is inserted raw after the payload's opening brace and is followed
                // by a comma. It must therefore be one or more JSON members with no enclosing
                // braces and no trailing comma.
                String result = new StringBuilder("{\"message\":32769,\"payload\":{").append(version)
                        .append(",\"challenge\":\"").append(challengeText).append("\",\"salt\":\"")
                        .append(saltText).append("\",\"epk\":\"").append(epkText).append("\"}}").toString();
                // START_RESPONSE is the state the key-confirmation handler requires next.
                state.setState(StateCode.START_RESPONSE);
                return result;
            }
            state.setState(StateCode.ERROR);
            Logger2.logError(ProtocolErrorCode.VERSION_UNSUPPORT);
            return null;
        }
        if (message instanceof KcfMessage) {
            PakeState pake = this.pakeState;
            InternalSignal2 kcf = ((KcfMessage) message).secondPart;
            byte[] peerEpk = kcf.epk;
            CryptoContext state = pake.stateMachine;
            if ((StateCode) state.primary != StateCode.START_RESPONSE
                    && (StateCode) state.secondary != StateCode.START_RESPONSE) {
                Logger2.logError(ProtocolErrorCode.PROTOCOL_STATE_ERROR);
                return null;
            }
            // The peer challenge is stored before any check, so it is kept even when validation
            // below fails.
            pake.peerChallenge = kcf.challenge;
            // The peer value must be at most 384 bytes and, read as an unsigned number, lie
            // strictly between 1 and p-1. For example, 1 or p-1 fails and falls through to the
            // failure path below.
            if (peerEpk.length <= 384) {
                BigInteger value = new BigInteger(1, peerEpk);
                BigInteger one = BigInteger.ONE;
                // 对端公钥必须落在 (1, p-1) 区间内
                if (value.compareTo(one) > 0 && value.compareTo(DhGroup.PRIME.subtract(one)) < 0) {
                    byte[] shared = DhGroup.modPow(peerEpk, pake.ephemeralKey);
                    // The derived keys are split so that bytes 0–15 form encKey and the rest form
                    // macKey, padded with zeros to 32 bytes. With a 32-byte result, macKey is
                    // bytes 16–31 followed by 16 zero bytes. The keys array is then zeroed.
                    byte[] keys = KeyDerivation.derive(32, shared, pake.salt, HiChainLabels.SPEKE_SESSION_KEY_INFO);
                    Arrays.fill(shared, (byte) 0);
                    pake.encKey = ByteArrays.copyRange(0, 16, keys);
                    pake.macKey = Arrays.copyOf(ByteArrays.copyRange(16, keys.length, keys), 32);
                    Arrays.fill(keys, (byte) 0);
                    // The expected proof is an HMAC over the length-prefixed peer challenge
                    // followed by the length-prefixed own challenge. Our own proof below uses the
                    // reverse order, so the two directions never produce the same value.
                    byte[] expected = HmacUtil.mac(pake.macKey, ByteArrays.concat(
                            RadixChecker.lengthPrefixed(pake.peerChallenge),
                            RadixChecker.lengthPrefixed(pake.randomBytes)));
                    byte[] received = kcf.kcfData;
                    // The length is checked before the comparison. MessageDigest.isEqual compares
                    // in time that does not depend on where the bytes differ.
                    if (received.length == 32 && MessageDigest.isEqual(expected, received)) {
                        // kcfKey is a 16-byte key derived from encKey and the salt. sessionKey
                        // receives a copy of it once the reply is built.
                        pake.kcfKey = KeyDerivation.derive(16, pake.encKey, pake.salt, HiChainLabels.RETURN_KEY_INFO);
                        byte[] ownKcf = HmacUtil.mac(pake.macKey, ByteArrays.concat(
                                RadixChecker.lengthPrefixed(pake.randomBytes),
                                RadixChecker.lengthPrefixed(pake.peerChallenge)));
                        state.setState(StateCode.FINISH);
                        String result = "{\"message\":32770,\"payload\":{\"kcfData\":\""
                                + MathUtils.encode(true, ownKcf) + "\"}}";
                        byte[] kcfKey = this.pakeState.kcfKey;
                        this.sessionKey = Arrays.copyOf(kcfKey, kcfKey.length);
                        return result;
                    }
                    state.setState(StateCode.ERROR);
                    Logger2.logError(ProtocolErrorCode.VERIFY_PROOF_FAILED);
                    return null;
                }
            }
            // Reached for an oversized or out-of-range peer value. encKey and macKey are set to
            // empty arrays rather than left null.
            pake.encKey = new byte[0];
            pake.macKey = new byte[0];
            state.setState(StateCode.ERROR);
            Logger2.logError(ProtocolErrorCode.GENERATE_SESSION_KEY_FAILED);
            return null;
        }
        // The identity-exchange handler is the only PAKE handler that checks pakeState for null,
        // and it does not consult the PAKE state machine.
        if (message instanceof ForwardingSink) {
            CryptoHelper exchange = ((ForwardingSink) message).delegate;
            PakeState pake = this.pakeState;
            if (pake == null) {
                Logger2.logError(ProtocolErrorCode.PAKE_OBJECT_ERROR);
                return null;
            }
            LocalIdentity localIdentity = this.identity;
            SecureRandom secureRandom = this.random;
            byte[] encKey = pake.encKey;
            // The sealed data is opened with encKey and the exchange-request label. A null result
            // means opening failed.
            byte[] plain = RadixChecker.unseal(300, encKey, exchange.data, HiChainLabels.EXCHANGE_REQUEST_INFO);
            if (plain == null) {
                Logger2.logError(ProtocolErrorCode.DECRYPT_FAILED);
                return null;
            }
            // The plaintext must be longer than 64 bytes: the last 64 bytes are the signature and
            // everything before is the body. For example, a 100-byte plaintext gives a 36-byte
            // body and a signature from bytes 36–99.
            if (plain.length <= 64) {
                Logger2.logError(ProtocolErrorCode.SIGN_TOO_SHORT);
                return null;
            }
            // 末尾 64 字节为签名
            byte[] body = ByteArrays.copyRange(0, plain.length - 64, plain);
            byte[] signature = ByteArrays.copyRange(plain.length - 64, plain.length, plain);
            // Only the text up to the first zero byte is decoded. Leading characters at or below
            // space are then skipped.
            int terminator = ByteArrays.indexOf(body, (byte) 0);
            String text = new String(body, 0, terminator < 0 ? body.length : terminator, StandardCharsets.UTF_8);
            int start;
            for (start = 0; start < text.length() && text.charAt(start) <= ' '; start++) {
            }
            // 查找首个完整 JSON 对象的结束位置
            int end;
            // Finds the end of the first balanced JSON object, ignoring brackets inside strings
            // and after escapes. Square brackets and braces share one depth counter. For {"a":"}"}
            // x the quoted brace is skipped and end lands just after the second closing brace, so
            // the trailing x is ignored.
            scan:
            {
                if (start < text.length() && text.charAt(start) == '{') {
                    end = start;
                    boolean inString = false;
                    boolean escaped = false;
                    int depth = 0;
                    for (; end < text.length(); end++) {
                        char ch = text.charAt(end);
                        if (inString) {
                            if (escaped) {
                                escaped = false;
                            } else if (ch == '\\') {
                                escaped = true;
                            } else if (ch == '"') {
                                inString = false;
                            }
                        } else if (ch == '"') {
                            inString = true;
                        } else if (ch == '[' || ch == '{') {
                            depth++;
                        } else if (ch == ']' || ch == '}') {
                            if (--depth == 0) {
                                end++;
                                break scan;
                            }
                        }
                    }
                }
                // Reached only when the text does not start with a brace or never balances, which
                // marks the body as unparseable.
                end = -1;
            }
            FrameSpan peerInfo = null;
            if (end >= 0) {
                try {
                    // Any parse error, including a missing or badly formatted authId or authPk, is
                    // swallowed here. It leaves peerInfo null and is reported as DECRYPT_FAILED.
                    JsonObject json = BluetoothAddressStore.parseObject(text.substring(start, end),
                            "\u4ea4\u6362\u8eab\u4efd\u4fe1\u606f");
                    String authIdText = BluetoothAddressStore.getString(json, "authId");
                    byte[] authId;
                    if (authIdText == null) {
                        authId = null;
                    } else {
                        authId = BluetoothAddressStore.decodeHex(64, authIdText);
                    }
                    if (authId == null) {
                        throw new MessageFormatException(
                                "\u8ba4\u8bc1\u6d88\u606f\u5b57\u6bb5\u7f3a\u5931\u6216\u683c\u5f0f\u4e0d\u5bf9", null);
                    }
                    String authPkText = BluetoothAddressStore.getString(json, "authPk");
                    byte[] authPk;
                    if (authPkText == null) {
                        authPk = null;
                    } else {
                        authPk = BluetoothAddressStore.decodeHex(64, authPkText);
                    }
                    if (authPk == null) {
                        throw new MessageFormatException(
                                "\u8ba4\u8bc1\u6d88\u606f\u5b57\u6bb5\u7f3a\u5931\u6216\u683c\u5f0f\u4e0d\u5bf9", null);
                    }
                    peerInfo = new FrameSpan(authId, authPk);
                } catch (Exception e) {
                }
            }
            if (peerInfo == null) {
                Logger2.logError(ProtocolErrorCode.DECRYPT_FAILED);
                return null;
            }
            byte[] peerId = (byte[]) peerInfo.first;
            byte[] peerPublicKey = (byte[]) peerInfo.second;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The signature covers SHA-256 over both length-prefixed challenges, peer first,
            // followed by the whole body. The whole body includes bytes after a zero terminator,
            // not only the parsed JSON.
            digest.update(ByteArrays.concat(ByteArrays.concat(RadixChecker.lengthPrefixed(pake.peerChallenge),
                    RadixChecker.lengthPrefixed(pake.randomBytes)), body));
            byte[] hash = digest.digest();
            boolean verified;
            // Verification runs only with a 32-byte public key and a 64-byte signature. A runtime
            // exception from the verifier counts as failure.
            if (peerPublicKey.length == 32 && signature.length == 64) {
                try {
                    verified = BluetoothAddressStore.verifySignature(hash.length, signature, peerPublicKey, hash);
                } catch (RuntimeException e) {
                    verified = false;
                }
            } else {
                verified = false;
            }
            if (!verified) {
                Logger2.logError(ProtocolErrorCode.VERIFY_EXCHANGE_FAILED);
                return null;
            }
            byte[] ownId = pake.localAuthId;
            byte[] publicKey = localIdentity.publicKey;
            byte[] publicKeyCopy = Arrays.copyOf(publicKey, publicKey.length);
            // Our own identity record uses the same JSON shape the peer must send. It is hashed
            // with the challenges in the opposite order, signed, and sealed under encKey with the
            // response label.
            byte[] ownInfo = ("{\"authId\":\"" + MathUtils.encode(true, ownId) + "\", \"authPk\":\""
                    + MathUtils.encode(true, publicKeyCopy) + "\"}").getBytes(StandardCharsets.UTF_8);
            MessageDigest digest2 = MessageDigest.getInstance("SHA-256");
            digest2.update(ByteArrays.concat(ByteArrays.concat(RadixChecker.lengthPrefixed(pake.randomBytes),
                    RadixChecker.lengthPrefixed(pake.peerChallenge)), ownInfo));
            byte[] hash2 = digest2.digest();
            String result = "{\"message\":32771,\"payload\":{\"exAuthInfo\":\""
                    + MathUtils.encode(true, RadixChecker.seal(encKey,
                            ByteArrays.concat(ownInfo, localIdentity.sign(hash2)),
                            HiChainLabels.EXCHANGE_RESPONSE_INFO, secureRandom))
                    + "\"}}";
            // The peer's key is stored only after the reply is built. If the record cannot be
            // created or added, the error is reported and the built reply is discarded.
            TrustedPeer record;
            try {
                record = new TrustedPeer(this.serviceKey, peerId, peerPublicKey, 1, 0);
            } catch (IllegalArgumentException e) {
                Logger2.logError(ProtocolErrorCode.SAVE_LTPK_FAILED);
                return null;
            }
            try {
                this.context.add(localIdentity, record);
            } catch (Exception e) {
                Logger2.logError(ProtocolErrorCode.SAVE_LTPK_FAILED);
                return null;
            }
            return result;
        }
        if (message instanceof CodecWrapper) {
            StsState sts = this.stsState;
            StsRequest info = ((CodecWrapper) message).codec;
            byte[] ownId = sts.localAuthId;
            SecureRandom secureRandom = sts.random;
            CryptoContext state = sts.stateMachine;
            String sent = sts.sentMessage;
            // A repeated STS request gets the cached reply before any state check, so a
            // retransmission cannot advance the state twice.
            if (sent != null) {
                return sent;
            }
            if ((StateCode) state.primary != StateCode.INIT && (StateCode) state.secondary != StateCode.INIT) {
                Logger2.logError(ProtocolErrorCode.PROTOCOL_STATE_ERROR);
                return null;
            }
            EcPoint minPoint = (EcPoint) info.minPoint;
            EcPoint maxPoint = (EcPoint) info.maxPoint;
            // The peer's challenge and ephemeral key are stored once the version range passes,
            // before the shared secret is computed.
            if (minPoint.sign() >= 0 && maxPoint.sign() <= 0) {
                sts.peerChallenge = (byte[]) info.challenge;
                sts.peerPublicKey = (byte[]) info.epk;
                // The X25519 key pair and salt are created only when the primary slot is INIT.
                // When only the secondary slot is INIT, the earlier ones are reused.
                if ((StateCode) state.primary == StateCode.INIT) {
                    byte[] privateKey = RadixChecker.randomBytes(32, secureRandom);
                    sts.privateKey = privateKey;
                    if (privateKey.length != 32) {
                        Logger2.logWarning("X25519 \u79c1\u94a5\u5fc5\u987b\u662f 32 \u5b57\u8282");
                        return null;
                    }
                    byte[] publicKey = new byte[32];
                    Curve25519Util.publicFromPrivate(privateKey, publicKey);
                    sts.publicKey = publicKey;
                    byte[] salt = new byte[16];
                    secureRandom.nextBytes(salt);
                    sts.salt = salt;
                }
                byte[] privateKey = sts.privateKey;
                byte[] peerPublicKey = sts.peerPublicKey;
                byte[] shared;
                // A shared secret exists only when both keys are 32 bytes and the X25519
                // computation succeeds. Otherwise the state moves to ERROR with
                // COMPUTE_STS_SHARED_SECRET_FAILED.
                if (privateKey.length == 32 && peerPublicKey.length == 32) {
                    shared = new byte[32];
                    if (!Curve25519Util.sharedSecret(0, privateKey, peerPublicKey, shared)) {
                        shared = null;
                    }
                } else {
                    shared = null;
                }
                if (shared != null) {
                    // authKey is 16 bytes derived from the shared secret and salt. The shared
                    // secret is zeroed right after.
                    sts.authKey = KeyDerivation.derive(16, shared, sts.salt, HiChainLabels.AUTH_INFO);
                    Arrays.fill(shared, (byte) 0);
                    LocalIdentity localIdentity = sts.identity;
                    // We sign own epk, own id, peer epk and peer id. The authData handler expects
                    // the mirror order from the peer: peer epk, peer id, own epk, own id.
                    byte[] signedData = ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(sts.publicKey, ownId),
                            sts.peerPublicKey), sts.peerAuthId);
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(signedData);
                    byte[] hash = digest.digest();
                    byte[] signature = localIdentity.sign(hash);
                    // The signature is sealed under authKey with the peer's challenge as the
                    // fourth argument. The peer's reply is opened with our own nonce, so each
                    // direction is tied to the receiver's challenge.
                    byte[] authData = RadixChecker.seal(sts.authKey, signature, sts.peerChallenge, secureRandom);
                    if ((StateCode) state.primary == StateCode.INIT) {
                        byte[] nonce = new byte[16];
                        secureRandom.nextBytes(nonce);
                        sts.nonce = nonce;
                    }
                    String authDataText = MathUtils.encode(true, authData);
                    String challengeText = MathUtils.encode(true, sts.nonce);
                    String epkText = MathUtils.encode(true, sts.publicKey);
                    String saltText = MathUtils.encode(true, sts.salt);
                    String version = ProtocolConstants.VERSION_JSON;
                    String peerIdText = MathUtils.encode(true, ownId);
                    // The reply's peerAuthId field carries this side's own id. Version members are
                    // inserted raw, as in the PAKE reply.
                    StringBuilder builder = new StringBuilder()
                            .append("{\"authForm\":0,\"message\":32785,\"payload\":{\"authData\":\"")
                            .append(authDataText).append("\",\"challenge\":\"").append(challengeText)
                            .append("\",\"epk\":\"");
                    builder.append(epkText).append("\",\"salt\":\"").append(saltText).append("\",");
                    String result = builder.append(version).append(",\"peerAuthId\":\"").append(peerIdText)
                            .append("\",\"peerUserType\":\"0\"}}").toString();
                    // START_RESPONSE is what the authData handler requires. Caching the reply
                    // makes later identical requests return it unchanged.
                    state.setState(StateCode.START_RESPONSE);
                    sts.sentMessage = result;
                    return result;
                }
                state.setState(StateCode.ERROR);
                Logger2.logError(ProtocolErrorCode.COMPUTE_STS_SHARED_SECRET_FAILED);
                return null;
            }
            state.setState(StateCode.ERROR);
            Logger2.logError(ProtocolErrorCode.VERSION_UNSUPPORT);
            return null;
        }
        if (!(message instanceof AuthDataMessage)) {
            if (message instanceof UnexpectedMessage) {
                // Receiving one of our own reply codes is an error. 32769 and 32770 give
                // PROTOCOL_STATE_ERROR, 32771 throws ExchangeResponseException, and 32785 or 32786
                // gives INNER_ERROR.
                switch (((UnexpectedMessage) message).code) {
                    case 32769:
                    case 32770:
                        Logger2.logError(ProtocolErrorCode.PROTOCOL_STATE_ERROR);
                        return null;
                    case 32771:
                        throw new ExchangeResponseException();
                    default:
                        Logger2.logError(ProtocolErrorCode.INNER_ERROR);
                        return null;
                }
            }
            Logger2.logUnknownState();
            return null;
        }
        StsState sts = this.stsState;
        CryptoHelper authData = ((AuthDataMessage) message).authData;
        CryptoContext state = sts.stateMachine;
        String result = sts.returnBytes;
        // When a return reply was already built, verification is skipped and only the session key
        // is copied again.
        if (result == null) {
            if ((StateCode) state.primary != StateCode.START_RESPONSE
                    && (StateCode) state.secondary != StateCode.START_RESPONSE) {
                Logger2.logError(ProtocolErrorCode.PROTOCOL_STATE_ERROR);
                return null;
            }
            // The peer's sealed signature is opened with our nonce. A result longer than 64 bytes
            // is refused here, and a shorter one fails the length check before verification.
            byte[] peerSignature = RadixChecker.unseal(256, sts.authKey, authData.data, sts.nonce);
            if (peerSignature == null) {
                state.setState(StateCode.ERROR);
                Logger2.logError(ProtocolErrorCode.DECRYPT_FAILED);
                return null;
            }
            if (peerSignature.length > 64) {
                state.setState(StateCode.ERROR);
                Logger2.logError(ProtocolErrorCode.MEMCPY_ERROR);
                return null;
            }
            byte[] signedData = ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(sts.peerPublicKey,
                    sts.peerAuthId), sts.publicKey), sts.localAuthId);
            // The peer's long-term public key comes from the callback set up in advanceState. A
            // null key fails the proof.
            byte[] peerKey = (byte[]) sts.callback.invoke();
            if (peerKey == null) {
                state.setState(StateCode.ERROR);
                Logger2.logError(ProtocolErrorCode.VERIFY_PROOF_FAILED);
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(signedData);
            byte[] hash = digest.digest();
            boolean verified;
            if (peerKey.length == 32 && peerSignature.length == 64) {
                try {
                    verified = BluetoothAddressStore.verifySignature(hash.length, peerSignature, peerKey, hash);
                } catch (RuntimeException e) {
                    verified = false;
                }
            } else {
                verified = false;
            }
            if (!verified) {
                state.setState(StateCode.ERROR);
                Logger2.logError(ProtocolErrorCode.VERIFY_PROOF_FAILED);
                return null;
            }
            // authReturn seals a single zero byte bound to the peer's challenge. returnKey is 16
            // bytes derived from authKey and the salt.
            byte[] authReturn = RadixChecker.seal(sts.authKey, new byte[]{0}, sts.peerChallenge, sts.random);
            sts.returnKey = KeyDerivation.derive(16, sts.authKey, sts.salt, HiChainLabels.RETURN_KEY_INFO);
            result = "{\"authForm\":0,\"message\":32786,\"payload\":{\"authReturn\":\""
                    + MathUtils.encode(true, authReturn) + "\"}}";
            state.setState(StateCode.FINISH);
            sts.returnBytes = result;
        }
        // sessionKey gets a fresh copy of returnKey both on first completion and on every cached
        // repeat.
        byte[] returnKey = this.stsState.returnKey;
        this.sessionKey = Arrays.copyOf(returnKey, returnKey.length);
        return result;
    }
}
