/*
 * Provides a multi-role helper whose behaviour is chosen by the constructor's mode value, with the
 * two untyped slots primary and secondary holding whatever objects that mode needs. The roles are:
 * a trust store of local identities and trusted peers, kept either in memory or mirrored to a
 * file; a 256-entry GHASH multiplication table; ECGOST3410-style and DSA-style signing and
 * verifying; a GOST28147 key wrap; elliptic-curve precomputation tables; an AES-GCM frame codec
 * over a byte queue; a forward-only state tracker; and connector and session factories. Each
 * method casts the slots to the types its mode stores, so calling a method on an instance built
 * for another mode fails with a ClassCastException or NullPointerException. The signing and
 * wrapping roles need init to be called first to fill the slots.
 */
package unnamed;

import android.hardware.HardwareBuffer;
import android.util.AtomicFile;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DeltaCertificateDescriptor;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.util.BigIntegers;

public class CryptoContext implements ParameterSpec, Signer, KeyWrapper, PrecomputationCallback, BufferSubmitter, RawKeyAgreement {

    /**
     * Selects which branch each multi-role method takes. It is fixed at construction, so an
     * instance never changes role.
     */
    public final int mode;

    public static final Object lock = new Object();
    public static final CryptoContext DH_DEFAULT_PARAMS = new CryptoContext(1, "dhDefaultParams", DhGroup.class);
    public static final CryptoContext DSA_DEFAULT_PARAMS = new CryptoContext(1, "dsaDefaultParams", BigIntTriple2.class);
    /**
     * Untyped per-mode storage. Some methods replace these later: init and setState reassign them,
     * and addPersisted swaps secondary for a new store.
     */
    public Object primary;
    public Object secondary;

    /**
     * Generic constructor that stores both slots as given, as the two static default-parameter
     * instances above do.
     */
    public CryptoContext(int mode, Object primary, Object secondary) {
        super();
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Leaves both slots null. Whatever uses this mode must fill them before any method casts them.
     */
    public CryptoContext(int mode, boolean unused) {
        super();
        this.mode = mode;
    }

    /**
     * Mode 19 starts a state tracker with both the current and previous state at INIT. Mode 21
     * pairs a session name with a three-slot CircularBuffer. Any other mode creates the
     * block-cipher and MAC engines that wrap, unwrap and init case 12 rely on.
     */
    public CryptoContext(int mode) {
        super();
        this.mode = mode;
        switch (mode) {
            case 19:
                this.secondary = this.primary = StateCode.INIT;
                return;
            case 21:
            {
                CircularBuffer buffer = new CircularBuffer(3);
                this.primary = "hicar-session";
                this.secondary = buffer;
                return;
            }
            default:
                this.primary = new BlockCipherEngine();
                this.secondary = new MacEngine();
                return;
        }
    }

    /**
     * Mode 28 wraps a raw key agreement that processPair runs twice. init(ParameterSpec) must
     * supply the private key pair before processPair is called.
     */
    public CryptoContext(RawKeyAgreement cipher) {
        super();
        this.mode = 28;
        this.primary = cipher;
    }

    /**
     * Mode 0 keeps two AtomicFiles in the activity's no-backup directory, one for the receiver id
     * and one for the paired phone.
     */
    public CryptoContext(ReceiverPlayerActivity activity) {
        super();
        this.mode = 0;
        this.primary = new AtomicFile(new File(activity.getNoBackupFilesDir(), "carlink-receiver-id"));
        this.secondary = new AtomicFile(new File(activity.getNoBackupFilesDir(), "carlink-paired-phone"));
    }

    /**
     * Mode 4 holds a static and an ephemeral DH private key. The checks below reject null keys and
     * keys whose domain parameters (DhGroup) differ, before either key is stored.
     */
    public CryptoContext(DhPrivateKey staticKey, DhPrivateKey ephemeralKey, DhPublicKey ephemeralPublicKey) {
        super();
        this.mode = 4;
        if(staticKey == null) {
            Logger2.nullArgument("staticPrivateKey cannot be null");
            throw null;
        }

        if(ephemeralKey == null) {
            Logger2.nullArgument("ephemeralPrivateKey cannot be null");
            throw null;
        }

        // Uses the static key's group as the reference domain. Both the ephemeral private key and
        // any given ephemeral public key must equal it.
        DhGroup domain = staticKey.parameters;
        if(!domain.equals(ephemeralKey.parameters)) {
            Logger2.illegalArgument("static and ephemeral private keys have different domain parameters");
            throw null;
        }

        if(ephemeralPublicKey == null) {
            new DhPublicKey(domain.generator.modPow(ephemeralKey.privateValue, domain.prime), domain);
        } else if(!domain.equals(ephemeralPublicKey.parameters)) {
            Logger2.illegalArgument("ephemeral public key has different domain parameters");
            throw null;
        }

        this.primary = staticKey;
        this.secondary = ephemeralKey;
    }

    /**
     * Mode 9 is the file-backed trust store. primary is the save file and secondary a mode 15
     * in-memory store seeded from the snapshot, and all reads go to that in-memory copy.
     */
    public CryptoContext(File file, TrustSnapshot snapshot) {
        super();
        this.mode = 9;
        this.primary = file;
        this.secondary = new CryptoContext(snapshot);
    }

    /**
     * Mode 15 is the in-memory trust store. Each getClass call forces a NullPointerException when
     * the snapshot or one of its lists is null. Both lists are copied into fresh ArrayLists, so
     * changes here do not touch the snapshot's lists.
     */
    public CryptoContext(TrustSnapshot snapshot) {
        super();
        this.mode = 15;
        snapshot.getClass();
        List list2 = snapshot.identities;
        list2.getClass();
        this.primary = new ArrayList<>(list2);
        List list3 = snapshot.peers;
        list3.getClass();
        this.secondary = new ArrayList<>(list3);
    }

    /**
     * Wraps the live lists in a new TrustSnapshot. Whether TrustSnapshot copies them is decided in
     * that class, so callers should not modify the returned lists.
     */
    public synchronized TrustSnapshot snapshot() {
        return new TrustSnapshot(((ArrayList)this.primary), ((ArrayList)this.secondary));
    }

    /**
     * The file-backed store (mode 9) persists each change. Every other mode updates its lists in
     * place.
     */
    public void add(LocalIdentity identity, TrustedPeer entry) throws IOException {
        switch(this.mode) {
            case 9:
                addPersisted(identity, entry);
                return;
            default:
                addInMemory(identity, entry);
                return;
        }
    }

    /**
     * Copy-on-write update. The change is applied to a fresh copy of the current store, the copy's
     * snapshot is serialized and written, and only after the write returns is secondary replaced.
     * If writeFile throws an IOException, the old in-memory state stays in effect and matches what
     * was last saved.
     */
    private final synchronized void addPersisted(LocalIdentity identity, TrustedPeer entry) throws IOException {
        identity.getClass();
        // The copy is a mode 15 store, so the add call on it takes the in-memory branch and does
        // not recurse into file writes.
        CryptoContext updated = new CryptoContext(((CryptoContext) this.secondary).snapshot());
        updated.add(identity, entry);
        ECFieldPoint.writeFile((File) this.primary, StringUtils.serialize(updated.snapshot()));
        this.secondary = updated;
    }

    /**
     * Acts as an upsert. Entries that CollectionUtils.removeMatching selects with the given
     * DispatchFunction predicate are dropped first, then the new item is appended. Adding an item
     * again therefore replaces the older copy instead of duplicating it, and the replaced item
     * moves to the end of the list.
     */
    private final synchronized void addInMemory(LocalIdentity identity, TrustedPeer entry) {
        identity.getClass();
        CollectionUtils.removeMatching((ArrayList) this.primary, new DispatchFunction(5, identity));
        ((ArrayList) this.primary).add(identity);
        CollectionUtils.removeMatching((ArrayList) this.secondary, new DispatchFunction(6, entry));
        ((ArrayList) this.secondary).add(entry);
    }

    /**
     * Both store kinds answer from in-memory lists. The file-backed one delegates to its current
     * copy.
     */
    public LocalIdentity find(AuthKey authKey, byte[] deviceId) {
        switch(this.mode) {
            case 9:
                return findPersisted(authKey, deviceId);
            default:
                return findInMemory(authKey, deviceId);
        }
    }

    private final synchronized LocalIdentity findPersisted(AuthKey authKey, byte[] deviceId) {
        return ((CryptoContext) this.secondary).find(authKey, deviceId);
    }

    /**
     * Linear scan that returns the first identity whose matches(authKey, deviceId) is true, or
     * null when none matches or the list is empty. The continue skips non-matching entries, and
     * the else branch ends the loop with null.
     */
    private final synchronized LocalIdentity findInMemory(AuthKey authKey, byte[] deviceId) {
        ArrayList identities = (ArrayList) this.primary;
        int size = identities.size();
        int index = 0;
        while (true) {
            Object candidate;
            if (index < size) {
                candidate = identities.get(index);
                index++;
                if (!((LocalIdentity) candidate).matches(authKey, deviceId)) {
                    continue;
                }
            } else {
                candidate = null;
            }
            return (LocalIdentity) candidate;
        }
    }

    /**
     * Dispatches peer lookup the same way find dispatches identity lookup.
     */
    public TrustedPeer lookup(AuthKey authKey, byte[] deviceId) {
        switch(this.mode) {
            case 9:
                return lookupPersisted(authKey, deviceId);
            default:
                return lookupInMemory(authKey, deviceId);
        }
    }

    private final synchronized TrustedPeer lookupPersisted(AuthKey authKey, byte[] deviceId) {
        authKey.getClass();
        deviceId.getClass();
        return ((CryptoContext) this.secondary).lookup(authKey, deviceId);
    }

    /**
     * Both arguments are null-checked up front, so a null key or id fails even when the peer list
     * is empty. Otherwise this mirrors findInMemory over the peer list.
     */
    private final synchronized TrustedPeer lookupInMemory(AuthKey authKey, byte[] deviceId) {
        authKey.getClass();
        deviceId.getClass();
        ArrayList entries = (ArrayList) this.secondary;
        int size = entries.size();
        int index = 0;
        while (true) {
            Object candidate;
            if (index < size) {
                candidate = entries.get(index);
                index++;
                if (!((TrustedPeer) candidate).matches(authKey, deviceId)) {
                    continue;
                }
            } else {
                candidate = null;
            }
            return (TrustedPeer) candidate;
        }
    }

    @Override
    public String toString() {
        // Mode 9 reports the save file name and the number of trusted peers. Mode 17 builds a
        // label from TextUtils2.tail(6, id).
        switch(this.mode) {
            case 9: {
                File saveFile = (File) this.primary;
                String name = saveFile.getName();
                int size;
                // Reads the peer count under the same lock that addPersisted holds while it swaps
                // secondary, so the count comes from one consistent store.
                synchronized(this) {
                    size = ((CryptoContext) this.secondary).snapshot().peers.size();
                }
                return "FileTrustStore(" + name + ", " + size + " 台手机)";
            }

            case 17: {
                return "手机 编号 ".concat(TextUtils2.tail(6, ((String) this.primary)));
            }

            default:
                return super.toString();
        }
    }


    /**
     * Builds the multiplication table for the 16-byte hash subkey H in secondary, with index 0
     * staying zero. It is rebuilt only when H differs from the stored copy, and the comparison ORs
     * the XOR of all 16 byte pairs so it takes the same time wherever the bytes differ.
     */
    public void initGhashTable(byte[] H) {
        long[][] existingTable = (long[][]) this.secondary;
        int k = 2;
        if (existingTable == null) {
            // First time: allocate the 256 x 2 multiplication table
            int[] dimensions = new int[2];
            dimensions[1] = 2;
            dimensions[0] = 256;
            this.secondary = (long[][]) Array.newInstance(long.class, dimensions);
        } else {
            // Check if the hash subkey changed (constant-time comparison)
            byte[] currentH = (byte[]) this.primary;
            int diff = 0;
            for (int i = 0; i < 16; i++) {
                diff |= currentH[i] ^ H[i];
            }
            // This is non-zero only when diff is 0. For diff 0, (0 | 0) - 1 = -1, and -1 >> 31 is
            // -1, so the method returns. For any positive diff the operand is at least 1, so
            // subtracting 1 gives a non-negative value and the shift gives 0. A negative diff
            // (sign-extended bytes) loses its sign bit through >>> 1, giving the same result.
            if ((byte) ((diff >>> 1 | diff & 1) - 1 >> 31) != 0) {
                // Table already built for this key
                return;
            }
        }

        // Store copy of hash subkey
        byte[] hCopy = new byte[16];
        // Keeps a private copy of H, so later changes to the caller's array cannot affect the
        // cache check.
        this.primary = hCopy;
        for (int i = 0; i < 16; i++) {
            hCopy[i] = H[i];
        }

        // Loads H into table[1] as two longs from bytes 0 to 7 and 8 to 15.
        byte[] key = (byte[]) this.primary;
        long[] first = ((long[][]) this.secondary)[1];
        int offset = 0;
        for (int j = 0; j < 2; j++) {
            first[j] = MathUtils.readLong(offset, key);
            offset += 8;
        }

        // Shifts the 128-bit value in table[1] right by seven bits across both words. The seven
        // bits that fall off the low word are folded back through shifts of 0, 1, 2 and 7, which
        // is the reduction pattern multiplyH also uses.
        long[] entry = ((long[][]) this.secondary)[1];
        long h0 = entry[0];
        long h1 = entry[1];
        long carry = h1 << 57;
        entry[0] = carry >>> 7 ^ (h0 >>> 7 ^ carry ^ carry >>> 1 ^ carry >>> 2);
        entry[1] = h0 << 57 | h1 >>> 7;

        // Fill remaining entries: T[2*k] from T[k], T[2*k+1] = T[1] ^ T[2*k]
        for (; k < 256; k += 2) {
            // Each pass fills one even and one odd index. table[k] is table[k/2] shifted left one
            // bit across the pair; when its top bit was set, the 0xe1... constant is XORed in and
            // the low bit is set to 1. table[k+1] is table[k] XOR table[1]. Because k rises from
            // 2, table[k/2] is always already filled, and the result is linear in the index:
            // table[a ^ b] = table[a] ^ table[b].
            long[][] table = (long[][]) this.secondary;
            long[] src = table[k >> 1];
            long[] dst = table[k];

            long hi = src[0];
            long lo = src[1];
            long m = hi >> 63;
            long dst0 = dst[0] = (hi ^ 0xe100000000000000L & m) << 1 | lo >>> 63;
            long dst1 = dst[1] = lo << 1 | -m;

            long[] base = table[1];
            long[] next = table[k + 1];
            next[0] = dst0 ^ base[0];
            next[1] = base[1] ^ dst1;
        }
    }

    /**
     * Multiplies the 16-byte block by H in place, using one table lookup per byte. initGhashTable
     * must have run first, and block must be at least 16 bytes.
     */
    public void multiplyH(byte[] block) {
        long[] entry = ((long[][]) this.secondary)[block[15] & 0xff];
        long z0 = entry[0];
        long z1 = entry[1];
        // Horner-style pass from byte 14 down to byte 0. Each step shifts the running 128-bit
        // value right by eight bits and adds the next byte's table entry.
        for (int i = 14; i >= 0; i--) {
            long[] m = ((long[][]) this.secondary)[block[i] & 0xff];
            // Keeps the eight bits shifted out of z1. The XOR of carry with its shifts by 1, 2 and
            // 7 folds them back into z0 as the reduction.
            long carry = z1 << 56;
            z1 = (z1 >>> 8 | z0 << 56) ^ m[1];
            z0 = z0 >>> 8 ^ m[0] ^ carry ^ carry >>> 1 ^ carry >>> 2 ^ carry >>> 7;
        }
        // Writes the product back over the input, so the caller's block holds the result.
        MathUtils.writeLong(z0, 0, block);
        MathUtils.writeLong(z1, 8, block);
    }


    @Override
    public int getBlockSize() {
        // Twice the inner block size, because processPair writes two agreement results back to
        // back.
        return (((RawKeyAgreement) this.primary)).getBlockSize() * 2;
    }

    public int readInt(int offset) {
        ByteQueue queue = ((ByteQueue) this.secondary);
        // Assembles a 32-bit little-endian integer from four queued bytes without consuming them.
        // For example, bytes 0x2D 0x00 0x00 0x00 give 45.
        int low = queue.peek(offset) | queue.peek(offset + 1) << 8 | queue.peek(offset + 2) << 16;
        return queue.peek(offset + 3) << 24 | low;
    }

    @Override
    public String getAlgorithmName() {
        return "GOST28147Wrap";
    }

    /**
     * Moves the tracker forward only. TIMEOUT, ERROR and FINISH are terminal, and a new state
     * whose ordinal is lower than the current one is ignored.
     */
    public void setState(StateCode newState) {
        StateCode currentState = (StateCode) this.primary;

        if (currentState != StateCode.TIMEOUT
                && currentState != StateCode.ERROR
                && currentState != StateCode.FINISH
                && newState.ordinal() >= ((StateCode) this.primary).ordinal()) {

            // Setting the current state again changes nothing, so secondary keeps the last
            // distinct state rather than being overwritten by a repeat.
            StateCode previous = ((StateCode) this.primary);
            if (previous != newState) {
                this.secondary = previous;
                this.primary = newState;
            }
        }
    }


    /**
     * Opens a Bluetooth control channel from the mode 18 channel config, using the host identity
     * and key material stored in its session holder.
     */
    public ControlResult createConnector() {
        ChannelConfig config = ((ChannelConfig) this.primary);
        SessionHolder context = config.context;

        return new ControlResult(new ControlChannelSession((HostIdentity) context.primary, (NearbyKeyMaterial) context.state, config.bluetoothAddress, config.random, ChannelType.BLUETOOTH, false));
    }


    @Override
    public String describe() {
        return null;
    }


    /**
     * Same construction as createConnector but from a ReceiverConfig's server context.
     */
    public ControlResult createDefaultConnector() {
        ReceiverConfig config2 = ((ReceiverConfig) this.primary);
        SessionHolder context = config2.serverContext;
        HostIdentity endpoint = (HostIdentity) context.primary;
        NearbyKeyMaterial keyMaterial = (NearbyKeyMaterial) context.state;
        String bluetoothAddress = config2.bluetoothAddress;
        SecureRandom random = config2.random;
        ChannelType wifi = ChannelType.WIFI;
        ChannelType channel;
        // 0x20 & 0x10 evaluates to 0, so channel is WIFI here, and the final constructor argument
        // (channel == wifi) is true.
        if ((0x20 & 0x10) != 0) {
            channel = ChannelType.USB;
        } else {
            channel = wifi;
        }
        ControlChannelSession session = new ControlChannelSession(endpoint, keyMaterial, bluetoothAddress, random, channel, channel == wifi);
        return new ControlResult(session);
    }


    /**
     * Mode 18 holds the channel config used by createConnector and createSession, and a required
     * speaker sink (null is rejected through getClass).
     */
    public CryptoContext(ChannelConfig config, SpeakerSink obj2) {
        super();
        this.mode = 18;
        obj2.getClass();
        this.primary = config;
        this.secondary = obj2;
    }

    /**
     * Builds a pairing session for the given config id from the stored channel config's auth
     * settings, device id and envelope version. Both callbacks are bound to this instance, and the
     * session is returned wrapped in a DelegatingCipher with mode 1.
     */
    public DelegatingCipher createSession(String configId) {
        configId.getClass();
        DispatchTask2 task = new DispatchTask2(7, this);
        ChannelConfig config = ((ChannelConfig) this.primary);
        PairingConfig connection = new PairingConfig(((AuthConfig2) config.context.extra), config.deviceId, config.authEnvelopeVersion, configId, false);
        SecureRandom random = config.random;
        DispatchFunction dispatcher = new DispatchFunction(10, this);
        PairingSession pairing = new PairingSession(connection, task, random, dispatcher);
        return new DelegatingCipher(pairing, 1);
    }

    /**
     * The certificate-builder mode: primary is bcprov's TBS generator, secondary its extensions
     * generator, and keys the signer. bcpkix, whose holder wraps the result, is not on the
     * classpath, so the bare Certificate is returned.
     */
    public Certificate generateCertificate(SessionHolder keys) {
        V3TBSCertificateGenerator certificateBuilder = (V3TBSCertificateGenerator)this.primary;
        // The signature algorithm goes into the TBS before anything is generated, since
        // generateTBSCertificate needs it set.
        certificateBuilder.setSignature(keys.getKeyParams());
        ExtensionsGenerator builder = (ExtensionsGenerator)this.secondary;
        // Extensions are attached only when at least one was added. With none, the TBS is
        // generated without an extensions field.
        if(!builder.isEmpty()) {
            ASN1ObjectIdentifier deltaOid = Extension.deltaCertificateDescriptor;
            // A delta certificate descriptor has to describe the finished certificate. It is
            // trimmed against a trial TBS and the current extensions, and then re-encoded in
            // place.
            if(builder.hasExtension(deltaOid)) {
                Extension deltaExtension = builder.getExtension(deltaOid);
                ASN1Encodable deltaValue = deltaExtension.getParsedValue();
                DeltaCertificateDescriptor descriptor;
                if(deltaValue != null) {
                    ASN1Sequence sequence = ASN1Sequence.getInstance(deltaValue);
                    descriptor = DeltaCertificateDescriptor.getInstance(sequence);
                } else {
                    descriptor = null;
                }

                try {
                    boolean critical = deltaExtension.isCritical();
                    // Generates a trial TBS with the current extensions so trimTo can compare
                    // against it. The trimmed descriptor is DER-encoded for the replacement.
                    byte[] encoded = descriptor.trimTo(certificateBuilder.generateTBSCertificate(), builder.generate()).toASN1Primitive().getEncoded("DER");
                    // Throws IllegalArgumentException "extension <oid> not present" when absent.
                    builder.replaceExtension(deltaOid, critical, encoded);
                } catch(IOException e) {
                    // A failure to encode the descriptor is logged and yields null instead of a
                    // certificate.
                    Logger2.failure(StringFormat.withMessage(e, new StringBuilder("unable to replace deltaCertificateDescriptor: ")));
                    return null;
                }

            }

            // A critical subjectAlternativeName among them is noted by setExtensions, and then
            // lets the subject be empty. A non-critical or absent one leaves that unchanged.
            certificateBuilder.setExtensions(builder.generate());
        }


        try {
            // The TBS is regenerated so that it includes the extensions set just above.
            TBSCertificate tbsCertificate = certificateBuilder.generateTBSCertificate();
            AlgorithmIdentifier algorithm = keys.getKeyParams();
            OutputStream signatureStream;

            // Kind 7 holders keep a SignatureOutputStream and other kinds a plain OutputStream.
            // Both receive the DER-encoded TBS.
            switch(keys.kind) {

                case 7: {
                    signatureStream = (SignatureOutputStream)keys.primary;
                    break;
                }
                default: {
                    signatureStream = (OutputStream)keys.primary;
                    break;
                }
            }

            tbsCertificate.encodeTo(signatureStream, "DER");
            // Closing the stream finishes feeding data to the signer, so getSignatureBytes must
            // come after it.
            signatureStream.close();
            byte[] signature = keys.getSignatureBytes();
            // Assembles the X.509 Certificate sequence in its fixed order: TBS, signature
            // algorithm, then the signature as a bit string with zero padding bits.
            ASN1EncodableVector vector = new ASN1EncodableVector(3);
            vector.add(tbsCertificate);
            vector.add(algorithm);
            vector.add(new DERBitString(signature, 0));
            return Certificate.getInstance(new DERSequence(vector));
        } catch (IOException e) {
            // Signing I/O failures are rethrown unchecked, unlike the descriptor failure above,
            // which returns null.
            throw new IllegalArgumentException("cannot produce certificate signature", e);
        }
    }


    /**
     * Both branches read the digest as an unsigned integer from CloseUtils.reversed(message). Mode
     * 6 signs on the curve and the default branch over the prime-order group in the key's
     * parameters.
     */
    @Override
    public BigInteger[] generateSignature(byte[] message) {
        int mode = this.mode;
        byte[] digest = CloseUtils.reversed(message);
        switch(mode) {

            case 6: {
                BigInteger e = new BigInteger(1, digest);
                ParameterizedBase key = (ParameterizedBase) this.primary;
                CurveParams parameters = key.parameters;
                BigInteger n = parameters.order;
                BigInteger d = ((EcPrivateKey) key).scalar;
                CombMultiplier multiplier = new CombMultiplier(0);
                while (true) {
                    // Draws a nonce with as many bits as the order n, and retries while k, r or s
                    // is zero.
                    BigInteger k = BigIntegers.createRandomBigInteger(n.bitLength(), (SecureRandom) this.secondary);
                    BigInteger zero = BigConstants.ZERO;
                    if (!k.equals(zero)) {
                        ECPoint2 point = multiplier.multiply(parameters.basePoint, k).normalize();
                        point.checkNormalized();
                        // r is the x coordinate of k·G reduced mod n. The point is normalized
                        // first so x is affine.
                        BigInteger r = point.x.toBigInteger().mod(n);
                        if (!r.equals(zero)) {
                            // s = (k·e + d·r) mod n. With n = 7, k = 3, e = 2, d = 4 and r = 5, s
                            // = (6 + 20) mod 7 = 5.
                            BigInteger s = k.multiply(e).add(d.multiply(r)).mod(n);
                            if (!s.equals(zero)) {
                                return new BigInteger[]{r, s};
                            }
                        }
                    }
                }
            }

            default: {
                BigInteger message2 = new BigInteger(1, digest);
                BigIntTriple2 params = (BigIntTriple2) ((EncodableHolder) this.primary).value;
                BigInteger q;
                BigInteger k;
                // Rejection sampling gives a nonce below q. Values of q's bit length that are q or
                // larger are drawn again.
                do {
                    q = params.second;
                    k = BigIntegers.createRandomBigInteger(q.bitLength(), (SecureRandom) this.secondary);
                } while (k.compareTo(q) >= 0);
                // r = (third^k mod first) mod q, and s = (k·m + x·r) mod q, using the private
                // value of the same key object held in primary.
                BigInteger r = params.third.modPow(k, params.first).mod(q);
                return new BigInteger[]{r,
                        k.multiply(message2).add(((DsaPrivateKey) this.primary).privateValue.multiply(r)).mod(q)};
            }
        }
    }


    /**
     * Mode 6 checks an EC signature against the public point. The default branch checks a
     * signature over the prime-order group in the key's parameters. Out-of-range r or s makes the
     * result false without further work.
     */
    @Override
    public boolean verifySignature(BigInteger r, BigInteger s, byte[] message) {
        int mode = this.mode;
        boolean valid = false;
        byte[] digest = CloseUtils.reversed(message);

        switch(mode) {

            case 6: {
                BigInteger message2 = new BigInteger(1, digest);
                BigInteger n = ((ParameterizedBase) this.primary).parameters.order;
                BigInteger one = BigConstants.ONE;
                // Both r and s must lie in [1, n-1].
                if(r.compareTo(one) >= 0 && r.compareTo(n) < 0 && s.compareTo(one) >= 0 && s.compareTo(n) < 0) {
                    // v is the inverse of the digest mod n. modOddInverse requires an odd modulus,
                    // as prime curve orders are.
                    BigInteger v = BigIntegers.modOddInverse(n, message2);
                    BigInteger z1 = s.multiply(v).mod(n);
                    // Using (n - r) gives -r·v mod n without a negative intermediate.
                    BigInteger z2 = n.subtract(r).multiply(v).mod(n);
                    ParameterizedBase key = (ParameterizedBase) this.primary;
                    // Q = z1·G + z2·P. The signature is valid when Q is not the point at infinity
                    // and Q.x mod n equals r.
                    ECPoint2 q = StringUtils.sumOfTwoMultiplies(key.parameters.basePoint, z1, ((EcPrivateKey2) key).point, z2).normalize();
                    if (!q.isInfinity()) {
                        q.checkNormalized();
                        valid = q.x.toBigInteger().mod(n).equals(r);
                    }
                }
                return valid;
            }

            default: {
                BigInteger message2 = new BigInteger(1, digest);
                BigIntTriple2 gostEncodableValue = ((BigIntTriple2) (((EncodableHolder) this.primary).value));
                BigInteger zero = BigInteger.valueOf(0L);
                // Both r and s must lie strictly between 0 and q.
                if(zero.compareTo(r) < 0) {
                    BigInteger q = gostEncodableValue.second;
                    BigInteger p = gostEncodableValue.first;
                    if(q.compareTo(r) > 0 && zero.compareTo(s) < 0 && q.compareTo(s) > 0) {
                        // Inverts the digest mod q as m^(q-2) (Fermat's little theorem), which
                        // needs q prime. For q = 7 and m = 3, 3^5 mod 7 = 5, and 3·5 = 15 ≡ 1 mod
                        // 7.
                        BigInteger v = message2.modPow(q.subtract(new BigInteger("2")), q);
                        BigInteger z1 = s.multiply(v).mod(q);
                        BigInteger r3 = q.subtract(r).multiply(v).mod(q);
                        // Accepts when ((third^z1 · y^z2) mod p) mod q equals r, where y is the
                        // public value of the key in primary.
                        valid = gostEncodableValue.third.modPow(z1, p).multiply(((DsaPublicKey) this.primary).publicValue.modPow(r3, p)).mod(p)
                                .mod(q).equals(r);
                    }
                }
                return valid;
            }
        }
    }

    /**
     * Inverse of wrap. The first length - 4 bytes of wrapped are decrypted as four 8-byte blocks,
     * a 4-byte MAC is recomputed over the result, and the key is returned only if that MAC matches
     * the 4 bytes at the end.
     */
    @Override
    public byte[] unwrap(int length, byte[] wrapped) {
        MacEngine mac = (MacEngine) this.secondary;
        mac.getClass();
        // For the usual 36-byte wrapped value this gives a 32-byte key, exactly the four blocks
        // processed below.
        int keyLength = length - 4;
        byte[] key = new byte[keyLength];
        BlockCipherEngine engine = (BlockCipherEngine) this.primary;
        engine.processBlock(0, 0, wrapped, key);
        engine.processBlock(8, 8, wrapped, key);
        engine.processBlock(16, 16, wrapped, key);
        engine.processBlock(24, 24, wrapped, key);
        byte[] computedMac = new byte[4];
        mac.update(key, 0, keyLength);
        mac.doFinal(computedMac, 0);
        byte[] receivedMac = new byte[4];
        System.arraycopy(wrapped, length - 4, receivedMac, 0, 4);
        // Any mismatch returns null after logging, so callers must null-check the result.
        if (CloseUtils.areEqual(computedMac, receivedMac)) {
            return key;
        }
        Logger2.failure("mac mismatch");
        return null;
    }

    /**
     * Produces length + 4 bytes: the encrypted key followed by a 4-byte MAC of the plaintext key.
     */
    @Override
    public byte[] wrap(int length, byte[] key) {
        MacEngine mac = (MacEngine) this.secondary;
        // The MAC is fed the plaintext key before encryption, which is why unwrap checks it
        // against the decrypted bytes.
        mac.update(key, 0, length);
        byte[] wrapped = new byte[length + 4];
        BlockCipherEngine engine = (BlockCipherEngine) this.primary;
        // Encrypts four 8-byte blocks in place positions, covering 32 bytes of key.
        engine.processBlock(0, 0, key, wrapped);
        engine.processBlock(8, 8, key, wrapped);
        engine.processBlock(16, 16, key, wrapped);
        engine.processBlock(24, 24, key, wrapped);
        // Writes the MAC right after the length bytes of ciphertext. For length 32 it fills bytes
        // 32 to 35.
        mac.doFinal(wrapped, length);
        return wrapped;
    }

    /**
     * Must be called before signing, verifying or wrapping. It stores the key in primary and, when
     * signing, the nonce source in secondary, which generateSignature reads.
     */
    @Override
    public void init(boolean forSigning, ParameterSpec parameters) {
        switch(this.mode) {
            case 6: {
                ParameterizedBase key;
                // When signing, a RandomizedParameters supplies the nonce source and wraps the
                // key; otherwise the DigestDefaults random source is used. Verifying takes a public
                // key.
                if (forSigning) {
                    if (parameters instanceof RandomizedParameters) {
                        RandomizedParameters withRandom = (RandomizedParameters) parameters;
                        this.secondary = withRandom.random;
                        parameters = withRandom.parameters;
                    } else {
                        this.secondary = DigestDefaults.getSecureRandom();
                    }
                    key = (EcPrivateKey) parameters;
                } else {
                    key = (EcPrivateKey2) parameters;
                }
                this.primary = key;
                // Validates the key for the algorithm and direction after it is stored, so an
                // unsuitable key fails here instead of during signing.
                EcInitializer.checkProperties("ECGOST3410", (ParameterizedBase) this.primary, forSigning);
                DigestDefaults.checkConstraints();
                return;
            }

            case 12: {
                // Case 12 initializes the wrap engines. A RandomizedParameters wrapper is
                // unwrapped and its random source ignored. The cipher gets the key, and the MAC
                // gets the key with the UKM as its IV.
                UkmParameters ukmParameters = (UkmParameters) (parameters instanceof RandomizedParameters ? ((RandomizedParameters) parameters).parameters : parameters);
                ((BlockCipherEngine) this.primary).init(forSigning, ukmParameters.key);
                byte[] ukm;
                ((MacEngine) this.secondary).init(new IvParameters(ukmParameters.key, ukm = ukmParameters.ukm, 0, ukm.length));
                return;
            }

            // DSA-style branch. A RandomizedParameters supplies the nonce source when signing,
            // otherwise the DigestDefaults source is used. Verifying takes a public key and leaves
            // secondary unchanged.
            default: {
                EncodableHolder key;
                if (forSigning) {
                    if (parameters instanceof RandomizedParameters) {
                        RandomizedParameters withRandom = (RandomizedParameters) parameters;
                        this.secondary = withRandom.random;
                        this.primary = (DsaPrivateKey) withRandom.parameters;
                    } else {
                        this.secondary = DigestDefaults.getSecureRandom();
                        key = (DsaPrivateKey) parameters;
                        this.primary = key;
                    }
                } else {
                    key = (DsaPublicKey) parameters;
                    this.primary = key;
                }
                // Checks the modulus held in the stored key's parameters.
                CodecSupport.checkModulus(((BigIntTriple2) ((EncodableHolder) this.primary).value).first);
                ((ServicesConfig) DigestDefaults.currentServices.get()).getClass();
                return;
            }
        }
    }

    /**
     * Returns a cached precomputation when the existing one already fits, otherwise builds a new
     * one. The branch depends on the mode.
     */
    @Override
    public PrecomputationInfo precompute(PrecomputationInfo existing) {
        int mode = this.mode;
        int index = 0;
        WnafPrecomputation existing2 = null;
        MappedPointInfo mappedInfo = null;
        switch(mode) {
            case 7: {
                CurveBinding binding = ((CurveBinding)this.primary);
                if(existing instanceof MappedPointInfo) {
                    mappedInfo = (MappedPointInfo)existing;
                }

                // Maps the point only when nothing is cached, the cache belongs to another
                // binding, or it holds no point.
                if(mappedInfo == null || mappedInfo.source != binding || mappedInfo.point == null) {
                    MultiWrapper wrapper = binding.wrapper;
                    ECPoint2 pre = ((ECPoint2)this.secondary).mapToCurve((org.bouncycastle.math.ec.ECFieldElement)wrapper.target);
                    mappedInfo = new MappedPointInfo();
                    mappedInfo.source = binding;
                    mappedInfo.point = pre;
                }

                return mappedInfo;
            }

            case 10: {
                Curve curve = (Curve)this.primary;
                CombPrecomputation jwp;
                if(existing instanceof CombPrecomputation) {
                    jwp = (CombPrecomputation)existing;
                }
                else {
                    jwp = null;
                }

                // Curves over 250 bits use a 6-bit comb, giving a 64-entry table. Smaller curves
                // use a 5-bit comb, giving 32 entries.
                int bitLength = CodecSupport.bitLength(curve);
                int window;
                if (bitLength > 250) {
                    window = 6;
                } else {
                    window = 5;
                }
                int tableSize = 1 << window;
                // A cached table of at least the required size is reused as is.
                if(jwp != null) {
                    org.bouncycastle.math.ec.ECLookupTable jwPre = jwp.lookupTable;
                    if(jwPre != null && jwPre.getSize() >= tableSize) {
                        return jwp;
                    }
                }

                // Splits the scalar bits into window columns of ceil(bitLength / window) bits
                // each. For 256 bits and window 6 this is (256 + 5) / 6 = 43.
                int bits = (bitLength + window - 1) / window;
                int pointCount = window + 1;
                ECPoint2[] wnafPreTable = new ECPoint2[pointCount];
                // wnafPreTable[i] holds P·2^(i·bits) for i below window. The extra last slot holds
                // P - P·2^bits, which is kept as the comb's offset.
                wnafPreTable[0] = (ECPoint2)this.secondary;
                for(int i = 1; i < window; i++) {
                    wnafPreTable[i] = wnafPreTable[i - 1].timesPow2(bits);
                }

                wnafPreTable[window] = wnafPreTable[0].subtract(wnafPreTable[1]);
                // Normalizes the base points once, so the table additions below start from affine
                // inputs.
                curve.normalizeAll(wnafPreTable, 0, pointCount, null);
                ECPoint2[] preCompTable = new ECPoint2[tableSize];
                preCompTable[0] = wnafPreTable[0];
                // Fills slot s as P plus the base points for each set bit of s. Working from the
                // highest bit down means slot - step is already filled. For window 5, slot 2 = P +
                // P·2^bits, and slot 3 = slot 2 + P.
                for(int last = window - 1; last >= 0; last--) {
                    ECPoint2 iTadd = wnafPreTable[last];
                    int step = 1 << last;
                    for(int slot = step; slot < tableSize; slot += step << 1) {
                        preCompTable[slot] = preCompTable[slot - step].add(iTadd);
                    }
                }

                curve.normalizeAll(preCompTable, 0, tableSize, null);
                jwp = new CombPrecomputation();
                jwp.offset = null;
                jwp.lookupTable = null;
                jwp.width = -1;
                // The lookup table, offset and width are set together, and width is -1 until the
                // table exists.
                jwp.lookupTable = curve.createLookupTable(preCompTable, tableSize);
                jwp.offset = wnafPreTable[window];
                jwp.width = window;
                return jwp;
            }

            default: {
                if(existing instanceof WnafPrecomputation) {
                    existing2 = (WnafPrecomputation)existing;
                }

                WnafPrecomputation points = (WnafPrecomputation)this.primary;
                int width = points.width;
                int requiredLen = points.points.length;
                // A cached WNAF entry is reused when its width is at least the required width and
                // both its point array and its negated-point array are long enough.
                if(existing2 != null && existing2.width >= width) {
                    ECPoint2[] e = existing2.points;
                    if(e != null && e.length >= requiredLen) {
                        ECPoint2[] revoked = existing2.negatedPoints;
                        if(revoked != null && revoked.length >= requiredLen) {
                            int countdown = existing2.promotionCountdown;
                            // Each reuse counts promotionCountdown down toward zero, and it stops
                            // at zero.
                            if(countdown > 0) {
                                existing2.promotionCountdown = countdown - 1;
                            }
                            return existing2;
                        }
                    }
                }

                // Builds a fresh entry by mapping each source point, and the optional doubled
                // point, onto the target from the MultiWrapper in secondary, keeping the source
                // width and countdown.
                existing2 = new WnafPrecomputation();
                existing2.promotionCountdown = points.promotionCountdown;
                ECPoint2 generator = ((WnafPrecomputation)this.primary).doubled;
                if(generator != null) {
                    existing2.doubled = generator.mapToCurve((org.bouncycastle.math.ec.ECFieldElement)((MultiWrapper)this.secondary).target);
                }

                ECPoint2[] sourcePoints = ((WnafPrecomputation)this.primary).points;
                int count = sourcePoints.length;
                ECPoint2[] points2 = new ECPoint2[count];
                for(int i = 0; i < sourcePoints.length; i++) {
                    MultiWrapper wrapper = (MultiWrapper)this.secondary;
                    points2[i] = sourcePoints[i].mapToCurve((org.bouncycastle.math.ec.ECFieldElement)wrapper.target);
                }

                existing2.points = points2;
                existing2.width = width;
                // Stores the negation of each point so that negative WNAF digits need no work at
                // multiply time.
                ECPoint2[] negated = new ECPoint2[count];
                for(; index < count; index++) {
                    negated[index] = points2[index].negate();
                }

                existing2.negatedPoints = negated;
                return existing2;
            }
        }
    }

    /**
     * Appends the incoming bytes and decrypts every complete frame they finish, passing each
     * frame's id and plaintext to the callback. A partial frame stays queued until the next call.
     */
    public void decryptFrames(byte[] data, int length, DispatchTask2 callback) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        ByteQueue queue = ((ByteQueue) (this.secondary));
        queue.append(0, length, data);
        // A frame header is 8 bytes: a little-endian id, then a little-endian body length covering
        // the 12-byte IV and the ciphertext with its 16-byte tag.
        while(queue.available() >= 8) {
            int frameId = this.readInt(0);
            int frameLength = this.readInt(4);
            // Minimum body length 29 is 12 IV bytes plus at least 17 bytes of ciphertext and tag.
            // The upper limit is 10 MiB. A bad header stops processing without consuming anything,
            // so the same bytes are seen again on the next call.
            if(frameId <= 0 || 29 > frameLength || frameLength >= 10485761) {
                Logger2.error("Invalid HiCar data socket frame", null);
                break;
            }

            int available = queue.available();
            int total = frameLength + 8;
            // Waits until the whole frame is queued. For a body length of 45, 53 bytes are needed.
            if(available < total) {
                break;
            }

            // The IV sits right after the header, at bytes 8 to 19.
            byte[] iv = queue.readFrom(8, 12);
            frameLength -= 12;
            // After removing the IV, frameLength is the ciphertext-plus-tag length, read from
            // offset 20.
            byte[] ciphertext = queue.readFrom(20, frameLength);
            // The frame is consumed before decryption, so a frame that fails authentication is
            // dropped and its exception propagates to the caller.
            queue.skip(total);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE, using a 128-bit GCM tag. The key is the AES key from
            // the mode 20 constructor.
            c.init(2, ((SecretKeySpec) this.primary), new GCMParameterSpec(128, iv));
            Integer boxedId = frameId;
            byte[] plaintext = c.doFinal(ciphertext);
            plaintext.getClass();
            // Frames reach the callback in arrival order, one call per frame.
            callback.invoke(boxedId, plaintext);
        }
    }

    /** One car data frame as decryptFrames reads it: id, length, a fresh IV and the AES-GCM ciphertext. */
    public byte[] encryptFrame(int id, byte[] plaintext) throws java.security.GeneralSecurityException {
        // A random 12-byte IV for each frame keeps GCM nonces from repeating under the same key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, ((SecretKeySpec) this.primary), new GCMParameterSpec(128, iv));
        byte[] ciphertext = c.doFinal(plaintext);
        // The body length counts the IV and the ciphertext with its tag. A 17-byte plaintext gives
        // 33 bytes of ciphertext and a 45-byte body, so the frame is 53 bytes.
        int length = iv.length + ciphertext.length;
        byte[] frame = new byte[8 + length];
        // Writes the id and body length least significant byte first, which is the order readInt
        // reads them in.
        for (int i = 0; i < 4; i++) {
            frame[i] = (byte) (id >>> (8 * i));
            frame[4 + i] = (byte) (length >>> (8 * i));
        }
        System.arraycopy(iv, 0, frame, 8, 12);
        System.arraycopy(ciphertext, 0, frame, 20, ciphertext.length);
        return frame;
    }


    /**
     * Mode 20 is the frame codec. The bytes become an AES key, and an empty ByteQueue buffers
     * partial input for decryptFrames.
     */
    public CryptoContext(byte[] bytes) {
        super();
        this.mode = 20;
        bytes.getClass();
        this.primary = new SecretKeySpec(bytes, "AES");
        this.secondary = new ByteQueue();
    }


    /**
     * Mode 22 forwards hardware buffers to the renderer and reports its errors to the dispatcher.
     * The renderer must not be null.
     */
    public CryptoContext(VulkanStereoDepthHost renderer, EventDispatcher dispatcher) {
        super();
        this.mode = 22;
        renderer.getClass();
        this.primary = renderer;
        this.secondary = dispatcher;
    }


    /**
     * Runs the inner agreement twice: the first private key against the peer's first public key
     * writes at outOff, then the second against the second writes one inner block later. The
     * output needs getBlockSize() bytes from outOff.
     */
    @Override
    public void processPair(ParameterSpec keyParameter, byte[] out, int outOff) {
        PublicKeyPair pair = (PublicKeyPair)keyParameter;
        RawKeyAgreement cipher = (RawKeyAgreement)this.primary;
        cipher.init(((PrivateKeyPair)this.secondary).first);
        cipher.processPair(pair.first, out, outOff);
        cipher.init(((PrivateKeyPair)this.secondary).second);
        // The offset is outOff plus the inner block size, so the two results sit side by side. The
        // inner agreement is left initialized with the second key, the same state init leaves it
        // in.
        cipher.processPair(pair.second, out, cipher.getBlockSize() + outOff);
    }

    @Override
    public void init(ParameterSpec keyParameter) {
        PrivateKeyPair keys = (PrivateKeyPair) keyParameter;
        // The key pair is kept for processPair, which reinitializes the inner agreement with each
        // key in turn.
        this.secondary = keys;
        ((RawKeyAgreement) this.primary).init(keys.second);
    }


    @Override
    public BigInteger getOrder() {
        switch(this.mode) {
            case 6:
                // Mode 6 uses the curve order n. The default branch uses the prime-order group's q
                // from the key parameters.
                return ((ParameterizedBase) this.primary).parameters.order;

            default:
                return ((BigIntTriple2) ((EncodableHolder) this.primary).value).second;
        }
    }


    @Override
    public boolean submitBuffer(long timestamp, HardwareBuffer hardwareBuffer, int firstArg, int secondArg) {
        // A non-null string from renderBuffer is an error. It goes to the dispatcher and
        // false is returned. firstArg and secondArg are not used.
        String error = ((VulkanStereoDepthHost)primary).renderBuffer(timestamp, hardwareBuffer);
        if(error != null) {
            ((EventDispatcher)secondary).handle(error);
            return false;
        }
        return true;
    }
}
