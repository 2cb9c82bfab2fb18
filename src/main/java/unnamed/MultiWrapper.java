/*
 * Keeps many small jobs behind one class: a SQLite store of paired computers, ASN.1 output to a
 * stream, a MAC over GCM or Skein, key decoding and generation, binder calls to a pairing service,
 * discovery and computer-update listeners, screen-cast session handlers and idle checks. Each
 * instance pairs a final mode number with an untyped target. Each method casts the target to the
 * one type it needs, and where several modes share a method, a switch on mode picks the branch. A
 * caller must build the instance with the mode that matches the target it holds; a mismatch throws
 * ClassCastException at the first cast. Session handlers collect events in a fresh ResponseSink or
 * list and return them, so the caller acts on the result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.limelight.AppView;
import com.limelight.PcView;
import com.limelight.ShortcutTrampoline;
import com.limelight.computers.ComputerManagerService;
import com.limelight.discovery.DiscoveryService;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SkeinEngine;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.SkeinParameters;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The interfaces it implements let one instance be handed to several callback sites. Only the
 * methods whose cast matches the constructed target can be called on a given instance.
 */
public class MultiWrapper implements CalibrationStreamParser, KeyPairSource, DeviceCallback, EventCallback, ChannelCallback {
    /**
     * Set once by a constructor. Any value a switch does not list takes its default branch, so in
     * doFinal every mode but 12 casts the target to SkeinEngine.
     */
    public final int mode;
    /**
     * Mutable and public: initKeyGen swaps in the key-generation parameters, and tryAcquire keeps
     * its last accepted start time here.
     */
    public Object target;

    /**
     * UUID is the table's primary key, so at most one row matches. The first row is decoded and
     * the method returns null when there is none. The cursor is closed on both the normal and the
     * failing path; a failure while closing after an error is attached to that error as suppressed
     * rather than hiding it.
     */
    public PeerInfo findComputer(String str) {
        // With null columns the query returns every column in table order, which readComputer
        // relies on when it reads by index 0 to 4.
        Cursor query = ((SQLiteDatabase) this.target).query("Computers", null, "UUID=?", new String[]{str}, null, null, null);
        PeerInfo computer;
        try {
            computer = query.moveToFirst() ? readComputer(query) : null;
        } catch (Throwable th) {
            if (query != null) {
                try {
                    query.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
            }
            throw th;
        }
        query.close();
        return computer;
    }

    /**
     * Conflict mode 5 is SQLiteDatabase.CONFLICT_REPLACE, so saving a computer whose UUID is
     * already stored replaces the whole row instead of failing. A JSONException while building the
     * address column is rethrown unchecked.
     */
    public void insertComputer(PeerInfo peerInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UUID", peerInfo.uuid);
        contentValues.put("ComputerName", peerInfo.name);
        try {
            // Putting a null value into an org.json object removes the key, so a null address is
            // simply absent from the stored JSON and parseAddress later reads it back as null.
            JSONObject addresses = new JSONObject();
            addresses.put("local", addressToJson(peerInfo.localAddress));
            addresses.put("remote", addressToJson(peerInfo.remoteAddress));
            addresses.put("manual", addressToJson(peerInfo.manualAddress));
            addresses.put("ipv6", addressToJson(peerInfo.ipv6Address));
            contentValues.put("Addresses", addresses.toString());
            contentValues.put("MacAddress", peerInfo.macAddress);
            try {
                Certificate certificate = peerInfo.certificate;
                // A computer without a certificate, and one whose certificate cannot be encoded,
                // both store SQL NULL, so readComputer finds no blob and leaves the certificate
                // null.
                if (certificate != null) {
                    contentValues.put("ServerCert", certificate.getEncoded());
                } else {
                    contentValues.put("ServerCert", (byte[]) null);
                }
            } catch (CertificateEncodingException e) {
                contentValues.put("ServerCert", (byte[]) null);
                e.printStackTrace();
            }
            ((SQLiteDatabase) this.target).insertWithOnConflict("Computers", null, contentValues, 5);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a row in the column order of the CREATE TABLE statement: 0 UUID, 1 name, 2 address
     * JSON, 3 MAC address, 4 certificate bytes. Malformed JSON throws RuntimeException, while an
     * unparsable certificate is only printed and left null.
     */
    public static PeerInfo readComputer(Cursor cursor) {
        PeerInfo peerInfo = new PeerInfo();
        peerInfo.uuid = cursor.getString(0);
        peerInfo.name = cursor.getString(1);
        try {
            JSONObject addresses = new JSONObject(cursor.getString(2));
            peerInfo.localAddress = parseAddress(addresses, "local");
            peerInfo.remoteAddress = parseAddress(addresses, "remote");
            peerInfo.manualAddress = parseAddress(addresses, "manual");
            peerInfo.ipv6Address = parseAddress(addresses, "ipv6");
            // The remote port copies the stored remote address port; with no remote entry it falls
            // back to the fixed port 47989.
            if (peerInfo.remoteAddress != null) {
                peerInfo.remotePort = peerInfo.remoteAddress.port;
            } else {
                peerInfo.remotePort = 47989;
            }
            peerInfo.macAddress = cursor.getString(3);
            try {
                byte[] blob = cursor.getBlob(4);
                if (blob != null) {
                    peerInfo.certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(blob));
                }
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            // Every computer loaded from the store starts with state 3, whatever state it had when
            // it was saved.
            peerInfo.state = 3;
            return peerInfo;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A missing key yields null; a present entry must have both "address" and "port" or getString
     * or getInt throws JSONException.
     */
    public static Address parseAddress(JSONObject addresses, String str) throws JSONException {
        if (!addresses.has(str)) {
            return null;
        }
        JSONObject entry = addresses.getJSONObject(str);
        return new Address(entry.getString("address"), entry.getInt("port"));
    }

    /**
     * Inverse of parseAddress: a null address maps to null, which insertComputer's put then drops
     * from the object.
     */
    public static JSONObject addressToJson(Address address) throws JSONException {
        if (address == null) {
            return null;
        }
        JSONObject entry = new JSONObject();
        entry.put("address", address.address);
        entry.put("port", address.port);
        return entry;
    }

    /**
     * Counts the octets of a definite DER length: one for values below 128, else one prefix octet
     * plus one per 8 bits. Worked: 200 gives 2 (prefix, 0xC8); 300 gives 3, since 300>>>8 is 1 and
     * 1>>>8 is 0.
     */
    public static int varIntByteCount(int i) {
        int i2 = 1;
        if (i >= 128) {
            i2 = 2;
            while (true) {
                i >>>= 8;
                if (i == 0) {
                    break;
                }
                i2++;
            }
        }
        return i2;
    }

    /**
     * Total encoded size of one element: one tag octet when the flag is set, then the length
     * octets from varIntByteCount, then the i content octets. Example: 300 content octets with a
     * tag give 1+3+300 = 304.
     */
    public static int lengthWithTag(int i, boolean z) {
        return (z ? 1 : 0) + varIntByteCount(i) + i;
    }

    /**
     * Counts the octets of an identifier for tag number i: numbers below 31 fit in the single
     * identifier octet; larger ones add one octet per 7 bits after the first. Worked: 31 gives 2,
     * 200 gives 3 because 200>>>7 is 1.
     */
    public static int varLongByteCount(int i) {
        if (i < 31) {
            return 1;
        }
        int i2 = 2;
        while (true) {
            i >>>= 7;
            if (i == 0) {
                return i2;
            }
            i2++;
        }
    }

    /**
     * Opens the current database, creates the table if needed, then folds in the three older files
     * in order. Since insertComputer replaces on a matching UUID, a computer present in several
     * old files ends with the values from the last file read.
     */
    public MultiWrapper(ContextWrapper contextWrapper) {
        this.mode = 3;
        SQLiteDatabase database;
        try {
            // An open that throws SQLiteException deletes the file and opens a fresh one, so a
            // corrupt store loses all saved computers rather than blocking startup.
            database = contextWrapper.openOrCreateDatabase("computers4.db", 0, null);
        } catch (SQLiteException e) {
            contextWrapper.deleteDatabase("computers4.db");
            database = contextWrapper.openOrCreateDatabase("computers4.db", 0, null);
        }
        this.target = database;
        // ServerCert is declared TEXT, but SQLite's dynamic typing keeps the bytes that
        // insertComputer writes into it.
        database.execSQL("CREATE TABLE IF NOT EXISTS Computers(UUID TEXT PRIMARY KEY, ComputerName TEXT NOT NULL, Addresses TEXT NOT NULL, MacAddress TEXT, ServerCert TEXT)");

        // Move computers out of the older database files; an unreadable old file is dropped
        List<PeerInfo> migrated = new LinkedList<>();
        // The file check skips the migration entirely when this old file was never created or was
        // already removed.
        File oldPath = contextWrapper.getDatabasePath("computers.db");
        if (oldPath.isFile()) {
            // Both the database and the cursor are closed by try-with-resources before the finally
            // block deletes the file. Opening read-only leaves the old file unchanged even if
            // reading stops halfway.
            try (SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldPath.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = oldDatabase.rawQuery("SELECT * FROM Computers", null)) {
                while (cursor.moveToNext()) {
                    PeerInfo computer = BluetoothSupport.readLegacyComputer(cursor);
                    if (computer.uuid != null) {
                        migrated.add(computer);
                    }
                }
            } catch (SQLiteException e) {
                // A read error discards the rows gathered so far, so either all valid rows of this
                // file migrate or none do.
                migrated = new LinkedList<>();
            } finally {
                // The old file is deleted whether or not it could be read, so the migration runs
                // at most once per file.
                contextWrapper.deleteDatabase("computers.db");
            }
        }
        // Rows are written only after the old file has been closed, and rows whose UUID was null
        // were already left out.
        for (PeerInfo computer : migrated) {
            insertComputer(computer);
        }

        // Same pattern for the second old file; its rows override any from the first with the same
        // UUID.
        List<PeerInfo> migrated2 = new LinkedList<>();
        File oldPath2 = contextWrapper.getDatabasePath("computers2.db");
        if (oldPath2.isFile()) {
            try (SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldPath2.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = oldDatabase.rawQuery("SELECT * FROM Computers", null)) {
                while (cursor.moveToNext()) {
                    PeerInfo computer = BluetoothSupport.readLegacyComputer(cursor);
                    if (computer.uuid != null) {
                        migrated2.add(computer);
                    }
                }
            } catch (SQLiteException e) {
                migrated2 = new LinkedList<>();
            } finally {
                contextWrapper.deleteDatabase("computers2.db");
            }
        }
        for (PeerInfo computer : migrated2) {
            insertComputer(computer);
        }

        // Same pattern for the third and last old file, whose rows win over both earlier files.
        List<PeerInfo> migrated3 = new LinkedList<>();
        File oldPath3 = contextWrapper.getDatabasePath("computers3.db");
        if (oldPath3.isFile()) {
            try (SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldPath3.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = oldDatabase.rawQuery("SELECT * FROM Computers", null)) {
                while (cursor.moveToNext()) {
                    PeerInfo computer = BluetoothSupport.readLegacyComputer(cursor);
                    if (computer.uuid != null) {
                        migrated3.add(computer);
                    }
                }
            } catch (SQLiteException e) {
                migrated3 = new LinkedList<>();
            } finally {
                contextWrapper.deleteDatabase("computers3.db");
            }
        }
        for (PeerInfo computer : migrated3) {
            insertComputer(computer);
        }
    }

    /**
     * The sensor, calibration and error callbacks below have empty bodies, so these events are
     * accepted and ignored.
     */
    @Override
    public void onImuInfo(ImuInfo callbackTarget) {
    }

    @Override
    public void onCalibration(Calibration snapshot) {
    }

    @Override
    public void onError(String str) {
    }

    /**
     * The target must be the OutputStream given through the generic constructor; the encoder
     * writes to it directly.
     */
    public DerEncoder createEncoder() {
        return new DerEncoder(0, (OutputStream) this.target);
    }

    /**
     * For mode 12 the GCM cipher has seen only associated data, so its doFinal writes just the
     * authentication tag and returns its length; for any other mode the Skein engine writes its
     * digest. The written count stays 0 when the GCM call throws and the report returns.
     */
    public int doFinal(byte[] out, int outOff) {
        int written = 0;
        switch (this.mode) {
            case 12:
                try {
                    // A tag mismatch is raised as IllegalStateException, as a Mac interface
                    // allows no checked exception.
                    written = ((GCMModeCipher) this.target).doFinal(out, outOff);
                } catch (InvalidCipherTextException e) {
                    ErrorLogger.report(e.toString());
                }
                return written;
            default:
                return ((SkeinEngine) this.target).doFinal(out, outOff);
        }
    }

    /**
     * 16 bytes matches the 128-bit tag size that init passes to AEADParameters; Skein reports its
     * configured output size instead.
     */
    public int getMacSize() {
        switch (this.mode) {
            case 12:
                return 16;
            default:
                return ((SkeinEngine) this.target).getOutputSize();
        }
    }

    @Override
    public void onProgress(CalibrationProgress update) {
    }

    /**
     * Valid for mode 16, whose constructor makes the target a LinkedHashMap, so entries keep
     * insertion order.
     */
    public JsonObject createDigest() {
        return new JsonObject((LinkedHashMap) this.target);
    }

    /**
     * Only logs; it is the profile-installer diagnostic callback for a compressed profile.
     */
    @Override
    public void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public DlEncoder createStream() {
        return new DlEncoder(0, (OutputStream) this.target);
    }

    /**
     * Reports a lost device at most once. It returns early while the active device is still in the
     * list, comparing by describeEndpoint strings, and does nothing when the manager is closed or
     * has no active request.
     */
    @Override
    public void onDevicesChanged(ArrayList devices) {
        CooperativeSession manager = (CooperativeSession) this.target;
        ConnectedGlasses attached = manager.activeRequest;
        if (!manager.closed && attached != null && !manager.disconnectReported.get()) {
            int size = devices.size();
            for (int i = 0; i < size; i++) {
                // Matching by endpoint text, not by object identity, so a new ConnectedGlasses
                // instance for the same device still counts as attached.
                if (((ConnectedGlasses) devices.get(i)).describeEndpoint().equals(attached.describeEndpoint())) {
                    return;
                }
            }
            // compareAndSet lets only one of several concurrent callbacks win, so the disconnect
            // event is posted exactly once per flag reset.
            if (!manager.disconnectReported.compareAndSet(false, true)) {
                return;
            }
            manager.onDeviceEvent(new DeviceUpdate(true, "\u773c\u955c USB \u5df2\u65ad\u5f00"));
        }
    }

    /**
     * Turns a profile-install result code into its log label and forwards the code to the
     * receiver. Code 9 and any code not listed get an empty label. Codes 6, 7 and 8 are logged as
     * errors with obj cast to Throwable, so for those codes obj must be a Throwable or null.
     */
    @Override
    public void onResult(int i, Object obj) {
        String str;
        if (i != 1) {
            if (i == 2) {
                str = "RESULT_ALREADY_INSTALLED";
            } else if (i == 3) {
                str = "RESULT_UNSUPPORTED_ART_VERSION";
            } else if (i == 4) {
                str = "RESULT_NOT_WRITABLE";
            } else if (i == 5) {
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            } else if (i == 6) {
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            } else if (i == 7) {
                str = "RESULT_IO_EXCEPTION";
            } else if (i == 8) {
                str = "RESULT_PARSE_EXCEPTION";
            } else if (i == 10) {
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            } else if (i != 11) {
                str = "";
            } else {
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
            }
        } else {
            str = "RESULT_INSTALL_SUCCESS";
        }
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) obj);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(i);
    }

    /**
     * Reads a peer public key from the stream. Mode 6 reads a Diffie-Hellman value; every other
     * mode reads an elliptic-curve point whose first octet gives its encoding.
     */
    @Override
    public BaseBlock readKey(ByteArrayInputStream stream) throws IOException {
        switch (this.mode) {
            case 6: {
                DhGroup group = (DhGroup) this.target;
                // The value takes exactly as many bytes as the prime: a 2048-bit prime gives
                // (2048+7)/8 = 256 bytes, read as an unsigned big-endian integer.
                int length = (group.prime.bitLength() + 7) / 8;
                byte[] encoded = new byte[length];
                ParamUtils.readFully(stream, encoded, 0, length);
                return new DhPublicKey(new BigInteger(1, encoded), group);
            }
            default: {
                CurveParams domain = (CurveParams) this.target;
                // A zero first octet is rejected through the key error path; the key stays null if
                // that logger returns.
                int first = stream.read();
                EcPrivateKey2 key = null;
                if (first != 0) {
                    int length;
                    // Prefixes 2 and 3 carry only x, so one field element follows. Prefixes 4, 6
                    // and 7 carry x and y, so two follow. Any other prefix is logged and the
                    // method returns null.
                    if (first != 2 && first != 3) {
                        if (first != 4 && first != 6 && first != 7) {
                            ErrorLogger.invalidEncoding("Sender's public key has invalid point encoding 0x", Integer.toString(first, 16));
                            return key;
                        }
                        // Two field elements: for a 256-bit field, (256+7)/8*2 = 64 bytes.
                        length = (domain.curve.fieldSize() + 7) / 8 * 2;
                    } else {
                        // One field element: for a 256-bit field, 32 bytes.
                        length = (domain.curve.fieldSize() + 7) / 8;
                    }
                    // One extra slot keeps the prefix octet in front, since decodePoint expects
                    // the full encoding.
                    byte[] encoded = new byte[length + 1];
                    encoded[0] = (byte) first;
                    ParamUtils.readFully(stream, encoded, 1, encoded.length - 1);
                    key = new EcPrivateKey2(domain.curve.decodePoint(encoded), domain);
                } else {
                    Logger2.keyError("Sender's public key invalid.");
                }
                return key;
            }
        }
    }

    /**
     * Builds curved-screen geometry from a width and an aspect ratio. The curve angle in radians
     * is width/10, rounded down to whole degrees. Worked: width 5 gives 0.5 rad, 28.65 degrees, so
     * 28 degrees, 0.4887 rad, and a sphere radius of 5/0.4887, about 10.23.
     */
    public static MultiWrapper createImmersive(float radius, float aspectRatio) {
        int degrees = (int) (radius / 10.0f * 57.29578f);
        float radians = degrees * 0.017453292f;
        // Whole degrees from 1 to 359 are accepted, which means a width from about 0.175 up to
        // just under 62.8; anything outside logs and returns null.
        if (degrees >= 1 && degrees < 360) {
            float sphereRadius = radius / radians;
            ImmersiveGeometry.validate(sphereRadius, "radius");
            ImmersiveGeometry.validate(aspectRatio, "aspect");
            if (!Float.isInfinite(radians) && !Float.isNaN(radians) && radians > 0.0f && radians < 6.283185307179586) {
                // Sphere radius times angle gives back the input width, apart from float rounding,
                // and the height is that arc divided by the aspect ratio: 5 at 16/9 gives 2.8125.
                float arcLength = sphereRadius * radians;
                return new MultiWrapper(14, new ImmersiveGeometry(sphereRadius, arcLength, arcLength / aspectRatio, radians));
            }
            Logger2.argumentError("angleRadians must be between 0 and 2*pi");
            return null;
        }
        Logger2.argumentError("Unsupported immersive angle");
        return null;
    }

    /**
     * Needs initKeyGen first, since the target must already be the DhKeyGenParams it stores. The
     * private value comes from DhKeyHelper and the public value is generator^private mod prime.
     */
    @Override
    public KeyPairHolder generateKeyPair() {
        DhKeyGenParams params = (DhKeyGenParams) this.target;
        DhGroup group = params.group;
        BigInteger privateValue = DhKeyHelper.generatePrivate(group, (SecureRandom) params.random);
        BigInteger publicValue = group.generator.modPow(privateValue, group.prime);
        return new KeyPairHolder(2, new DhPublicKey(publicValue, group), new DhPrivateKey(privateValue, group));
    }

    @Override
    public void onSample(SensorSample sample) {
    }

    /**
     * Replaces the target with the given parameters, so any object held before is dropped, then
     * checks the prime and the digest constraints before generateKeyPair can use them.
     */
    @Override
    public void initKeyGen(KeyGenSettings settings) {
        DhKeyGenParams params = (DhKeyGenParams) settings;
        this.target = params;
        CodecSupport.checkModulus(params.group.prime);
        DigestDefaults.checkConstraints();
    }

    @Override
    public void onRawSample(VendorRawImuSample report) {
    }

    /**
     * Mode 17 holds only the Context; the string argument is not stored.
     */
    public MultiWrapper(Context context, String str) {
        this.mode = 17;
        this.target = context;
    }

    @Override
    public void onVendorSample(VendorRawImuSample payload) {
    }

    /**
     * Any failure from the stream, including the checked IOException, is rethrown unchanged
     * without being declared; the same holds in writeByte.
     */
    public void writeBytes(byte[] bytes, int i, int i2) {
        try {
            ((OutputStream) this.target).write(bytes, i, i2);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void writeObject(Asn1Primitive value) {
        value.encode(this, true);
    }

    /**
     * Writes a constructed element in indefinite-length form: optional tag i, the length octet
     * 0x80, each element in turn, then two zero octets that end the contents.
     */
    public void writeSequence(boolean z, int i, Asn1InputStream[] elements) {
        writeTagIfSet(i, z);
        writeByte(128);
        writeAsn1Array(elements);
        writeByte(0);
        writeByte(0);
    }

    private final void noopSet(int i, boolean z, int i2) {
    }

    private final void noopFlag(boolean z) {
    }

    /**
     * Definite-length form: optional tag, the length from writeLength, then all content bytes.
     */
    public void writeTagged(int i, byte[] bytes, boolean z) {
        writeTagIfSet(i, z);
        writeLength(bytes.length);
        writeBytes(bytes, 0, bytes.length);
    }

    /**
     * SkeinEngine takes state size and output size in bits. The engine stays unusable until init
     * supplies a key.
     */
    public MultiWrapper(int i, int i2) {
        this.mode = 29;
        this.target = new SkeinEngine(i, i2);
    }

    /**
     * General form: the caller must pass a target whose type matches what the methods for mode i
     * cast to.
     */
    public MultiWrapper(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    /**
     * Leaves the target null; tryAcquire, for one, reads null as no earlier start time.
     */
    public MultiWrapper(int i, boolean z) {
        this.mode = i;
    }

    /**
     * Each element is first converted to its primitive form, then encoded in array order with the
     * tag flag set.
     */
    public void writeAsn1Array(Asn1InputStream[] elements) {
        for (Asn1InputStream element : elements) {
            element.toASN1Primitive().encode(this, true);
        }
    }

    public void writeObjects(Asn1Primitive[] values) {
        for (Asn1Primitive value : values) {
            value.encode(this, true);
        }
    }

    /**
     * Mode 12 resets the GCM cipher; any other mode resets the Skein engine.
     */
    public void reset() {
        switch (this.mode) {
            case 12:
                ((GCMModeCipher) this.target).reset();
                return;
            default:
                // Restores the keyed chain and starts a new message, so the MAC runs again
                // without calling init.
                ((SkeinEngine) this.target).reset();
                return;
        }
    }

    /**
     * Values below 128 take the short form, one octet. Larger ones fill a 5-byte buffer from the
     * end. Worked: 300 puts 0x2C at index 4 and 0x01 at index 3, so i2 is 3.
     */
    public void writeLength(int i) {
        if (i < 128) {
            writeByte(i);
            return;
        }
        byte[] bytes = new byte[5];
        int i2 = 5;
        do {
            i2--;
            bytes[i2] = (byte) i;
            i >>>= 8;
        } while (i != 0);
        // long form: count of length octets with the high bit set
        int i3 = 5 - i2;
        // With i2 3 the count is 2, so the prefix 0x82 goes to index 2 and the three octets 0x82
        // 0x01 0x2C are written.
        bytes[i2 - 1] = (byte) (128 | i3);
        writeBytes(bytes, i2 - 1, i3 + 1);
    }

    /**
     * Tag numbers below 30 merge with the class and form bits i into one octet. Larger numbers use
     * 0x1F and base-128 digits with the high bit set on all digits but the last.
     */
    public void writeTagHeader(int i, int i2) {
        if (i2 < 31) {
            writeByte(i | i2);
            return;
        }
        // Worked for tag 200: index 5 gets 72 (200&127), the loop puts 0x81 at index 4, and index
        // 3 gets i|0x1F, so three octets are written.
        byte[] bytes = new byte[6];
        int i4 = 5;
        bytes[5] = (byte) (i2 & 127);
        while (i2 > 127) {
            i2 >>>= 7;
            i4--;
            bytes[i4] = (byte) ((i2 & 127) | 128);
        }
        i4--;
        bytes[i4] = (byte) (i | 31);
        writeBytes(bytes, i4, 6 - i4);
    }

    public void writeTagIfSet(int i, boolean z) {
        if (z) {
            writeByte(i);
        }
    }

    /**
     * Mode 12 feeds the GCM cipher; other modes feed the Skein engine.
     */
    public void update(byte b) {
        switch (this.mode) {
            case 12: {
                // GMAC: the message is the associated data of a GCM run with no plaintext.
                ((GCMModeCipher) this.target).processAADByte(b);
                return;
            }
            default: {
                // Throws "Skein engine is not initialised." before init.
                ((SkeinEngine) this.target).update(b);
                return;
            }
        }
    }

    /**
     * Mode 5 holds an IdlePool built on the shared TaskScheduler with the given size and
     * keep-alive time.
     */
    public MultiWrapper(int i, long j, TimeUnit timeUnit) {
        this.mode = 5;
        IdlePool pool = new IdlePool(TaskScheduler.INSTANCE, i, j, timeUnit);
        this.target = pool;
    }

    public void writeByte(int i) {
        try {
            ((OutputStream) this.target).write(i);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Mode 16 gets a LinkedHashMap (used by createDigest and putEntry) and mode 26 a LinkedHashSet
     * (used by removeListener); every other mode gets a ConcurrentHashMap with initial capacity
     * 16.
     */
    public MultiWrapper(int i) {
        this.mode = i;
        if (i != 16) {
            if (i != 26) {
                this.target = new ConcurrentHashMap(16);
            } else {
                this.target = new LinkedHashSet();
            }
        } else {
            this.target = new LinkedHashMap();
        }
    }

    /**
     * Keys the MAC. Mode 12 needs IvParameters whose params is a ByteSegment key. Other modes take
     * SkeinParameters directly or wrap raw key bytes. Bad input goes to the argument error path,
     * and the method returns without keying if that call returns.
     */
    public void init(ParameterSpec parameterSpec) {
        switch (this.mode) {
            case 12:
                // GCM is started for encryption with a 128-bit tag and no initial associated text,
                // so later update calls supply the message as associated data.
                if (parameterSpec instanceof IvParameters) {
                    IvParameters ivParameters = (IvParameters) parameterSpec;
                    byte[] iv = ivParameters.iv;
                    ByteSegment key = (ByteSegment) ivParameters.params;
                    ((GCMModeCipher) this.target).init(true, new AEADParameters(new KeyParameter(key.bytes), 128, iv, null));
                } else {
                    Logger2.argumentError("GMAC requires ParametersWithIV");
                }
                return;
            default: {
                // Parameter type 0 is the Skein key slot, so raw bytes in a ByteSegment become the
                // MAC key.
                Integer keyType = 0;
                SkeinParameters skeinParams;
                if (parameterSpec instanceof SkeinParameters) {
                    skeinParams = (SkeinParameters) parameterSpec;
                } else {
                    if (!(parameterSpec instanceof ByteSegment)) {
                        Logger2.argumentError(StringFormat.concatObject("Invalid parameter passed to Skein MAC init - ", parameterSpec));
                        return;
                    }
                    Hashtable parameters = new Hashtable<>();
                    byte[] keyBytes = ((ByteSegment) parameterSpec).bytes;
                    if (keyBytes == null) {
                        Logger2.argumentError("Parameter value must not be null.");
                        return;
                    }
                    parameters.put(keyType, keyBytes);
                    skeinParams = new SkeinParameters.Builder(parameters).build();
                }
                // SkeinParameters given directly may lack a key; those are rejected rather than
                // running an unkeyed hash.
                if (skeinParams.getKey() != null) {
                    ((SkeinEngine) this.target).init(skeinParams);
                    return;
                }
                Logger2.argumentError("Skein MAC requires a key parameter.");
                return;
            }
        }
    }

    /**
     * Same dispatch as the single-byte update, over bytes[i] to bytes[i+i2-1].
     */
    public void update(byte[] bytes, int i, int i2) {
        switch (this.mode) {
            case 12:
                ((GCMModeCipher) this.target).processAADBytes(bytes, i, i2);
                return;
            default:
                ((SkeinEngine) this.target).update(bytes, i, i2);
                return;
        }
    }

    /**
     * Stores the physical pixel width and height of the display mode as a Point.
     */
    public MultiWrapper(Display.Mode mode) {
        this.mode = 10;
        if (mode != null) {
            this.target = new Point(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        } else {
            Logger2.nullError("mode == null, can't wrap a null reference");
            // Throwing null raises NullPointerException if the error helper returns, so a null
            // mode never builds an instance.
            throw null;
        }
    }

    public MultiWrapper(Display.Mode mode, Point point) {
        this.mode = 10;
        this.target = point;
    }

    /**
     * Synchronized, because the target holds the start time of the last accepted request and must
     * be read and written together. A token is issued only for a start time later than the last
     * accepted one, so each start is accepted once.
     */
    public synchronized AcquireToken tryAcquire(long now, long startTime, long duration, String tag) {
        if (startTime > 0) {
            long elapsed = now - startTime;
            // The start must lie in the past by no more than 1000000000 units, and the duration
            // must still exceed the time passed. Worked: now 1500, start 1000, duration 2000 gives
            // a token with 1500 remaining.
            if (elapsed >= 0 && elapsed <= 1000000000) {
                if (duration > elapsed) {
                    Long last = (Long) this.target;
                    // Equal or older start times are refused, so a repeat of the same request
                    // returns null.
                    if (last != null && startTime <= last.longValue()) {
                        return null;
                    }
                    this.target = Long.valueOf(startTime);
                    return new AcquireToken(startTime, duration - elapsed, tag);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Device messages may only go out once the control session is ENCRYPTED; otherwise the state
     * error path runs and null is returned.
     */
    public ArrayList sendDeviceMessage(int i, byte[] bytes) {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        dmsdpSession.ensureOpen();
        if (dmsdpSession.state == SecurityMode.ENCRYPTED) {
            ResponseSink responseSink = new ResponseSink();
            dmsdpSession.sendControlFrame(i, 1L, responseSink, bytes);
            return responseSink.events;
        }
        Logger2.stateError("\u63a7\u5236\u8fde\u63a5\u8fd8\u6ca1\u6709\u52a0\u5bc6\uff0c\u4e0d\u80fd\u53d1\u8bbe\u5907\u6d88\u606f");
        return null;
    }

    /**
     * The target must be the LinkedHashSet of mode 26; synchronized on this instance, so changes
     * to the set are serialized.
     */
    public synchronized void removeListener(SessionListener listener) {
        ((LinkedHashSet) this.target).remove(listener);
    }

    /**
     * Mode 4 turns a discovery result into a computer entry and tries to add it; other modes
     * forward the result to the DiscoveryService's listener, if one is set.
     */
    public void onDiscovered(NetworkAddress discovered) {
        switch (this.mode) {
            case 4: {
                ComputerManagerService computerManagerService = (ComputerManagerService) this.target;
                PeerInfo peerInfo = new PeerInfo();
                InetAddress inetAddress = discovered.address;
                // The port for both addresses is taken from discovered.scopeId.
                int port = discovered.scopeId;
                if (inetAddress != null) {
                    peerInfo.localAddress = new Address(inetAddress.getHostAddress(), port);
                    if (inetAddress instanceof Inet4Address) {
                        // Only an IPv4 local address is passed to prepareIpv4Computer; an IPv6
                        // address goes into its own field below.
                        computerManagerService.prepareIpv4Computer(peerInfo);
                    }
                }
                Inet6Address inet6Address = discovered.ipv6Address;
                if (inet6Address != null) {
                    peerInfo.ipv6Address = new Address(inet6Address.getHostAddress(), port);
                }
                try {
                    // tryAddComputer may block; a false result only logs that the computer did not
                    // answer.
                    if (!computerManagerService.tryAddComputer(peerInfo)) {
                        AppLogger.info("Auto-discovered PC failed to respond: " + peerInfo);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag after catching InterruptedException, so callers
                    // up the stack can still see it.
                    Thread.currentThread().interrupt();
                }
                return;
            }
            default: {
                // Forwarding reads the listener at call time, so updates arrive only while one is
                // registered.
                MultiWrapper listener = ((DiscoveryService) this.target).listener;
                if (listener != null) {
                    listener.onDiscovered(discovered);
                }
                return;
            }
        }
    }

    /**
     * Routes a computer update to whichever screen the mode names: mode 1 the app list, mode 18
     * the computer list, any other mode the shortcut launcher. UI work is posted with
     * runOnUiThread, because updates may arrive off the main thread.
     */
    public void onComputerUpdate(PeerInfo computer) {
        switch (this.mode) {
            case 1: {
                AppView appView = (AppView) this.target;
                // Updates are ignored while the screen is paused or when they concern another
                // computer; the UUID match ignores case.
                if (!appView.paused && computer.uuid.equalsIgnoreCase(appView.computerUuid)) {
                    int state = computer.state;
                    // State 2 and state 1 with a pair state other than 2 each post their own task;
                    // only the remaining cases look at the app data.
                    if (state == 2) {
                        appView.runOnUiThread(new TaskDispatcher(3, this));
                    } else if (state == 1 && computer.pairState != 2) {
                        appView.runOnUiThread(new PairRunnable(0, this, computer));
                    } else {
                        String serverVersion = computer.serverVersion;
                        // A changed serverVersion string is parsed as the app list, and the last
                        // running game is recorded first so the next update does not repost for
                        // the same game.
                        if (serverVersion != null && !serverVersion.equals(appView.lastServerVersion)) {
                            appView.lastRunningGameId = computer.runningGameId;
                            appView.lastServerVersion = computer.serverVersion;
                            try {
                                LinkedList apps = SessionQuitter.parseAppList(new StringReader(computer.serverVersion));
                                appView.runOnUiThread(new PairRunnable(2, appView, apps));
                                appView.runOnUiThread(new PairRunnable(1, appView, computer));
                                WaitDialog pendingAction = appView.pendingAction;
                                if (pendingAction != null) {
                                    pendingAction.dismiss();
                                    appView.pendingAction = null;
                                }
                            } catch (XmlPullParserException | IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no list change, the update is posted only when the running game
                            // id differs from the last one seen.
                            int runningGameId = computer.runningGameId;
                            if (runningGameId != appView.lastRunningGameId) {
                                appView.lastRunningGameId = runningGameId;
                                appView.runOnUiThread(new PairRunnable(1, appView, computer));
                            }
                        }
                    }
                }
                return;
            }
            case 18: {
                PcView pcView = (PcView) this.target;
                if (!pcView.paused) {
                    pcView.runOnUiThread(new PairRunnable(6, this, computer));
                    // Only computers with pair state 2 are pushed as shortcuts.
                    if (computer.pairState == 2) {
                        pcView.shortcutHelper.pushShortcut(computer, false, false);
                    }
                }
                return;
            }
            default: {
                String uuid = computer.uuid;
                // The target here is a ContextHolder whose wrapped handler holds the
                // ShortcutTrampoline activity.
                ServiceConnectionHandler holder = (ServiceConnectionHandler) ((ContextHolder) this.target).wrapped;
                if (uuid.equalsIgnoreCase(((ShortcutTrampoline) holder.target).computerUuid)) {
                    if (computer.state == 2 && computer.macAddress != null) {
                        ShortcutTrampoline trampoline = (ShortcutTrampoline) holder.target;
                        // Wake attempts are spent one per update; starting from 2, two updates
                        // send a wake and a third falls through to the UI post. A failed wake also
                        // falls through.
                        if (--trampoline.wakeAttemptsLeft >= 0) {
                            try {
                                WakeHelper.wake(trampoline.computer);
                                ShortcutTrampoline current = (ShortcutTrampoline) holder.target;
                                // After a wake the computer is marked offline and the method
                                // returns without posting, waiting for a fresh status.
                                current.managerBinder.markOffline(current.computer.uuid);
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Any state but 3 is posted to the activity for handling.
                    if (computer.state != 3) {
                        ((ShortcutTrampoline) holder.target).runOnUiThread(new PairRunnable(11, this, computer));
                    }
                }
                return;
            }
        }
    }

    /**
     * Mode 4 logs and prints the failure; other modes pass it on to the DiscoveryService listener,
     * if one is set.
     */
    public void onDiscoveryError(RuntimeException runtimeException) {
        switch (this.mode) {
            case 4:
                AppLogger.logWarning("mDNS discovery failed");
                runtimeException.printStackTrace();
                return;
            default: {
                MultiWrapper listener = ((DiscoveryService) this.target).listener;
                if (listener != null) {
                    listener.onDiscoveryError(runtimeException);
                }
                return;
            }
        }
    }

    /**
     * Re-encodes the certificate structure and parses it with the provider's factory. An
     * IOException becomes CertParsingException and a missing provider becomes
     * CertProviderException, both with the cause kept in underlying. Every throwable is then
     * rethrown without being declared.
     */
    public X509Certificate parseCertificate(CertHolder holder) {
        try {
            try {
                return (X509Certificate) ((CertFactoryProvider) this.target).certificateFactory().generateCertificate(new ByteArrayInputStream(holder.structure.getEncoded()));
            } catch (IOException e) {
                CertParsingException parsingException = new CertParsingException(StringFormat.appendMessage(e, new StringBuilder("exception parsing certificate: ")));
                parsingException.underlying = e;
                throw parsingException;
            } catch (NoSuchProviderException e) {
                CertProviderException providerException = new CertProviderException("cannot find required provider:" + e.getMessage());
                providerException.underlying = e;
                throw providerException;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Binder call with transaction code 9 on the target IBinder. Both parcels are recycled in
     * finally, even when the call throws.
     */
    public int queryPairStatus(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.nvidia.blakepairing.IExposedControllerBinder");
            obtain.writeString(str);
            ((IBinder) this.target).transact(9, obtain, obtain2, 0);
            // readException rethrows an exception sent back by the remote side before the reply
            // int is read.
            obtain2.readException();
            int readInt = obtain2.readInt();
            // Reply 1 maps to 2 and 2 maps to 3; any other reply becomes 1.
            if (readInt != 1) {
                if (readInt == 2) {
                    return 3;
                }
                return 1;
            }
            return 2;
        } finally {
            obtain.recycle();
            obtain2.recycle();
        }
    }

    /**
     * Transaction 11, mapping reply 1 to 2, 2 to 3 and 3 to 4; any other reply becomes 1.
     */
    public int queryPairResult(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.nvidia.blakepairing.IExposedControllerBinder");
            obtain.writeString(str);
            ((IBinder) this.target).transact(11, obtain, obtain2, 0);
            obtain2.readException();
            int readInt = obtain2.readInt();
            if (readInt != 1) {
                if (readInt != 2) {
                    if (readInt != 3) {
                        return 1;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        } finally {
            obtain.recycle();
            obtain2.recycle();
        }
    }

    /**
     * Transaction 13 returns the reply int unchanged.
     */
    public int queryPairFlag(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.nvidia.blakepairing.IExposedControllerBinder");
            obtain.writeString(str);
            ((IBinder) this.target).transact(13, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readInt();
        } finally {
            obtain.recycle();
            obtain2.recycle();
        }
    }

    /**
     * Transaction 21 sends one int.
     */
    public void sendSignal(int i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.nvidia.blakepairing.IExposedControllerBinder");
            obtain.writeInt(i);
            ((IBinder) this.target).transact(21, obtain, obtain2, 0);
            obtain2.readException();
            // The reply int is read but not used.
            obtain2.readInt();
        } finally {
            obtain.recycle();
            obtain2.recycle();
        }
    }

    /**
     * Transaction 28 returns a string; only the part before the first semicolon is parsed, so
     * "5;x" gives 5.
     */
    public int queryParameter(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.nvidia.blakepairing.IExposedControllerBinder");
            obtain.writeString(str);
            ((IBinder) this.target).transact(28, obtain, obtain2, 0);
            obtain2.readException();
            String readString = obtain2.readString();
            if (readString == null || readString.isEmpty()) {
                return -1;
            }
            try {
                // A null, empty or non-numeric first field all yield -1, so -1 cannot be told
                // apart from a returned -1.
                return Integer.parseInt(readString.split(";")[0]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        } finally {
            obtain.recycle();
            obtain2.recycle();
        }
    }

    /**
     * Transaction 18 with a name and two ints; any nonzero reply counts as success.
     */
    public boolean setDisplayOption(String str, int i, int i2) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.nvidia.blakepairing.IExposedControllerBinder");
            obtain.writeString(str);
            obtain.writeInt(i);
            obtain.writeInt(i2);
            ((IBinder) this.target).transact(18, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readInt() != 0;
        } finally {
            obtain.recycle();
            obtain2.recycle();
        }
    }

    /**
     * Returns the entry the key held before, or null if it was new; the target is the
     * LinkedHashMap of mode 16.
     */
    public ObjectHolder putEntry(String str, ObjectHolder item) {
        return (ObjectHolder) ((LinkedHashMap) this.target).put(str, item);
    }

    /**
     * Only mode 23 reacts, by adjusting the receiver activity's stream view and logging the
     * presentation mode; other modes ignore the event.
     */
    @Override
    public void onEvent(int width, boolean configured, int height) {
        switch (this.mode) {
            case 23: {
                ReceiverPlayerActivity activity = (ReceiverPlayerActivity) this.target;
                if (activity.spatialSession == null) {
                    // The aspect ratio follows the stream only when no spatial session is set. A
                    // configured presentation turns orientation matching off.
                    activity.streamView.setMatchOutputOrientation(!configured);
                    activity.streamView.setDesiredAspectRatio((double) width / height);
                }
                Log.i("MiracastReceiver",
                        new StringBuilder("Presentation=").append(configured ? "configured" : "long-edge alignment")
                                .append(" stream=").append(width).append("x").append(height).toString());
                return;
            }
            default:
                return;
        }
    }

    /**
     * Mode 23 drives the receiver activity from a status code: 2 means streaming, 1 streams only
     * when showOnConnect is set, and zero or below stops. Other modes treat the target as an
     * OutputTarget for a second receiver path.
     */
    @Override
    public void onMessage(int status, String message, int width, int height) {
        switch (this.mode) {
            case 23: {
                ReceiverPlayerActivity activity = (ReceiverPlayerActivity) this.target;
                // The aspect ratio is updated only for positive sizes and only without a spatial
                // session, so a status without a size keeps the previous ratio.
                if (activity.spatialSession == null && width > 0 && height > 0) {
                    activity.streamView.setDesiredAspectRatio((double) width / height);
                }
                // status <= 0 always wins: streaming is forced off and orientation matching
                // disabled.
                boolean streaming = status == 2 || activity.showOnConnect && status == 1;
                if (status <= 0) {
                    activity.streamView.setMatchOutputOrientation(false);
                    streaming = false;
                }
                WifiDirectController2 wfdController = activity.wifiAdvertiser;
                if (wfdController != null) {
                    // The advertised availability flag is true once the stream has stopped, and it
                    // is stored in the controller's legacyDeviceType field.
                    boolean available = status <= 0;
                    // The update is sent only when the flag changes and the controller is open
                    // with a channel; a failure there is logged and does not stop the status
                    // update.
                    if (!wfdController.closed && wfdController.channel != null && wfdController.legacyDeviceType != available) {
                        wfdController.legacyDeviceType = available;
                        try {
                            wfdController.setWfdInfo(true, new WfdAvailabilityListener());
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            Log.w("MiracastReceiver", "WFD availability update failed", e);
                        }
                    }
                }
                // An error message is shown only for negative status; other states show no text.
                activity.showStatus(streaming, status < 0 ? message : null);
                Log.i("MiracastReceiver", message + " " + width + "x" + height);
                return;
            }
            default: {
                // The OutputTarget links a callback to the activity instance that created it.
                OutputTarget callback = (OutputTarget) this.target;
                // Callbacks from an older output are dropped when its id no longer equals the
                // activity's session generation.
                if (callback.outputId == callback.activity.sessionGeneration) {
                    if (status == 1) {
                        ReceiverPlayerActivity.applyVideoSize(callback.activity, width, height);
                    } else if (status == 2) {
                        WifiDirectController connection = callback.activity.carlink.advertiseSession;
                        if (connection != null) {
                            ControlSession videoChannel = connection.controlSession;
                            // On the first rendered frame, a task is queued on the control session
                            // unless its state is 4.
                            if (videoChannel != null && videoChannel.state != 4) {
                                videoChannel.enqueue(new ChannelTask(videoChannel, 0));
                            }
                        }
                        Log.i("CarlinkReceiver", "CarLink video frame rendered");
                        callback.activity.showStatus(true, null);
                    } else if (status < 0) {
                        callback.activity.teardown();
                        callback.activity.showStatus(false, message);
                    }
                }
                return;
            }
        }
    }

    /**
     * Checks the port range 1 to 65535 and that the session is open, then returns the event list
     * of a new ResponseSink.
     */
    public ArrayList allocatePort(int i) {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        if (1 <= i && i < 65536) {
            dmsdpSession.ensureOpen();
            return new ResponseSink().events;
        }
        Logger2.rangeError(ArrayHashUtils.withNumber(i, "\u7aef\u53e3\u8d85\u51fa\u8303\u56f4: "));
        return null;
    }

    /**
     * Handles the close of one stream. Once the session has a protocol error or is closed it
     * returns the shared empty list and does not touch lastSeenTime. Stream types 2, 3 and 5
     * produce no work, and audio errors become an AudioControlEvent instead of a thrown exception.
     */
    public List processCommand(StreamType streamType, long j) throws FrameException {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        if (!dmsdpSession.protocolError && !dmsdpSession.closed) {
            dmsdpSession.lastSeenTime = j;
            ResponseSink responseSink = new ResponseSink();
            int ordinal = streamType.ordinal();
            ArrayList events = responseSink.events;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2 && ordinal != 3) {
                        if (ordinal != 4) {
                            if (ordinal != 5) {
                                Logger2.unreachable();
                                return null;
                            }
                        } else {
                            try {
                                SpeakerSessionManager speakerSessionManager = dmsdpSession.audioChannel;
                                if (speakerSessionManager != null) {
                                    speakerSessionManager.onPause(responseSink);
                                }
                            } catch (RuntimeException e) {
                                events.add(new AudioControlEvent(0, StringFormat.join("\u97f3\u9891\u5904\u7406\u51fa\u9519\uff08", e.getClass().getSimpleName(), "\uff1a", e.getMessage(), "\uff09\uff0c\u5df2\u5ffd\u7565")));
                            }
                        }
                    }
                } else {
                    // Leftover bytes in the control buffer mean a frame was cut off by the close.
                    boolean incomplete = dmsdpSession.controlBuffer.buffer.available() > 0;
                    dmsdpSession.state = SecurityMode.CLOSED;
                    dmsdpSession.keepAlive = null;
                    dmsdpSession.udpKeepAlive = null;
                    // The FrameException is thrown from a try whose finally marks the protocol
                    // error and drops both keepalives, so the flags are set before it reaches the
                    // caller.
                    if (incomplete) {
                        try {
                            throw new FrameException("\u63a7\u5236\u8fde\u63a5\u5173\u95ed\u65f6\u7559\u4e0b\u4e0d\u5b8c\u6574\u7684\u5e27", null);
                        } finally {
                            dmsdpSession.protocolError = true;
                            dmsdpSession.keepAlive = null;
                            dmsdpSession.udpKeepAlive = null;
                        }
                    }
                }
            } else {
                // The session stream gets the same rule: leftover bytes mark a protocol error,
                // stop keepalives and throw.
                try {
                    if (dmsdpSession.sessionBuffer.buffer.available() > 0) {
                        throw new FrameException("\u4e1a\u52a1 20 \u8fde\u63a5\u5173\u95ed\u65f6\u7559\u4e0b\u4e0d\u5b8c\u6574\u7684\u5e27", null);
                    }
                } catch (Throwable th) {
                    dmsdpSession.protocolError = true;
                    dmsdpSession.keepAlive = null;
                    dmsdpSession.udpKeepAlive = null;
                    throw th;
                }
            }
            return events;
        }
        return EmptyCollections.INSTANCE;
    }

    /**
     * Sets the control listening port. The first call fixes it; a later call with the same port is
     * accepted, and a different port hits the state error path.
     */
    public ArrayList openListenPort(int i) {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        if (1 <= i && i < 65536) {
            dmsdpSession.ensureOpen();
            int i2 = dmsdpSession.sessionStatus;
            if (i2 != 0 && i2 != i) {
                Logger2.stateError("\u63a7\u5236\u76d1\u542c\u7aef\u53e3\u4e0d\u80fd\u66f4\u6362");
                return null;
            }
            dmsdpSession.sessionStatus = i;
            ArrayList list = new ArrayList();
            // One SESSION message with the encoded port is produced per pending count; a count of
            // 2 gives two messages, and the count is cleared afterwards.
            int i3 = dmsdpSession.frameCount;
            for (int i4 = 0; i4 < i3; i4++) {
                byte[] portBytes = MathUtils.encodeSessionStatus(i);
                list.add(new SendMessage(StreamType.SESSION, portBytes));
            }
            dmsdpSession.frameCount = 0;
            return list;
        }
        Logger2.rangeError(ArrayHashUtils.withNumber(i, "\u7aef\u53e3\u8d85\u51fa\u8303\u56f4: "));
        return null;
    }

    /**
     * A closed session ignores the result; a granted permission starts a session with the device
     * and a denial reports a connection failure.
     */
    @Override
    public void onPermissionResult(ConnectedGlasses connectedGlasses, boolean z) {
        if (((CooperativeSession) this.target).closed) {
            return;
        }
        if (z) {
            ((CooperativeSession) this.target).startSession(connectedGlasses);
        } else {
            ((CooperativeSession) this.target).reportConnectionFailure("ar-glass-lib USB \u6743\u9650\u88ab\u62d2\u7edd");
        }
    }

    /**
     * Both branches return immediately, so enabling or disabling has no effect for any mode.
     */
    @Override
    public void setEnabled(boolean enabled) {
        switch (this.mode) {
            case 23:
                return;
            default:
                // Carlink touch is gated by the activity's resumed state, so there is nothing to
                // switch here.
                return;
        }
    }

    /**
     * Starts the RTSP exchange and may only be called once; a second call throws
     * IllegalStateException. started is set even when the session is already closed, so a later
     * receiveData is still allowed.
     */
    public List announce() {
        HiSightConnection rtspSession = (HiSightConnection) this.target;
        synchronized (rtspSession.keyLock) {
            if (rtspSession.started) {
                throw new IllegalStateException("start() 只能调用一次");
            }
            rtspSession.started = true;
            if (rtspSession.closed) {
                return EmptyCollections.INSTANCE;
            }
            // CSeq 1 is recorded as a pending ANNOUNCE so the response with that sequence can be
            // matched.
            rtspSession.cseq = 1;
            rtspSession.pendingRequests.put(1, "ANNOUNCE");
            // Content-Length 55 is the byte count of the body line, 53 characters plus CRLF;
            // changing the body requires changing this number.
            return BluetoothSupport.listOf(rtspSession.buildPacket("ANNOUNCE * RTSP/1.0\r\nCSeq: 1\r\nContent-Type: text/parameters\r\nContent-Length: 55\r\n\r\nencrypt_description: encrypt_list=aes128ctr;version=1\r\n"));
        }
    }

    /**
     * Needs a SETUP answer with a remote-control port and may run only once; each violation throws
     * IllegalStateException. A closed or failed session returns the empty list instead.
     */
    public List startRemoteControl() {
        List list;
        HiSightConnection rtspSession = (HiSightConnection) this.target;
        synchronized (rtspSession.keyLock) {
            if (!rtspSession.closed && !rtspSession.failed) {
                SetupResult setupResult = rtspSession.setupResult;
                if (setupResult == null) {
                    throw new IllegalStateException("\u8fd8\u6ca1\u6709\u6536\u5230 SETUP \u5e94\u7b54");
                }
                // A remotePort of -1 means the SETUP answer carried no remote-control port.
                if (setupResult.remotePort == -1) {
                    throw new IllegalStateException("\u624b\u673a\u6ca1\u6709\u7ed9\u56de\u63a7\u7aef\u53e3");
                }
                if (!rtspSession.remoteControlConnected) {
                    rtspSession.remoteControlConnected = true;
                    // remoteLock is taken inside keyLock here and in stopRemoteControl; keeping
                    // that order avoids a lock cycle between the two.
                    synchronized (rtspSession.remoteLock) {
                        rtspSession.remoteControlActive = true;
                    }
                    list = rtspSession.onChannelConnected();
                } else {
                    throw new IllegalStateException("\u91cd\u590d\u901a\u77e5\u56de\u63a7\u5df2\u8fde\u63a5");
                }
            } else {
                return EmptyCollections.INSTANCE;
            }
        }
        return list;
    }

    /**
     * Feeds i inbound bytes of one stream type to the session and returns the events produced.
     * checkRange validates i against the array before anything else runs.
     */
    public ArrayList processInput(StreamType streamType, byte[] bytes, int i, long j) {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        HiSightConnection.checkRange(i, bytes);
        dmsdpSession.ensureOpen();
        dmsdpSession.lastSeenTime = j;
        ResponseSink responseSink = new ResponseSink();
        int ordinal = streamType.ordinal();
        ArrayList events = responseSink.events;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2 && ordinal != 3) {
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            Logger2.unreachable();
                            return null;
                        }
                    } else {
                        try {
                            SpeakerSessionManager speakerSessionManager = dmsdpSession.audioChannel;
                            if (speakerSessionManager != null) {
                                speakerSessionManager.onAudioData(bytes, i, responseSink);
                            }
                        } catch (RuntimeException e) {
                            events.add(new AudioControlEvent(0, StringFormat.join("\u97f3\u9891\u5904\u7406\u51fa\u9519\uff08", e.getClass().getSimpleName(), "\uff1a", e.getMessage(), "\uff09\uff0c\u5df2\u5ffd\u7565")));
                        }
                    }
                } else {
                    Logger2.stateError("\u6ca1\u6709\u542f\u7528\u6587\u4ef6\u5206\u4eab");
                    return null;
                }
            } else {
                // Control data is accepted only in the PLAINTEXT or ENCRYPTED state; any other
                // state logs and returns null.
                SecurityMode securityMode = dmsdpSession.state;
                if (securityMode != SecurityMode.PLAINTEXT && securityMode != SecurityMode.ENCRYPTED) {
                    ErrorLogger.error("\u63a7\u5236\u8fde\u63a5\u4e0d\u5728\u53ef\u6536\u6570\u636e\u7684\u72b6\u6001: ", securityMode);
                    return null;
                }
                try {
                    dmsdpSession.onControlData(i, j, responseSink, bytes);
                } catch (Throwable th) {
                    // Any failure while handling control or session data marks the protocol error
                    // and stops both keepalives before rethrowing, so later polls return the empty
                    // list.
                    dmsdpSession.protocolError = true;
                    dmsdpSession.keepAlive = null;
                    dmsdpSession.udpKeepAlive = null;
                    throw th;
                }
            }
        } else {
            try {
                dmsdpSession.onSessionData(bytes, i, responseSink);
            } catch (Throwable th) {
                dmsdpSession.protocolError = true;
                dmsdpSession.keepAlive = null;
                dmsdpSession.udpKeepAlive = null;
                throw th;
            }
        }
        return events;
    }

    /**
     * Timer tick at time j. It does nothing after a protocol error or close. Keepalives run only
     * in the ENCRYPTED state, and each side does work only when its deadline has passed.
     */
    public List pollOutput(long j) {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        boolean controlClosed = dmsdpSession.protocolError;
        EmptyCollections empty = EmptyCollections.INSTANCE;
        if (!controlClosed && !dmsdpSession.closed) {
            dmsdpSession.lastSeenTime = j;
            ResponseSink responseSink = new ResponseSink();
            ArrayList events = responseSink.events;
            if (dmsdpSession.state == SecurityMode.ENCRYPTED) {
                // TCP keepalive: GET_PARAMETER once per second, timeout after 10 unanswered rounds
                DeadlineHolder tcpKeepAlive = dmsdpSession.keepAlive;
                if (tcpKeepAlive != null) {
                    Long deadline = tcpKeepAlive.deadline;
                    SendStatus tcpStatus = SendStatus.NONE;
                    // A null deadline means the timer is disarmed, which happens after a timeout,
                    // so a timeout is reported once.
                    if (deadline != null && j >= deadline) {
                        boolean timedOut = false;
                        // An answered round clears the missed count; otherwise it rises, and the
                        // tenth unanswered deadline in a row is a timeout.
                        if (tcpKeepAlive.answered) {
                            tcpKeepAlive.missed = 0;
                            tcpKeepAlive.answered = false;
                        } else if (++tcpKeepAlive.missed >= 10) {
                            tcpKeepAlive.deadline = null;
                            tcpStatus = SendStatus.TIMEOUT;
                            timedOut = true;
                        }
                        // The next deadline is set even when sending is disabled, so the miss
                        // count keeps advancing.
                        if (!timedOut) {
                            tcpKeepAlive.deadline = j + 1000L;
                            if (tcpKeepAlive.enabled) {
                                tcpStatus = SendStatus.SEND;
                            }
                        }
                    }
                    // SendStatus ordinal 1 sends GET_PARAMETER and ordinal 2 reports the timeout.
                    int ordinal = tcpStatus.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                Logger2.unreachable();
                                return null;
                            }
                            events.add(new KeepAliveTimeout(SocketProtocol.TCP));
                        } else {
                            dmsdpSession.sendRequest("GET_PARAMETER", empty, responseSink);
                        }
                    }
                }
                // UDP keepalive: a pair of encrypted packets on every second tick
                TimerInfo udpKeepAlive = dmsdpSession.udpKeepAlive;
                if (udpKeepAlive != null) {
                    Long nextDeadline = udpKeepAlive.deadline;
                    SendStatus udpStatus = SendStatus.NONE;
                    if (nextDeadline != null && j >= nextDeadline) {
                        int sent = udpKeepAlive.sentCount;
                        int period = udpKeepAlive.period;
                        boolean timedOut = false;
                        // With period 2 the check window is 160 ticks; with period 30 it is 2400.
                        // A window with nothing received times out, and one with any reply
                        // restarts both counters.
                        if (sent > period * 160 / 2) {
                            if (udpKeepAlive.receivedCount == 0) {
                                udpKeepAlive.deadline = null;
                                udpStatus = SendStatus.TIMEOUT;
                                timedOut = true;
                            } else {
                                udpKeepAlive.sentCount = 0;
                                udpKeepAlive.receivedCount = 0;
                            }
                        }
                        if (!timedOut) {
                            udpKeepAlive.sentCount++;
                            // Ticks are spaced period*500 units apart, so period 2 gives 1000, the
                            // same as the TCP interval.
                            udpKeepAlive.deadline = period * 500L + j;
                            // Sending happens only on even tick counts, that is every second tick.
                            if (udpKeepAlive.sentCount % 2 == 0) {
                                udpStatus = SendStatus.SEND;
                            }
                        }
                    }
                    int ordinal = udpStatus.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            // The UDP timeout returns at once with the events gathered so far.
                            if (ordinal == 2) {
                                events.add(new KeepAliveTimeout(SocketProtocol.UDP));
                                return events;
                            }
                            Logger2.unreachable();
                            return null;
                        }
                        // Each of the two packets is encrypted separately with the session random.
                        for (int i = 0; i < 2; i++) {
                            Cipher2 cipher = dmsdpSession.cipher;
                            SecureRandom random = dmsdpSession.random;
                            byte[] plain = new byte[16];
                            // Byte 5 is always 10. In long-period mode bytes 6 and 7 become 10 and
                            // 0xDE, and the int 30 goes at offset 8, the same marker
                            // parseUdpPacket checks.
                            plain[5] = 10;
                            if (udpKeepAlive.longPeriod) {
                                plain[6] = 10;
                                plain[7] = -34;
                                DigitsKt.writeInt(8, 30, plain);
                            }
                            // The ciphertext is framed with type octet 171, the value
                            // parseUdpPacket requires in the first byte.
                            byte[] packet = ByteArrays.frame(171, Cipher2.encrypt(cipher, random, plain));
                            events.add(new KeepaliveData(packet));
                        }
                    }
                }
            }
            return events;
        }
        return empty;
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable propagates as is, and the
        // RuntimeException return type lets callers write throw rethrow(th) to end the path for
        // the compiler.
        throw (T) thrown;
    }

    /**
     * Opens one stream of the session at time j. The control stream may be opened only once, from
     * NOT_CONNECTED; audio opening reports its errors as events; types 2 and 3 hit the state error
     * path.
     */
    public ArrayList openStream(StreamType streamType, long j) {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        dmsdpSession.ensureOpen();
        dmsdpSession.lastSeenTime = j;
        ResponseSink responseSink = new ResponseSink();
        int ordinal = streamType.ordinal();
        ArrayList events = responseSink.events;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2 && ordinal != 3) {
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            Logger2.unreachable();
                            return null;
                        }
                    } else {
                        try {
                            SpeakerSessionManager speakerSessionManager = dmsdpSession.audioChannel;
                            if (speakerSessionManager != null) {
                                speakerSessionManager.onPortConnected(j, responseSink);
                            }
                        } catch (RuntimeException e) {
                            events.add(new AudioControlEvent(0, StringFormat.join("\u97f3\u9891\u5904\u7406\u51fa\u9519\uff08", e.getClass().getSimpleName(), "\uff1a", e.getMessage(), "\uff09\uff0c\u5df2\u5ffd\u7565")));
                        }
                    }
                } else {
                    Logger2.stateError("\u6ca1\u6709\u542f\u7528\u6587\u4ef6\u5206\u4eab");
                    return null;
                }
            } else if (dmsdpSession.state == SecurityMode.NOT_CONNECTED) {
                // Moving to PLAINTEXT first lets the control replies to the OPTIONS request be
                // processed by processInput. KaRetry advertises 160, the factor pollOutput uses
                // for its UDP window.
                dmsdpSession.state = SecurityMode.PLAINTEXT;
                dmsdpSession.sendRequest("OPTIONS", ListUtils.listOf(new FrameSpan[]{new FrameSpan("CryptoVer", "1"), new FrameSpan("CryptoAbility", "222"), new FrameSpan("CryptoAlg", "aes128-ctr"), new FrameSpan("UdpKA", "1"), new FrameSpan("KaRetry", String.valueOf(160)), new FrameSpan("LowDelay", "1")}), responseSink);
            } else {
                Logger2.stateError("\u63a7\u5236\u8fde\u63a5\u53ea\u80fd\u5efa\u7acb\u4e00\u6b21");
                return null;
            }
        }
        return events;
    }

    /**
     * Checks one inbound UDP keepalive and updates the period from it. A session with no UDP
     * keepalive armed returns the empty list.
     */
    public List parseUdpPacket(int i, byte[] bytes) {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        HiSightConnection.checkRange(i, bytes);
        dmsdpSession.ensureOpen();
        TimerInfo timerInfo = dmsdpSession.udpKeepAlive;
        if (timerInfo == null) {
            return EmptyCollections.INSTANCE;
        }
        Cipher2 cipher = dmsdpSession.cipher;
        // Packets shorter than 3 bytes, or whose first byte is not 171, take the final error path.
        if (i >= 3) {
            if ((bytes[0] & 0xff) == 171) {
                int i2 = i - 3;
                // Bytes 1 and 2 hold the ciphertext length big-endian and must equal i-3; a
                // 35-byte packet must carry 32.
                if (((bytes[2] & 0xff) | ((bytes[1] & 0xff) << 8)) == i2) {
                    byte[] plain = cipher.decrypt(3, i2, bytes);
                    if (plain.length != 16) {
                        Logger2.protocolError("UDP \u4fdd\u6d3b\u660e\u6587\u4e0d\u662f 16 \u5b57\u8282", null);
                        return null;
                    }
                    // After decryption the plaintext must be exactly 16 bytes and start with the
                    // six bytes of TimerInfo.PREFIX.
                    for (int i3 = 0; i3 < 6; i3++) {
                        if (plain[i3] != TimerInfo.PREFIX[i3]) {
                            Logger2.protocolError("UDP \u4fdd\u6d3b\u660e\u6587\u524d\u7f00\u4e0d\u5bf9", null);
                            return null;
                        }
                    }
                    ArrayList list = new ArrayList();
                    // The long-period marker sets the period to 30, and its absence to 2. An event
                    // is produced only when the mode changes, and receivedCount feeds the timeout
                    // check in pollOutput.
                    boolean z = (plain[6] & 0xff) == 10 && (plain[7] & 0xff) == 222 && DigitsKt.readInt(8, plain) == 30;
                    boolean z2 = z != timerInfo.longPeriod;
                    timerInfo.longPeriod = z;
                    timerInfo.period = z ? 30 : 2;
                    timerInfo.receivedCount++;
                    if (z2) {
                        list.add(new KeepAlivePeriodChanged(z));
                    }
                    return list;
                }
                Logger2.protocolError("UDP \u4fdd\u6d3b\u957f\u5ea6\u5b57\u6bb5\u4e0e\u6570\u636e\u62a5\u4e0d\u7b26", null);
                return null;
            }
        }
        Logger2.protocolError("UDP \u4fdd\u6d3b\u4e0d\u662f\u52a0\u5bc6\u5e27", null);
        return null;
    }

    /**
     * The remote-control connection expects no inbound data: a nonzero length while the session is
     * open is a protocol error, while zero bytes or a closed session pass silently.
     */
    public void checkSessionData(int i, byte[] bytes) {
        HiSightConnection rtspSession = (HiSightConnection) this.target;
        HiSightConnection.checkRange(i, bytes);
        if (i != 0 && !rtspSession.closed) {
            Logger2.protocolError(StringFormat.surround(i, "\u56de\u63a7\u8fde\u63a5\u6536\u5230\u672a\u5b9a\u4e49\u7684\u5165\u7ad9\u6570\u636e\uff08", " \u5b57\u8282\uff09"), null);
        }
    }

    /**
     * Clears the active touch and pressed keys under remoteLock so no input stays held, then tears
     * down with the messages queued so far and returns them. A closed session returns the empty
     * list.
     */
    public List stopRemoteControl() {
        List list;
        HiSightConnection rtspSession = (HiSightConnection) this.target;
        synchronized (rtspSession.keyLock) {
            if (rtspSession.closed) {
                return EmptyCollections.INSTANCE;
            }
            synchronized (rtspSession.remoteLock) {
                RemoteCipher inputCommandEncoder = rtspSession.remoteCipher;
                if (inputCommandEncoder != null) {
                    inputCommandEncoder.activeTouch = null;
                    inputCommandEncoder.pressedKeys.clear();
                }
                rtspSession.remoteControlActive = false;
            }
            // The pending messages are copied and cleared before teardown, so each is returned
            // exactly once, including events saved by a failed receiveData.
            ArrayList copy = new ArrayList(rtspSession.pendingMessages);
            rtspSession.pendingMessages.clear();
            rtspSession.teardown(TeardownReason.REMOTE_CONTROL_CLOSED, copy, true, false);
            list = copy;
        }
        return list;
    }

    /**
     * Needs a SETUP answer and may run only once; a closed or failed session returns the empty
     * list.
     */
    public List startVideo() {
        HiSightConnection rtspSession = (HiSightConnection) this.target;
        synchronized (rtspSession.keyLock) {
            if (!rtspSession.closed && !rtspSession.failed) {
                if (rtspSession.setupResult == null) {
                    throw new IllegalStateException("\u8fd8\u6ca1\u6709\u6536\u5230 SETUP \u5e94\u7b54");
                }
                if (!rtspSession.videoConnected) {
                    rtspSession.videoConnected = true;
                    return rtspSession.onChannelConnected();
                }
                throw new IllegalStateException("\u91cd\u590d\u901a\u77e5\u89c6\u9891\u5df2\u8fde\u63a5");
            }
            return EmptyCollections.INSTANCE;
        }
    }

    /**
     * Needs announce first. Appends the bytes to the frame reader and processes every complete
     * frame, stopping when no frame is left or the session closes.
     */
    public List receiveData(long j, int i, byte[] bytes) throws IOException {
        ArrayList list;
        HiSightConnection rtspSession = (HiSightConnection) this.target;
        HiSightConnection.checkRange(i, bytes);
        synchronized (rtspSession.keyLock) {
            if (!rtspSession.started) {
                throw new IllegalStateException("先调用 start()");
            }
            if (rtspSession.closed || rtspSession.failed) {
                return EmptyCollections.INSTANCE;
            }
            list = new ArrayList();
            try {
                FrameReader frameReader = rtspSession.reader;
                // Bytes may arrive in any split; incomplete frames stay buffered until later calls
                // complete them.
                frameReader.buffer.append(0, i, bytes);
                while (!rtspSession.closed) {
                    byte[] frame = rtspSession.reader.readControlFrame();
                    if (frame == null) {
                        break;
                    }
                    RtspMessage message = null;
                    if (rtspSession.encrypted) {
                        Cipher2 cipher = rtspSession.cipher;
                        int length = frame.length;
                        // Encrypted frames shorter than 16 bytes cannot hold the IV and go to the
                        // protocol error path.
                        if (length >= 16) {
                            frame = cipher.decrypt(0, length, frame);
                        } else {
                            Logger2.protocolError("\u52a0\u5bc6\u5355\u5143\u4e0d\u8db3 16 \u5b57\u8282\uff0c\u7f3a\u5c11 IV", null);
                            frame = null;
                        }
                    }
                    try {
                        message = RtspParser.parseMessage(frame);
                    } catch (FrameException e) {
                        // The strict parser is tried first, then the lenient one; the strict
                        // parser's error is rethrown only when the lenient one also gives no
                        // message.
                        try {
                            message = RtspParser.parseLenient(frame);
                        } catch (RuntimeException ignored) {
                        }
                        if (message == null) {
                            throw e;
                        }
                    }
                    rtspSession.handleMessage(message, list, j);
                }
            } catch (Exception e) {
                // On failure the session is marked failed and events gathered in this call are
                // saved in pendingMessages, where the stop methods later return them.
                rtspSession.failed = true;
                rtspSession.pendingMessages.addAll(list);
                throw e;
            }
        }
        return list;
    }

    /**
     * Before teardown, checks under pendingLock whether the video stream failed or ended
     * mid-packet or mid-PES, and reports any case through the protocol error path.
     */
    public List stopVideo() {
        List list;
        HiSightConnection rtspSession = (HiSightConnection) this.target;
        if (rtspSession.closed) {
            return EmptyCollections.INSTANCE;
        }
        synchronized (rtspSession.pendingLock) {
            CipherSession cipherSession = rtspSession.cipherSession;
            if (cipherSession.failed) {
                Logger2.protocolError("视频流已经失败", null);
            } else if (cipherSession.pendingPackets != 0 || cipherSession.pendingFragments != 0) {
                Logger2.protocolError("视频连接结束时仍有未收完的 RTP 包", null);
            } else if (cipherSession.pesBytes != 0) {
                Logger2.protocolError("视频连接结束时 PES 缺少结尾 marker", null);
            }
        }
        // closed is checked again under keyLock, since another thread may have closed the session
        // after the first check.
        synchronized (rtspSession.keyLock) {
            if (rtspSession.closed) {
                return EmptyCollections.INSTANCE;
            }
            ArrayList copy = new ArrayList(rtspSession.pendingMessages);
            rtspSession.pendingMessages.clear();
            rtspSession.teardown(TeardownReason.VIDEO_CLOSED, copy, true, true);
            list = copy;
        }
        return list;
    }

    /**
     * Final close: the audio channel is reset with the last seen time, then the session is marked
     * closed and both keepalives dropped, so later polls and stream closes return the empty list.
     */
    public List drainAudio() {
        ProtocolClient dmsdpSession = (ProtocolClient) this.target;
        if (dmsdpSession.closed) {
            return EmptyCollections.INSTANCE;
        }
        ResponseSink responseSink = new ResponseSink();
        SpeakerSessionManager speakerSessionManager = dmsdpSession.audioChannel;
        ArrayList events = responseSink.events;
        if (speakerSessionManager != null) {
            try {
                speakerSessionManager.onSessionReset(dmsdpSession.lastSeenTime, responseSink);
            } catch (RuntimeException e) {
                events.add(new AudioControlEvent(0, StringFormat.join("\u97f3\u9891\u5904\u7406\u51fa\u9519\uff08", e.getClass().getSimpleName(), "\uff1a", e.getMessage(), "\uff09\uff0c\u5df2\u5ffd\u7565")));
            }
        }
        // closed is set after the audio reset, so the reset can still run while the session counts
        // as open.
        dmsdpSession.closed = true;
        dmsdpSession.keepAlive = null;
        dmsdpSession.udpKeepAlive = null;
        return events;
    }
}
