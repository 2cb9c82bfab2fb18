/*
 * Runs the receiver side of a phone-to-car authentication over a packet transport, and can also
 * assemble an X.509 TBSCertificate structure from the same untyped fields. Each incoming frame
 * goes to handleAuthFrame. An AuthRequest checks the sender either by an HMAC over its offered key
 * or by a stored sender record, then signs an ECDH ephemeral key, derives a 16-byte session key
 * and keeps it in pendingAuth. A later AuthConfirm or attribute request is accepted only while
 * that pending state exists. The fields are plain Objects whose meaning depends on the
 * constructor: the six-argument constructor fills them for handleAuthFrame, and the other
 * constructors fill them with other kinds of values, which buildTbsCertificate reads as
 * certificate parts.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.util.AtomicFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertSelector;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.PKIXParameters;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The receiver side of one CarLink auth connection: AuthRequest (PIN or trusted phone),
 * attribute request and AuthConfirm frames, answered through the transport.
 */
public final class CarLinkSession {
    /**
     * In the auth flow, the display profile whose width and height go into the AuthResponse;
     * buildTbsCertificate reads it as the first time of the validity pair.
     */
    public Object extensions;
    /**
     * In the auth flow, the listener told of each verified AuthConfirm; buildTbsCertificate reads
     * it as the second time of the validity pair.
     */
    public Object extensionMap;
    /**
     * In the auth flow, the SecureRandom that supplies 32-byte receiver nonces;
     * buildTbsCertificate reads it as the subject name, which may be null only when
     * revocationEnabled is set.
     */
    public Object trustAnchors;
    /**
     * In the auth flow, the P-256 curve parameters used to turn 64-byte raw keys back into
     * PublicKey objects; buildTbsCertificate reads it as the subject public key info.
     */
    public Object trustAnchorMap;
    /**
     * In the auth flow, the sink that every outgoing packet is passed to; buildTbsCertificate adds
     * it as the first element.
     */
    public Object transport;
    /**
     * In the auth flow, the CryptoContext whose secondary file keeps the known-sender record and
     * whose primary file's directory holds the fallback receiver key file.
     */
    public Object keyStore;
    /**
     * In the auth flow, the name mixed into both HMAC key derivations, so a sender using a
     * different string fails the authPkHmac check.
     */
    public Object peerName;
    /**
     * In the auth flow, the string that the opened AuthConfirm address must match once ":0" is
     * appended; it is also the address reported in the AuthConfirmEvent.
     */
    public Object sessionDate;
    /**
     * In the auth flow, set when a request is refused because PIN pairing is required, and cleared
     * at the start of each AuthRequest.
     */
    public boolean revocationEnabled;
    /**
     * In the auth flow, the session state left by the last AuthResponse. While it is non-null,
     * AuthConfirm and attribute requests are accepted; it is cleared once an AuthConfirm verifies
     * or a new AuthRequest arrives.
     */
    public Object pendingAuth;

    /**
     * Turns a curve coordinate into exactly 32 big-endian bytes. BigInteger.toByteArray is signed,
     * so a 256-bit value whose top bit is set comes out as 33 bytes with a leading zero, and that
     * zero is dropped. A shorter value is copied into a zeroed 32-byte array with 32 minus its
     * length as the offset, and anything still longer than 32 bytes logs and returns null.
     */
    public static byte[] toFixed32Bytes(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length == 33 && bytes[0] == 0) {
            bytes = ByteArrayUtil.copyRange(1, 33, bytes);
        }
        if (bytes.length <= 32) {
            byte[] result = new byte[32];
            ByteArrayUtil.copyInto(32 - bytes.length, 0, 0, 12, bytes, result);
            return result;
        }
        Logger2.error("P-256 coordinate too large");
        return null;
    }

    /**
     * Encodes an EC public key as 64 raw bytes, X then Y, each fixed at 32 bytes. This is the
     * layout decodePublicKey reads and the form in which the receiver's keys are put into the
     * AuthResponse.
     */
    public static byte[] encodeRawPublicKey(PublicKey publicKey) {
        ECPoint point = ((ECPublicKey) publicKey).getW();
        byte[] x = toFixed32Bytes(point.getAffineX());
        byte[] y = toFixed32Bytes(point.getAffineY());
        return ByteArrayUtil.concat(x, y);
    }

    /**
     * Returns the 32-byte HMAC-SHA256 of data under key, using a new Mac for each call so that no
     * state carries over between calls.
     */
    public static byte[] hmacSha256(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA256");
        mac.init(keySpec);
        return mac.doFinal(data);
    }

    /**
     * Rebuilds a P-256 public key from the 64-byte X||Y layout, reading each half as an unsigned
     * big-endian number. Any other length logs and returns null instead of throwing.
     */
    public static PublicKey decodePublicKey(byte[] raw, ECParameterSpec params) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (raw.length != 64) {
            Logger2.debug(ArrayHashUtils.format(raw.length, "raw P-256 public key length "));
            return null;
        }
        BigInteger x = new BigInteger(1, ByteArrayUtil.copyRange(0, 32, raw));
        BigInteger y = new BigInteger(1, ByteArrayUtil.copyRange(32, 64, raw));
        KeyFactory factory = KeyFactory.getInstance("EC");
        PublicKey publicKey = factory.generatePublic(new ECPublicKeySpec(new ECPoint(x, y), params));
        return publicKey;
    }

    /**
     * Handles one inbound frame and returns a text status, or null when the frame is dropped. Only
     * frames with category 3 and source 1 are handled: method 1 is AuthRequest, 3 is AuthConfirm
     * and 4 is the attribute request, and any other method throws IllegalStateException. Refusals
     * reported to the peer send an error AuthResponse and return a status; checks that only log
     * return null and send nothing.
     */
    public final String handleAuthFrame(byte[] frame)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException,
            CertificateException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, GeneralSecurityException {
        CryptoContext context = (CryptoContext) this.keyStore;
        DispatchFunction dispatch = (DispatchFunction) this.transport;
        PacketMessage message = BluetoothAddressStore.parsePacket(frame);
        byte[] payload = message.body;
        int type = message.type;
        if (message.category == 3 && message.source == 1) {
            int frameType = message.method;
            if (frameType != 1) {
                if (frameType != 3) {
                    if (frameType != 4) {
                        throw new IllegalStateException(("unexpected AUTH method " + frameType).toString());
                    }
                    // Attribute requests are answered only for type 1 and only after an
                    // AuthResponse was sent, because pendingAuth is set only at that point.
                    if (type != 1) {
                        Logger2.error("unexpected CarLink attribute request");
                        return null;
                    }
                    if ((PendingAuth) this.pendingAuth == null) {
                        Logger2.error("unexpected CarLink attribute request");
                        return null;
                    }
                    // The reply carries one attribute, code 1, holding the empty JSON object in
                    // UTF-8, and echoes the request's sequence number.
                    byte[] attrs = "{}".getBytes(StandardCharsets.UTF_8);
                    byte[] response = MathUtils.encodeAttribute(1, attrs);
                    byte[] packet = BluetoothAddressStore.buildPacket(3, 5, 2, message.seq, response, 1);
                    dispatch.apply(packet);
                    return "CarLink attributes sent";
                }
                String localAddress = (String) this.sessionDate;
                PendingAuth pending = (PendingAuth) this.pendingAuth;
                // An AuthConfirm is valid only after this session has sent an AuthResponse, since
                // the session key used to open the address comes from that step.
                if (pending == null) {
                    Logger2.error("missing CarLink AuthRequest");
                    return null;
                }
                byte[] sessionKey = pending.sessionKey;
                ArrayList<Attribute> attributes = MathUtils.parseTlvs(payload);
                Attribute addressAttr = null;
                // the last matching attribute wins
                for (ListIterator<Attribute> iterator = attributes.listIterator(attributes.size()); iterator.hasPrevious(); ) {
                    Attribute candidate = iterator.previous();
                    if (candidate.kind == 1 && candidate.code == 2) {
                        addressAttr = candidate;
                        break;
                    }
                }
                // A missing attribute, or one whose value is not bytes, is still opened as an empty
                // array, so the check below fails rather than throwing.
                byte[] addressBytes = null;
                if (addressAttr != null && (addressAttr.value instanceof byte[])) {
                    addressBytes = (byte[]) addressAttr.value;
                }
                if (addressBytes == null) {
                    addressBytes = new byte[0];
                }
                // The attribute is the phone's address sealed with the session key. Opened, it
                // must equal the sessionDate string (the phone address given to the six-argument
                // constructor) followed by ":0"; a value that does not open fails the check.
                String computedHex;
                try {
                    computedHex = new String(BluetoothSupport.decryptPayload(sessionKey, addressBytes), StandardCharsets.UTF_8);
                } catch (GeneralSecurityException e) {
                    computedHex = null;
                }
                String expected = localAddress.concat(":0");
                if (!expected.equals(computedHex)) {
                    Logger2.error("invalid CarLink AuthConfirm address");
                    return null;
                }
                // peerKey is non-null only when the AuthRequest carried an authPk, so only that
                // path records the sender. A request from an already known sender leaves the
                // stored record as it was.
                byte[] peerKey = pending.peerKey;
                if (peerKey != null) {
                    byte[] peerId = pending.peerId;
                    context.getClass();
                    // Only a 64-byte key is written, because the AuthRequest path splits the
                    // record at byte 64 when it reads it back.
                    if (peerKey.length != 64) {
                        Logger2.error("Failed requirement.");
                        return null;
                    }
                    // stored record: 64-byte raw public key followed by the sender id
                    AtomicFile file = (AtomicFile) context.secondary;
                    byte[] record = ByteArrayUtil.concat(peerKey, peerId);
                    // AtomicFile replaces the record only on finishWrite. On an IOException,
                    // failWrite discards the partial write, the old record stays, and the
                    // exception is rethrown.
                    FileOutputStream stream = file.startWrite();
                    try {
                        stream.write(record);
                        file.finishWrite(stream);
                    } catch (IOException e) {
                        file.failWrite(stream);
                        throw e;
                    }
                }
                // pendingAuth is cleared before the listener is told, so a repeated AuthConfirm or
                // attribute request for this session is refused.
                this.pendingAuth = null;
                ((AuthListener) this.extensionMap).dispatch(new AuthConfirmEvent(localAddress, pending.displayResolution, sessionKey));
                return "CarLink AuthConfirm verified";
            }
            ECParameterSpec localParams = (ECParameterSpec) this.trustAnchorMap;
            String peerName = (String) this.peerName;
            int seq = message.seq;
            // Only a REQ (type 1) AuthRequest is handled; other types are dropped without a reply.
            if (type != 1) {
                Logger2.debug(StringFormat.format(type, "AuthRequest type ", " != REQ"));
                return null;
            }
            // State from an earlier request is discarded before validation, so a request that
            // fails leaves no pending session and a later AuthConfirm is refused.
            this.pendingAuth = null;
            this.revocationEnabled = false;
            ArrayList<Attribute> attributes = MathUtils.parseTlvs(payload);
            // Attribute codes: 1 is the version (0 when absent), 2 authPk, 3 its HMAC, 4 the
            // sender's agreement key, 5 its signature, 6 the sender nonce, 7 the sender id, and 10
            // a bit mask of offered modes that defaults to 1 when absent.
            Long versionRecord = ArDeviceHelper.findLongValue(1, attributes);
            long versionValue = versionRecord != null ? versionRecord.longValue() : 0L;
            byte[] authPk = ArDeviceHelper.findBytesValue(2, attributes);
            byte[] authPkHmac = ArDeviceHelper.findBytesValue(3, attributes);
            byte[] peerPublicKey = ArDeviceHelper.findBytesValue(4, attributes);
            byte[] peerSignature = ArDeviceHelper.findBytesValue(5, attributes);
            byte[] nonce = ArDeviceHelper.findBytesValue(6, attributes);
            byte[] peerId = ArDeviceHelper.findBytesValue(7, attributes);
            Long modesRecord = ArDeviceHelper.findLongValue(10, attributes);
            int version = (int) versionValue;
            int offeredModes = modesRecord != null ? (int) modesRecord.longValue() : 1;
            int selectedResolution = 0;
            // Bit 0x04 wins over bit 0x01. For example, offered modes 5 selects 4, modes 1 selects
            // 1, and modes 2 selects neither and is refused with error 3.
            if ((offeredModes & 0x04) != 0) {
                selectedResolution = 4;
            } else if ((offeredModes & 0x01) != 0) {
                selectedResolution = 1;
            }
            Integer integerResolution = selectedResolution != 0 ? Integer.valueOf(selectedResolution) : null;
            if (integerResolution == null) {
                sendAuthError(seq, 3);
                return "CarLink sender does not support full-screen casting";
            }
            int resolutionCode = integerResolution;
            // validInputs holds when authPk and its HMAC are both empty or both present, so for
            // example an authPk sent with an empty HMAC is refused below.
            boolean hasAuthPk = authPk.length == 0;
            boolean hasAuthPkHmac = authPkHmac.length == 0;
            boolean validInputs = !(hasAuthPk ^ hasAuthPkHmac);
            // without an authPk the sender must already be known from an earlier pairing
            boolean trustedSender = authPk.length == 0;
            // Required sizes are a 64-byte agreement key, a 32-byte nonce and a sender id of 1 to
            // 128 bytes. A zero-length or 129-byte id is refused with error 3.
            if (peerPublicKey.length != 64 || nonce.length != 32 || 1 > peerId.length || peerId.length >= 129 || !validInputs) {
                sendAuthError(seq, 3);
                return "Invalid CarLink AuthRequest";
            }
            if (!trustedSender) {
                // The HMAC key is SHA-256 of the sender nonce followed by peerName in UTF-8, so a
                // matching authPkHmac needs the same peerName string. MessageDigest.isEqual
                // compares in constant time, and a mismatch drops the request with no reply.
                byte[] nameBytes = peerName.getBytes(StandardCharsets.UTF_8);
                byte[] combined = ByteArrayUtil.concat(nonce, nameBytes);
                byte[] confirmKey = MessageDigest.getInstance("SHA-256").digest(combined);
                byte[] mac = hmacSha256(confirmKey, authPk);
                if (!MessageDigest.isEqual(mac, authPkHmac)) {
                    Logger2.error("client authPkHmac mismatch");
                    return null;
                }
            }
            byte[] verifiedPk;
            if (!trustedSender) {
                verifiedPk = authPk;
            } else {
                // The known-sender record is the sender's 64-byte key followed by its id. For
                // example, a 16-byte id needs an 80-byte record whose last 16 bytes equal that id,
                // and the key is then the record's first 64 bytes.
                context.getClass();
                AtomicFile file = (AtomicFile) context.secondary;
                byte[] stored = null;
                try {
                    stored = file.readFully();
                } catch (FileNotFoundException e) {
                    // no sender stored yet
                }
                if (stored != null && stored.length == peerId.length + 64 &&
                        Arrays.equals(ByteArrayUtil.copyRange(64, stored.length, stored), peerId)) {
                    verifiedPk = Arrays.copyOf(stored, 64);
                } else {
                    verifiedPk = null;
                }
            }
            // With no usable sender key, the flag is raised and the request is refused with error
            // 1, reported as requiring PIN pairing.
            if (verifiedPk == null) {
                this.revocationEnabled = true;
                sendAuthError(seq, 1);
                return "CarLink requires PIN pairing";
            }
            // The sender must have signed its agreement key followed by its nonce, with
            // SHA256withECDSA under verifiedPk. A bad signature drops the request silently.
            PublicKey peerPubKey = decodePublicKey(verifiedPk, localParams);
            byte[] signedData = ByteArrayUtil.concat(peerPublicKey, nonce);
            Signature sig = Signature.getInstance("SHA256withECDSA");
            sig.initVerify(peerPubKey);
            sig.update(signedData);
            if (!sig.verify(peerSignature)) {
                Logger2.error("client agreement signature mismatch");
                return null;
            }
            context.getClass();
            KeyPair receiverKeyPair;
            try {
                // The receiver's own key pair is kept under one alias in the AndroidKeyStore, and
                // load(null) must be called before the store can be read. When no pair is stored,
                // only a request with authPk creates one; a known-sender request gets null and is
                // sent to PIN pairing.
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Key entry = keyStore.getKey("carlink-receiver-auth", null);
                PrivateKey receiverPrivKey = (entry instanceof PrivateKey) ? (PrivateKey) entry : null;
                Certificate receiverCert = keyStore.getCertificate("carlink-receiver-auth");
                if (receiverPrivKey != null && receiverCert != null) {
                    PublicKey pubKey = receiverCert.getPublicKey();
                    receiverKeyPair = new KeyPair(pubKey, receiverPrivKey);
                } else if (trustedSender) {
                    receiverKeyPair = null;
                } else {
                    KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
                    KeyGenParameterSpec.Builder keySpecBuilder = SystemServices.newKeyGenSpecBuilder();
                    KeyGenParameterSpec keySpec = keySpecBuilder
                            .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                            .setDigests("SHA-256").build();
                    keyGen.initialize(keySpec);
                    receiverKeyPair = keyGen.generateKeyPair();
                }
            } catch (KeyStoreException | NoSuchProviderException e) {
                // Without an AndroidKeyStore provider the key pair is kept in an app-private file
                // beside the receiver identity instead, under the same rules.
                receiverKeyPair = fileReceiverKey(context, !trustedSender);
            }
            if (receiverKeyPair == null) {
                this.revocationEnabled = true;
                sendAuthError(seq, 1);
                return "CarLink requires PIN pairing";
            }
            // On the authPk path this holds the sender's authPk, which the response HMAC binds to
            // the receiver's key. For a known sender it stays null, and the response then carries
            // an empty HMAC.
            byte[] receiverPubRaw = null;
            if (!trustedSender) receiverPubRaw = authPk;
            KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC");
            ecGen.initialize(new ECGenParameterSpec("secp256r1"));
            // A fresh ephemeral P-256 pair is made for each request and gives the ECDH input for
            // this session only.
            KeyPair ephemeralKp = ecGen.generateKeyPair();
            ephemeralKp.getClass();
            // The 32-byte receiver nonce is mixed into the response HMAC key, the signature and
            // the key-derivation salt.
            SecureRandom rng = (SecureRandom) this.trustAnchors;
            byte[] receiverNonce = new byte[32];
            rng.nextBytes(receiverNonce);
            PublicKey receiverPub = receiverKeyPair.getPublic();
            receiverPub.getClass();
            byte[] receiverAuthPk = encodeRawPublicKey(receiverPub);
            PublicKey ephemeralPub = ephemeralKp.getPublic();
            ephemeralPub.getClass();
            byte[] ephemeralPubRaw = encodeRawPublicKey(ephemeralPub);
            byte[] hmacBytes;
            if (receiverPubRaw != null) {
                byte[] nameBytes = peerName.getBytes(StandardCharsets.UTF_8);
                // The response HMAC key is SHA-256 of receiver nonce, sender nonce and peerName,
                // in that order. Its data is the receiver's raw auth key followed by the sender's
                // authPk.
                byte[] preDigest = ByteArrayUtil.concat(ByteArrayUtil.concat(receiverNonce, nonce), nameBytes);
                byte[] hmacKey = MessageDigest.getInstance("SHA-256").digest(preDigest);
                hmacBytes = hmacSha256(hmacKey, ByteArrayUtil.concat(receiverAuthPk, receiverPubRaw));
            } else {
                hmacBytes = new byte[0];
            }
            PrivateKey receiverPrivKeyFinal = receiverKeyPair.getPrivate();
            receiverPrivKeyFinal.getClass();
            // The receiver signs its ephemeral key, the sender agreement key, the receiver nonce
            // and the sender nonce, which is 64+64+32+32 = 192 bytes, with its auth private key.
            byte[] signedPayload = ByteArrayUtil.concat(ephemeralPubRaw, peerPublicKey);
            byte[] step6 = ByteArrayUtil.concat(signedPayload, receiverNonce);
            byte[] toSign = ByteArrayUtil.concat(step6, nonce);
            Signature agSig = Signature.getInstance("SHA256withECDSA");
            agSig.initSign(receiverPrivKeyFinal);
            agSig.update(toSign);
            byte[] agSignature = agSig.sign();
            agSignature.getClass();
            // ECDH pairs the receiver's ephemeral private key with the sender's agreement key from
            // attribute 4, giving the shared secret that the key derivation starts from.
            PublicKey peerEarlyKey = decodePublicKey(peerPublicKey, localParams);
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(ephemeralKp.getPrivate());
            ka.doPhase(peerEarlyKey, true);
            byte[] sharedSecret = ka.generateSecret();
            sharedSecret.getClass();
            byte[] sharedInfo = "session_key".getBytes(StandardCharsets.UTF_8);
            sharedInfo.getClass();
            // The salt is SHA-256 of the sender nonce then the receiver nonce; swapping the order
            // would change the salt and so the session key.
            byte[] saltBytes = ByteArrayUtil.concat(nonce, receiverNonce);
            byte[] saltDigest = MessageDigest.getInstance("SHA-256").digest(saltBytes);
            saltDigest.getClass();
            // HKDF-SHA256: extract with the nonce digest as salt, then expand to 16 bytes
            byte[] prk = hmacSha256(saltDigest, sharedSecret);
            // In the expand loop, each block is HMAC(prk, previous block || info || counter).
            // HMAC-SHA256 gives 32 bytes, so one pass with counter 1 already exceeds 16 bytes, and
            // the result is cut to its first 16.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int counter = 1;
            byte[] t = new byte[0];
            while (baos.size() < 16) {
                byte[] input = ByteArrayUtil.concat(t, sharedInfo);
                input = Arrays.copyOf(input, input.length + 1);
                input[input.length - 1] = (byte) counter;
                t = hmacSha256(prk, input);
                baos.write(t);
                counter++;
            }
            byte[] sessionKey = baos.toByteArray();
            sessionKey.getClass();
            sessionKey = Arrays.copyOf(sessionKey, 16);
            // The display string is width and height followed by fixed fields, so a 1920 by 1080
            // profile gives 1920_1080_240_0_0.
            String finalWidth = ((HevcDecoderSelector) extensions).width + "_" + ((HevcDecoderSelector) extensions).height + "_240_0_0";
            // A known sender gets an empty receiver auth key in the response. The error code here
            // is 0, unlike the codes sendAuthError sends.
            AuthResponseBuilder authBuilder = new AuthResponseBuilder(trustedSender ? new byte[0] : receiverAuthPk, hmacBytes,
                    ephemeralPubRaw, agSignature, receiverNonce, 0, Integer.valueOf(resolutionCode), 1, finalWidth);
            byte[] authResponseBytes = authBuilder.build();
            // The response goes out before pendingAuth is set. The pending state keeps the session
            // key, the sender id and, on the authPk path only, authPk for the AuthConfirm branch
            // to store.
            dispatch.apply(BluetoothAddressStore.buildPacket(3, 2, 2, message.seq, authResponseBytes, 1));
            byte[] confirmPeerKey = trustedSender ? null : authPk;
            this.pendingAuth = new PendingAuth(resolutionCode, sessionKey, peerId, confirmPeerKey);
            return StringFormat.builder(version, "CarLink AuthResponse sent (",
                    trustedSender ? "trusted sender" : "PIN",
                    ", version ", ", offered modes=").append(offeredModes).append(", selected=")
                    .append(resolutionCode).append(")").toString();
        }
        // Frames with any other category or source are logged and dropped.
        Logger2.error("invalid AUTH frame");
        return null;
    }

    /**
     * Takes its values from a parameter holder, copying its lists and maps into new collections so
     * that later changes to the holder's collections are not seen here.
     */
    public CarLinkSession(PkixCertPathParams paramsSpec) {
        extensions = new ArrayList();
        extensionMap = new HashMap();
        trustAnchors = new ArrayList();
        trustAnchorMap = new HashMap();
        transport = paramsSpec.pkixParameters;
        peerName = paramsSpec.date;
        sessionDate = paramsSpec.validDate;
        keyStore = paramsSpec.trustAnchor;
        extensions = new ArrayList(paramsSpec.certificates);
        extensionMap = new HashMap(paramsSpec.certStoresByName);
        trustAnchors = new ArrayList(paramsSpec.certPaths);
        trustAnchorMap = new HashMap(paramsSpec.namedMap);
        revocationEnabled = paramsSpec.revocationEnabled;
        pendingAuth = paramsSpec.anchors;
    }

    /**
     * The receiver auth key pair from the no-backup file "carlink-receiver-auth" (X.509 public
     * key, then PKCS#8 private key, each after its int length). Missing, it is made only when
     * create is set; otherwise null is returned.
     */
    public static KeyPair fileReceiverKey(CryptoContext context, boolean create)
            throws IOException, GeneralSecurityException {
        // The fallback key file sits in the same directory as the context's primary file.
        File dir = ((AtomicFile) context.primary).getBaseFile().getParentFile();
        AtomicFile file = new AtomicFile(new File(dir, "carlink-receiver-auth"));
        // Locking on CryptoContext.class keeps two sessions in this process from both finding the
        // file missing and each writing a different key pair.
        synchronized (CryptoContext.class) {
            try {
                // A truncated or malformed file ends in EOFException or a key-spec exception,
                // which propagates instead of leading to a new key.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(file.readFully()));
                byte[] pub = new byte[in.readInt()];
                in.readFully(pub);
                byte[] priv = new byte[in.readInt()];
                in.readFully(priv);
                KeyFactory factory = KeyFactory.getInstance("EC");
                return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(pub)),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(priv)));
            } catch (FileNotFoundException e) {
                if (!create) return null;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            byte[] pub = pair.getPublic().getEncoded();
            byte[] priv = pair.getPrivate().getEncoded();
            out.writeInt(pub.length);
            out.write(pub);
            out.writeInt(priv.length);
            out.write(priv);
            // The file is written through AtomicFile so a failed write leaves no half-written key
            // file, and the failure is rethrown.
            FileOutputStream stream = file.startWrite();
            try {
                stream.write(bytes.toByteArray());
                file.finishWrite(stream);
            } catch (IOException e) {
                file.failWrite(stream);
                throw e;
            }
            return pair;
        }
    }

    /**
     * Assembles the TBSCertificate DER sequence from the fields, or logs and returns null when a
     * required field is missing. The subject may be absent only if revocationEnabled is set, and
     * an empty sequence is then written in its place; the optional extensions block is wrapped as
     * explicit context tag 3.
     */
    public final TbsCertificateHolder buildTbsCertificate() {
        if ((DerInteger) peerName != null && (AlgorithmId) sessionDate != null && (DistinguishedName) keyStore != null
                && (CertTime) extensions != null && (CertTime) extensionMap != null
                && ((DistinguishedName) trustAnchors != null || revocationEnabled) && (PublicKeyInfo) trustAnchorMap != null) {
            // Elements go in TBSCertificate order: the tagged element in transport, the integer in
            // peerName, the algorithm id, the issuer name in keyStore, the validity pair, the
            // subject, the public key info, then the extensions.
            Asn1Tagged taggedObject = new Asn1Tagged(10);
            taggedObject.add((TaggedObject) transport);
            taggedObject.add((DerInteger) peerName);
            AlgorithmId signatureAlgorithm = (AlgorithmId) sessionDate;
            if (signatureAlgorithm != null) {
                taggedObject.add(signatureAlgorithm);
            }
            taggedObject.add((DistinguishedName) keyStore);
            Asn1Tagged taggedObject2 = new Asn1Tagged(2);
            taggedObject2.add((CertTime) extensions);
            taggedObject2.add((CertTime) extensionMap);
            DerSequence derSequence = new DerSequence(taggedObject2);
            derSequence.cachedLength = -1;
            taggedObject.add(derSequence);
            Asn1Object subject = (DistinguishedName) trustAnchors;
            taggedObject.add(subject == null ? new DerSequence() : subject);
            taggedObject.add((PublicKeyInfo) trustAnchorMap);
            CertExtensions certExtensions = (CertExtensions) pendingAuth;
            if (certExtensions != null) {
                taggedObject.add(new TaggedObject(true, 3, certExtensions));
            }
            DerSequence derSequence2 = new DerSequence(taggedObject);
            derSequence2.cachedLength = -1;
            return TbsCertificateHolder.of(derSequence2);
        }
        Logger2.warn("not all mandatory fields set in V3 TBScertificate generator");
        return null;
    }


    /**
     * Sends an AuthResponse that carries only an error code: its key, HMAC, signature and nonce
     * fields are empty and it has no resolution or display fields. It uses the same packet header
     * values as a normal AuthResponse and echoes the request's sequence number. handleAuthFrame
     * sends code 3 for a malformed or unsupported request and code 1 when PIN pairing is required.
     */
    public final void sendAuthError(int sequence, int errorCode)
            throws IOException {
        AuthResponseBuilder builder = new AuthResponseBuilder(
                new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
                errorCode, null, null, null);
        byte[] authResponseBytes = builder.build();
        int family = 3;
        int category = 2;
        int direction = 2;
        int priority = 1;
        byte[] packetData = BluetoothAddressStore.buildPacket(family, category, direction, sequence, authResponseBytes, priority);
        ((DispatchFunction) transport).apply(packetData);
    }

    /**
     * Takes its values from PKIXParameters: the parameters are cloned, any target certificate
     * selector is cloned and wrapped, and the trust anchors are kept. peerName keeps the given
     * date even when it is null, while sessionDate falls back to the current time in that case.
     */
    public CarLinkSession(PKIXParameters other) {
        this.extensions = new ArrayList();
        this.extensionMap = new HashMap();
        this.trustAnchors = new ArrayList();
        this.trustAnchorMap = new HashMap();
        this.transport = (PKIXParameters) other.clone();
        CertSelector certSelector = other.getTargetCertConstraints();
        if (certSelector != null) {
            CertSelector certSelector2 = (CertSelector) certSelector.clone();
            this.keyStore = new SelectorWrapper(certSelector2);
        }
        Date date = other.getDate();
        this.peerName = date;
        Date date2 = date;
        if (date == null) {
            date2 = new Date();
        }
        this.sessionDate = date2;
        this.revocationEnabled = other.isRevocationEnabled();
        this.pendingAuth = other.getTrustAnchors();
    }

    /**
     * Sets up a session for handleAuthFrame. peerName, receiverStore and displayProfile fail at
     * once with NullPointerException through getClass; the other three arguments are not checked.
     */
    public CarLinkSession(DispatchFunction transport, String peerName, CryptoContext receiverStore,
                          HevcDecoderSelector displayProfile, String pin, AuthListener authListener) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        peerName.getClass();
        receiverStore.getClass();
        displayProfile.getClass();
        this.transport = transport;
        this.peerName = peerName;
        this.keyStore = receiverStore;
        this.extensions = displayProfile;
        this.sessionDate = pin;
        this.extensionMap = authListener;
        this.trustAnchors = new SecureRandom();
        // A P-256 key pair is generated here only to take its curve parameters, which
        // decodePublicKey needs to rebuild keys from raw bytes.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec("secp256r1");
        kpg.initialize(ecGenParameterSpec);
        KeyPair keyPair = kpg.generateKeyPair();
        keyPair.getClass();
        PublicKey publicKey = keyPair.getPublic();
        publicKey.getClass();
        this.trustAnchorMap = ((ECPublicKey) publicKey).getParams();
    }

    /**
     * Leaves every field null and the flag false, so buildTbsCertificate returns null until the
     * required fields are assigned.
     */
    public CarLinkSession() {}
}
