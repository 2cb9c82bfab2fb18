/*
 * Packs many unrelated roles into one holder whose final kind field decides what the three untyped
 * slots primary, state and extra contain; each constructor fixes that layout, and the later
 * methods cast the slots to match it. Kind 2 and the other signer kinds do DSA and ECDSA signing
 * and verification, and init must run before generateSignature, verifySignature or getOrder. Kinds
 * 7 and 8 wrap JCA Signature objects and produce single or DER-composite signature bytes. Kind 11
 * tracks touch pointers and turns the active ones into DOWN, MOVE and UP grid updates, kind 6
 * settles on a stable median interval from timestamps, kind 10 maintains launcher shortcuts for
 * peers, and kind 0 discovers and runs startup initializers. The remaining kinds hold validated
 * pairing settings that build connection and request tasks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.limelight.ShortcutTrampoline;
import com.qiyi.video.cn.R;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * As a Signer, init, generateSignature, verifySignature and getOrder act only through the
 * kind-dependent slots, so a holder built by a non-signer constructor fails with
 * ClassCastException there.
 */
public final class SessionHolder implements Signer, BigConstants {
    public static volatile SessionHolder instance;
    public static final Object lock;
    /**
     * Every switch in this class branches on this value, and the value decides the type of each
     * Object slot. For example, kind 11 keeps the pointer map in state, the viewport in primary
     * and the last emitted cells in extra.
     */
    public final int kind;
    /**
     * By kind: nonce source (signer kinds), ShortcutManager or null (10), ReceiverConfig (9),
     * HostIdentity (5), StateStore (3 and the default int constructor), SharedPreferences (4), map
     * of initialized components (0), output stream (7, 8), ViewportSpec (11), last timestamp (6),
     * self auth id (1).
     */
    public Object primary;
    /**
     * By kind: key parameters after init (signer kinds), sample list (6), pointer map (11),
     * Activity (10), sender (9), NearbyKeyMaterial (5), set of discovered components (0), one
     * Signature or a Signature array (7, 8), renderer string (4), peer auth id (1).
     */
    public Object state;
    /**
     * By kind: SecureRandom or null (signer kinds), accepted median (6), last emitted cell list or
     * null (11), TvChannelHelper (10), AuthConfig2 (5), application Context (0), algorithm
     * descriptor (7, 8), fingerprint string (4), UTF-8 pin bytes or null (1).
     */
    public Object extra;


    /**
     * Builds a kind-1 pairing setup. The ids and the pin bytes are written before any check runs,
     * so the checks below decide only whether construction completes.
     */
    public SessionHolder(AuthConfig2 config, String selfAuthId, String peerAuthId, String pin) {
        this.kind = 1;
        this.primary = selfAuthId;
        this.state = peerAuthId;
        byte[] pinBytes;
        if (pin != null) {
            pinBytes = pin.getBytes(StandardCharsets.UTF_8);
        } else {
            pinBytes = null;
        }
        this.extra = (Object) pinBytes;

        // A null pin is accepted and stored as null, which toString reports as hasPin=false; the
        // two ids may not be null.
        StringUtils.checkNotNull(selfAuthId, "selfAuthId");
        StringUtils.checkNotNull(peerAuthId, "peerAuthId");
        String packageName = "com.huawei.authagent";
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = packageName.getBytes(charset);
        // The constants are measured in UTF-8 bytes, not chars, and the limit is inclusive, so a
        // 256-byte value still passes.
        if (bytes.length <= 256) {
            String serviceType = "SFXTEST";
            bytes = serviceType.getBytes(charset);
            if (bytes.length <= 256) {
                if (pin != null) {
                    int length = pin.length();
                    boolean valid = false;
                    // The pin must have 1 to 16 chars: "1234" passes, while an empty string or a
                    // 17-char pin reaches the failure branch.
                    if (1 <= length) {
                        if (length < 17) {
                            valid = true;
                        }
                    }

                    if (valid) {
                        int i = 0;
                        while (i < pin.length()) {
                            valid = false;
                            char ch = pin.charAt(i);
                            // Only printable ASCII is allowed
                            if (32 <= ch) {
                                // Accepts chars 32 through 126 only. A space passes, but a tab
                                // (9), DEL (127) or any non-ASCII letter stops the loop at its
                                // first occurrence.
                                if (ch < 127) {
                                    valid = true;
                                }
                            }

                            if (valid) {
                                ++i;
                            } else {
                                Logger2.failRequirement("\u8fde\u63a5\u7801\u5fc5\u987b\u662f 1\uff5e16 \u4e2a\u53ef\u6253\u5370 ASCII \u5b57\u7b26");
                                throw null;
                            }
                        }
                    } else {
                        Logger2.failRequirement("\u8fde\u63a5\u7801\u5fc5\u987b\u662f 1\uff5e16 \u4e2a\u53ef\u6253\u5370 ASCII \u5b57\u7b26");
                        throw null;
                    }
                }

            } else {
                Logger2.failRequirement("serviceType \u8fc7\u957f");
                throw null;
            }
        } else {
            Logger2.failRequirement("packageName \u8fc7\u957f");
            throw null;
        }
    }

    /**
     * The ShortcutManager exists only from API 25, so below that primary stays null. pushShortcut
     * and removeShortcut reach it only inside their own API checks.
     */
    public SessionHolder(Activity activity) {
        this.kind = 10;
        this.state = activity;
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager manager = (ShortcutManager) activity.getSystemService(ShortcutManager.class);

            this.primary = manager;
        } else {
            this.primary = null;
        }

        // The helper takes the activity as its context; the TvChannelTask instances created below
        // receive this whole holder.
        TvChannelHelper reader = new TvChannelHelper(3);

        reader.context = activity;
        this.extra = reader;
    }


    /**
     * Builds the kinds that need no arguments. Kind 6 pre-sizes its list to the 32-sample batch
     * that recordSample evaluates, kind 11 creates the ordered pointer map, kind 4 leaves every
     * slot null for fromPreferences to fill, and 3 and every other value get a StateStore in
     * primary.
     */
    public SessionHolder(int kind) {
        this.kind = kind;
        Object store;
        switch (kind) {
            case 3:
                store = new StateStore();
                this.primary = store;
                break;
            case 4:
                return;
            case 6:
                this.state = new ArrayList<>(32);
                return;
            case 11:
                this.state = new LinkedHashMap();
                return;
            default:
                store = new StateStore();
                this.primary = store;

                break;
        }
    }

    static {
        Object monitor = new Object();
        lock = monitor;
    }

    /**
     * Joins the two values as strings, so every app shortcut id begins with the peer uuid.
     * removeShortcut relies on that prefix to disable a peer's app shortcuts together with the
     * peer shortcut.
     */
    public static String appShortcutId(PeerInfo peer, AppEntry app) {
        return peer.uuid + app.appId;
    }

    /**
     * Runs the task on the calling thread. Only SecurityException and IllegalArgumentException are
     * caught and logged as a warning; any other exception reaches the caller.
     */
    public static void runSafely(Runnable task) {
        try {
            task.run();
        } catch (SecurityException | IllegalArgumentException e) {
            AppLogger.logWarning("TV channel integration unavailable: " + e.getMessage());
        }
    }

    /**
     * Creates a kind-4 holder backed by the private "GlPreferences" file, keeping the preferences
     * object in primary, the stored renderer in state and the stored fingerprint in extra.
     */
    public static SessionHolder fromPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GlPreferences", Context.MODE_PRIVATE);
        SessionHolder session = new SessionHolder(4);
        session.primary = prefs;
        session.state = prefs.getString("Renderer", "");
        session.extra = prefs.getString("Fingerprint", "");
        return session;
    }

    @Override
    public BigInteger[] generateSignature(byte[] message) {
        switch (kind) {
            case 2:
                // DSA
                {
                    BigIntTriple params = (BigIntTriple) ((EncodableHolder) this.state).value;
                    BigInteger order = params.exponent;
                    // Uses the leftmost order-sized bytes of the message, as bytesToBigInteger
                    // shows.
                    BigInteger msgInt = bytesToBigInteger(order, message);

                    BigInteger key = ((PublicKeyHolder) this.state).key;
                    BlindingSigner sig = (BlindingSigner) this.primary;
                    // A deterministic source receives the order, key and message to derive k;
                    // otherwise it draws from the SecureRandom that init stored in extra.
                    if (sig.isDeterministic()) {
                        sig.initDeterministic(order, key, message);
                    } else {
                        sig.initRandom(order, (SecureRandom) extra);
                    }

                    BigInteger k = sig.nextK();
                    BigInteger generator = params.base;
                    // With no stored SecureRandom (deterministic mode), the blinding value is
                    // drawn from the shared default instead.
                    SecureRandom random = (SecureRandom) extra;
                    if (random == null) {
                        random = DigestDefaults.getSecureRandom();
                    } else {
                        ThreadLocal threadLocal = DigestDefaults.threadLocal;
                    }

                    // A random multiple of the order is added to k before exponentiation
                    BigInteger r = generator.modPow(k.add(BigIntegers.createRandomBigInteger(7, random).add(BigInteger.valueOf(128L)).multiply(order)),
                            params.modulus).mod(order);

                    // s = k^-1 * (H + x*r) mod q. For DSA parameters, where the generator has
                    // order q, adding m*q to k with m in 128..255 (createRandomBigInteger(7) gives
                    // 0..127, plus 128) leaves g^k mod p unchanged while varying the exponent that
                    // is actually computed. Unlike the ECDSA branch, this branch does not retry
                    // when r or s is zero.
                    return new BigInteger[]{r, BigIntegers.modOddInverse(order, k).multiply(msgInt.add(key.multiply(r))).mod(order)};
                }

            default:
                // ECDSA
                {
                    CurveParams params = ((ParameterizedBase) this.state).parameters;

                    BigInteger order = params.order;
                    int bitLength = order.bitLength();
                    // Keeps only the top bitLength bits of the hash. With a 256-bit order and a
                    // 64-byte message (512 bits), msgInt is shifted right by 256.
                    int messageBits = message.length * 8;
                    BigInteger msgInt = new BigInteger(1, message);
                    if (bitLength < messageBits) {
                        msgInt = msgInt.shiftRight(messageBits - bitLength);
                    }

                    BigInteger key = ((EcPrivateKey) this.state).scalar;
                    BlindingSigner sig = (BlindingSigner) this.primary;
                    if (sig.isDeterministic()) {
                        sig.initDeterministic(order, key, message);
                    } else {
                        sig.initRandom(order, (SecureRandom) extra);
                    }

                    CombMultiplier multiplier = new CombMultiplier(0);
                    // Draws new nonces until both r and s are non-zero. A deterministic source
                    // must therefore yield a different k on the next call, or the loop would
                    // repeat the same k.
                    while (true) {
                        BigInteger k = sig.nextK();

                        ECPoint2 point = multiplier.multiply(params.basePoint, k).normalize();
                        point.checkNormalized();

                        // r is the affine x coordinate of k*G reduced mod n; normalize must come
                        // first because a projective x alone is not that coordinate.
                        BigInteger r = point.x.toBigInteger().mod(order);
                        BigInteger zero = BigConstants.ZERO;
                        if (!r.equals(zero)) {
                            BigInteger s = BigIntegers.modOddInverse(order, k).multiply(msgInt.add(key.multiply(r))).mod(order);
                            if (!s.equals(zero)) {
                                return new BigInteger[]{r, s};
                            }
                        }
                    }
                }
        }
    }

    /**
     * Feeds one timestamp and returns the accepted median interval, or null while still
     * collecting. Kind 6 only: state is the sample list, primary the previous timestamp, extra the
     * median once accepted.
     */
    public Long recordSample(long now) {
        List<Long> samples = (List<Long>) this.state;
        Object stable = this.extra;
        Long last = (Long) this.primary;
        Long delta = null;
        // After a median has been accepted, every later call returns it at once and stops
        // recording timestamps.
        if (stable != null) {
            return (Long) stable;
        } else {
            if (last != null) {
                delta = now - last;
            } else {
                delta = null;
            }

            Long current = now;
            // The timestamp is stored even when its delta is rejected, so the next delta is
            // measured from this call.
            this.primary = current;
            // Only deltas inside the accepted range are collected
            if (delta != null) {
                long deltaValue = delta;
                // Accepts deltas from 100000 to 50000000 inclusive; the first call, and any delta
                // outside that range, adds nothing.
                if (100_000L <= deltaValue && deltaValue < 50_000_001L) {
                    samples.add(delta);
                    // Evaluate once 32 samples are collected
                    if (samples.size() >= 32) {
                        List<Long> recentSamples = samples;
                        List<Long> sorted;
                        if (recentSamples.size() <= 1) {
                            sorted = CollectionUtils2.toList(recentSamples);
                        } else {
                            Comparable[] comparables = (Comparable[]) recentSamples.toArray(new Long[0]);
                            Arrays.sort(comparables);
                            sorted = Arrays.asList((Long[]) comparables);
                        }

                        // Samples are added one at a time and cleared at 32, so exactly 32 are
                        // sorted here, and index 16 is the upper of the two middle values.
                        long median = sorted.get(16);

                        // Count samples within the larger of 100000 or a quarter of the median
                        long tolerance = Math.max(100_000L, median / 4);
                        // Example: with a median of 16000000 the tolerance is 4000000, so samples
                        // from 12000000 to 20000000 count; with a median of 200000, a quarter is
                        // 50000, so the 100000 floor applies.
                        int count = 0;
                        if (recentSamples.isEmpty()) {
                            count = 0;
                        } else {
                            Iterator iterator = recentSamples.iterator();
                            while (iterator.hasNext()) {
                                Object element = iterator.next();
                                long difference = Math.abs(((Number) element).longValue() - median);
                                if (difference <= tolerance) {
                                    ++count;
                                    if (count < 0) {
                                        throw new ArithmeticException("Count overflow has happened.");
                                    }
                                }
                            }

                        }

                        // At least 28 of the 32 samples (87.5 percent) must lie near the median.
                        // Otherwise the batch is discarded, extra stays null and collection starts
                        // over.
                        int stableFlag = count < 28 ? 0 : 1;
                        samples.clear();
                        if (stableFlag != 0) {
                            this.extra = median;
                        }

                        return (Long) this.extra;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Counts the pointers marked active. trackPoint uses the count to cap active pointers at ten,
     * and removePoint uses it to choose between MOVE and UP.
     */
    public int countEnabled() {
        Collection values = ((LinkedHashMap) this.state).values();
        if (values.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (Object element : values) {
            if (((SensorSample2) element).hasSide) {
                if (++count < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        return count;
    }

    /**
     * Kind 9 only. The casts require config.serverContext to carry a HostIdentity in primary and
     * an AuthConfig2 in extra, the layout the kind-5 constructor builds.
     */
    public DelegatingCipher createConnectTask() {
        DispatchTask2 listener = new DispatchTask2(6, this);
        ReceiverConfig config = (ReceiverConfig) this.primary;
        KeyValue ability = new KeyValue("CONNECT_ABILITY_KEY", "2");
        SessionHolder session = config.serverContext;
        KeyValue[] entries = {ability, new KeyValue("CAR_MODE_ID", "00051700"), new KeyValue("CAR_BRAND", "car")};
        // The LinkedHashMap keeps the three key/value pairs in the order they are declared.
        Map map = new LinkedHashMap<>(MapUtils.mapCapacity(3));
        for (int i = 0; i < 3; i++) {
            KeyValue entry = entries[i];
            map.put(entry.key, entry.value);
        }
        // A ReceiverConfig session runs over Wi-Fi, so the engine must not claim a USB link.
        PairingSession runner = new PairingSession(new PairingConfig((AuthConfig2) session.extra,
                BluetoothSupport.deriveDeviceId((HostIdentity) session.primary, config.bluetoothAddress), config.authEnvelopeVersion, null, false),
                listener, config.random, new DispatchFunction(9, map));
        // Each call builds a new PairingSession with its own listener bound to this holder, so
        // repeated calls do not share session state.
        return new DelegatingCipher(runner, 0);
    }

    /**
     * Stores a new sample for the pointer, replacing any earlier sample with that id.
     * LinkedHashMap replacement keeps the original insertion position.
     */
    public void trackPoint(int id, int idx, int[] pointerIds, float[] x, float[] y, ArrayList<TouchGestureUpdate> updates) {
        // Only the first idx entries are searched; -1 means the id is absent from this event, and
        // then nothing is stored.
        int pointerIndex = -1;
        for (int i = 0; i < idx; i++) {
            if (pointerIds[i] == id) {
                pointerIndex = i;
                break;
            }
        }

        if (pointerIndex >= 0) {
            SensorSample2 point = new SensorSample2(id, x[pointerIndex], y[pointerIndex]);
            ((LinkedHashMap<Integer, SensorSample2>) this.state).put(id, point);

            ViewportSpec viewport = (ViewportSpec) this.primary;
            // Activation needs a viewport and an id from 0 to 31; points outside those limits are
            // still kept in the map but never become active.
            if (viewport != null && id < 32 && id >= 0) {
                float touchX = point.x;
                float touchY = point.y;
                int vx = viewport.left;
                int vy = viewport.top;
                int vw = viewport.width;
                int vh = viewport.height;

                // Distance from the point to the viewport rectangle
                float dx = Math.max(vx - touchX, Math.max(0.0f, touchX - (vx + vw)));
                // Example: with left 100 and width 200, x 350 gives dx = max(-250, max(0, 50)) =
                // 50, so the point is outside; x 300 on the edge gives 0, so the point counts as
                // inside.
                float dy = Math.max(vy - touchY, Math.max(0.0f, touchY - (vy + vh)));
                // When the point is off along only one axis, that axis gap is used directly, which
                // avoids the sqrt.
                float distance = dx == 0.0f ? dy : (dy == 0.0f ? dx : (float) Math.sqrt(dx * dx + dy * dy));

                // Only points inside the viewport are activated, at most 10 at once
                if (!(distance > 0.0f) && this.countEnabled() < 10) {
                    // A new active pointer makes emitUpdates queue DOWN if nothing was emitted
                    // before, or MOVE otherwise.
                    point.hasSide = true;
                    this.emitUpdates(updates);
                }
            }
        }
    }

    /**
     * Queues at most one update describing all active pointers as grid cells, then remembers those
     * cells in extra for the next comparison.
     */
    public void emitUpdates(ArrayList<TouchGestureUpdate> updates) {
        // Collect the active points
        Iterable<SensorSample2> values =
                ((LinkedHashMap<Integer, SensorSample2>) this.state).values();

        ArrayList<SensorSample2> arrayList = new ArrayList<>();
        for (Object element : values) {
            if (((SensorSample2) element).hasSide) {
                arrayList.add((SensorSample2) element);
            }
        }

        List<TouchPoint> points = mapToCells(arrayList);

        // Empty when no pointer is active or no viewport is set; nothing is queued and extra keeps
        // its previous value.
        if (points.isEmpty()) {
            return;
        }

        List<TouchPoint> oldPoints = (List<TouchPoint>) this.extra;

        // A null extra means no gesture is in progress, so this set of cells starts one with DOWN.
        if (oldPoints == null) {
            updates.add(buildUpdate(TouchAction.DOWN, points));
        } else {
            compare: {
                // Both lists come from mapToCells with the same sort, so comparing index by index
                // is enough; a size difference alone means MOVE.
                if (oldPoints.size() == points.size()) {
                    int size = oldPoints.size();
                    for (int i = 0; i < size; i++) {
                        if (oldPoints.get(i).id != points.get(i).id
                                || oldPoints.get(i).x != points.get(i).x
                                || oldPoints.get(i).y != points.get(i).y) {
                            break compare;
                        }
                    }
                    // Nothing changed since the last update
                    return;
                }
            }
            updates.add(buildUpdate(TouchAction.MOVE, points));
        }

        // Only reached after an update is queued, so an unchanged set of cells never refreshes
        // extra.
        this.extra = points;
    }

    /**
     * Tags the cells with the viewport's column and row counts. With no viewport it calls
     * failCheck and returns null.
     */
    public TouchGestureUpdate buildUpdate(final TouchAction action, final List<TouchPoint> points) {
        {
            ViewportSpec viewport = (ViewportSpec) this.primary;
            if (viewport != null) {
                return new TouchGestureUpdate(action, points,
                        viewport.columns, viewport.rows);
            } else {
                Logger2.failCheck("Required value was null.");
                return null;
            }
        }
    }

    /**
     * Converts samples to grid cells in the order set by SortComparator(6), and returns the shared
     * empty list when no viewport is set.
     */
    public List mapToCells(List points) {
        ArrayList result;
        ViewportSpec viewport = (ViewportSpec) this.primary;
        if (viewport == null) return EmptyCollections.EMPTY_LIST;

        Iterable<SensorSample2> sorted = CollectionUtils2.sortedWith(points, new SortComparator(6));

        result = new ArrayList<TouchPoint>(CollectionSizes.sizeOrDefault(sorted, 10));

        for (SensorSample2 point : sorted) {
            final int id = point.index;

            // Grid column of the point
            int x = 0;
            {
                // Example: left 0, width 1920 and 4 columns give x 1000 -> 1000*4/1920 = 2.08 ->
                // column 2.
                final float posX = (float) (point.x - viewport.left) * (float) viewport.columns / (float) viewport.width;

                // NaN arises only from 0/0 here, that is a zero width with the point on the left
                // edge, and is mapped to column 0.
                if (Float.isNaN(posX))
                    x = 0;
                else {
                    final int posXi = (int) Math.floor(posX);
                    final int maxXi = viewport.columns - 1;

                    // Clamping keeps every cell inside the grid. A zero width with the point off
                    // the edge gives +-Infinity, which floor and the int cast turn into
                    // Integer.MAX_VALUE or MIN_VALUE, and those are clamped to the last or first
                    // column.
                    x = MathUtils.coerceIn(posXi, 0, maxXi);
                }
            }

            // Grid row of the point
            int y = 0;
            {
                final float posY = (float) (point.y - viewport.top) * (float) viewport.rows / (float) viewport.height;

                if (Float.isNaN(posY))
                    y = 0;
                else {
                    final int posYi = (int) Math.floor(posY);
                    final int maxYi = viewport.rows - 1;

                    y = MathUtils.coerceIn(posYi, 0, maxYi);
                }
            }

            result.add(new TouchPoint(id, x, y));
        }
        return result;
    }

    /**
     * Copies coordinates into the samples already tracked for the first length pointers, skipping
     * ids not in the map. No activation check runs and nothing is queued; a later emitUpdates
     * reports the movement.
     */
    public void updatePositions(final int length,
                                final int[] pointerIds,
                                final float[] xCoords,
                                final float[] yCoords) {
        // Iterate all the points in event
        for (int i = 0; i < length; i++) {
            // Get point by id
            SensorSample2 point = (SensorSample2) ((LinkedHashMap<?, ?>) this.state).get(pointerIds[i]);

            if (point != null) {
                point.x = xCoords[i];
                point.y = yCoords[i];
            }
        }
    }

    /**
     * Drops the pointer from the map. If other pointers stay active, the smaller set is sent as
     * MOVE; if it was the last one, UP is sent with its own cell and the gesture ends.
     */
    public void removePoint(int id, ArrayList<TouchGestureUpdate> updates) {
        SensorSample2 point = ((LinkedHashMap<Integer, SensorSample2>) this.state).remove(id);
        // Inactive pointers, and pointers lifted before any DOWN was queued, end here without an
        // update.
        if (point == null || !point.hasSide || (List<?>) this.extra == null) {
            return;
        }
        if (this.countEnabled() > 0) {
            this.emitUpdates(updates);
        } else {
            // The removed sample is no longer in the map, so its cell is computed from the
            // returned object.
            List<TouchPoint> cells = mapToCells(ListUtils.listOf(new Object[]{point}));
            updates.add(this.buildUpdate(TouchAction.UP, cells));
            this.extra = null;
        }
    }

    /**
     * Ends any gesture in progress with one UP update and deactivates every tracked pointer.
     */
    public void releaseAll(ArrayList updates) {
        List oldPoints = (List) this.extra;
        if (oldPoints != null) {
            // Only the first cell of the last emitted list goes into the UP update, even when
            // several pointers were down.
            List lifted = ListUtils.listOf(new Object[]{oldPoints.get(0)});
            updates.add(buildUpdate(TouchAction.UP, lifted));
        }
        this.extra = null;
        // The samples stay in the map but lose their active flag; a pointer becomes active again
        // only through a new trackPoint call.
        for (Object value : ((LinkedHashMap) this.state).values()) {
            ((SensorSample2) value).hasSide = false;
        }
    }

    @Override
    public boolean verifySignature(BigInteger r, BigInteger s, byte[] message) {
        boolean valid = false;
        switch (kind) {
            case 2:
                // DSA
                {
                    BigIntTriple params = (BigIntTriple) ((EncodableHolder) this.state).value;
                    BigInteger order = params.exponent;
                    BigInteger msgInt = bytesToBigInteger(order, message);
                    BigInteger zero = BigInteger.valueOf(0L);
                    // DSA requires 0 < r < q and 0 < s < q; anything else is rejected before any
                    // modular inverse is computed.
                    if (zero.compareTo(r) < 0 && order.compareTo(r) > 0 && zero.compareTo(s) < 0
                            && order.compareTo(s) > 0) {
                        BigInteger inverse = BigIntegers.modOddInverseVar(order, s);
                        BigInteger u1 = msgInt.multiply(inverse).mod(order);
                        BigInteger u2 = r.multiply(inverse).mod(order);
                        BigInteger modulus = params.modulus;
                        // Checks (g^u1 * y^u2 mod p) mod q == r, with u1 = H/s and u2 = r/s mod q.
                        valid = params.base.modPow(u1, modulus)
                                .multiply(((PrivateKeyHolder) this.state).key.modPow(u2, modulus)).mod(modulus).mod(order)
                                .equals(r);
                    }
                    return valid;
                }
            default:
                // ECDSA
                {
                    CurveParams params = ((ParameterizedBase) this.state).parameters;
                    BigInteger order = params.order;
                    int bitLength = order.bitLength();
                    int messageBits = message.length * 8;
                    BigInteger msgInt = new BigInteger(1, message);
                    if (bitLength < messageBits) {
                        msgInt = msgInt.shiftRight(messageBits - bitLength);
                    }
                    BigInteger one = BigConstants.ONE;
                    // ECDSA requires 1 <= r, s < n, the same bounds written with ONE.
                    if (r.compareTo(one) >= 0 && r.compareTo(order) < 0 && s.compareTo(one) >= 0
                            && s.compareTo(order) < 0) {
                        BigInteger inverse = BigIntegers.modOddInverseVar(order, s);
                        BigInteger u1 = msgInt.multiply(inverse).mod(order);
                        BigInteger u2 = r.multiply(inverse).mod(order);
                        // Computes u1*G + u2*Q in one combined step; a result at infinity means
                        // the signature is invalid.
                        ECPoint2 point = StringUtils.sumOfTwoMultiplies(params.basePoint, u1, ((EcPrivateKey2) this.state).point, u2);
                        if (!point.isInfinity()) {
                            Curve curve = point.curve;
                            if (curve != null) {
                                BigInteger cofactor = curve.cofactor;
                                // The shortcut applies only to curves with a known cofactor no
                                // larger than COFACTOR_LIMIT; other curves fall through to
                                // normalization.
                                if (cofactor != null && cofactor.compareTo(BigConstants.COFACTOR_LIMIT) <= 0) {
                                    int coordinateSystem = curve.coordinateSystem;
                                    // Projective denominator, depending on the coordinate system
                                    ECFieldElement denominator;
                                    // Systems 2, 3 and 4 scale x by Z squared, systems 1, 6 and 7
                                    // by Z, and any other system gets no denominator and takes the
                                    // normalization path.
                                    if (coordinateSystem != 1) {
                                        if (coordinateSystem == 2 || coordinateSystem == 3 || coordinateSystem == 4) {
                                            denominator = point.getZ().square();
                                        } else if (coordinateSystem != 6 && coordinateSystem != 7) {
                                            denominator = null;
                                        } else {
                                            denominator = point.getZ();
                                        }
                                    } else {
                                        denominator = point.getZ();
                                    }
                                    if (denominator != null && !denominator.isZero()) {
                                        ECFieldElement x = point.x;
                                        // Compares r*denominator with the projective x directly,
                                        // which avoids an inversion. Candidates r, r+n, r+2n and
                                        // so on are tried while they are still valid field
                                        // elements, because x mod n may have wrapped.
                                        for (; curve.isValidFieldElement(r); r = r.add(order)) {
                                            if (curve.fromBigInteger(r).multiply(denominator).equals(x)) {
                                                return true;
                                            }
                                        }
                                        // valid is still false here; no candidate matched.
                                        return valid;
                                    }
                                }
                            }
                            // Fallback path: a full normalization, then x mod n is compared with
                            // r.
                            ECPoint2 normalized = point.normalize();
                            normalized.checkNormalized();
                            valid = normalized.x.toBigInteger().mod(order).equals(r);
                        }
                    }
                    return valid;
                }
        }
    }

    /**
     * Keeps the leftmost bytes when the message is longer than the order. Example: a 160-bit order
     * and a 32-byte message give the first 20 bytes; the byte count is rounded down, so a 225-bit
     * order keeps 28 bytes.
     */
    public static BigInteger bytesToBigInteger(BigInteger order, byte[] bytes) {
        if (order.bitLength() >= bytes.length * 8) {
            return new BigInteger(1, bytes);
        } else {
            byte[] truncated = new byte[order.bitLength() / 8];
            System.arraycopy(bytes, 0, truncated, 0, truncated.length);
            return new BigInteger(1, truncated);
        }
    }

    /**
     * Searches dynamic shortcuts first, then pinned ones, and returns the first id match or null.
     * Needs the API 25 ShortcutManager in primary.
     */
    public ShortcutInfo findShortcut(String id) {
        // Get list of available shortcuts
        List<ShortcutInfo> shortcuts = new LinkedList<>();
        shortcuts.addAll(((ShortcutManager) this.primary).getDynamicShortcuts());
        shortcuts.addAll(((ShortcutManager) this.primary).getPinnedShortcuts());

        // Return shortcut if it is in the list
        {
            Iterator<ShortcutInfo> it1 = shortcuts.iterator();

            while (it1.hasNext()) {
                ShortcutInfo shortcut = it1.next();

                if (shortcut.getId().equals(id)) {
                    return shortcut;
                }
            }
        }
        return null;
    }

    /**
     * Kind 0: reads manifest metadata and adds to the discovered set each class whose value equals
     * the startup marker string, then initializes every discovered class. A null bundle does
     * nothing.
     */
    public void discoverAndInitialize(Bundle metadata) {
        // The discovered set lives in state, so classes found by an earlier call are initialized
        // again by this one; doInitialize skips those already recorded.
        HashSet discovered = (HashSet) this.state;
        String startup = ((Context) this.extra).getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                // One in-progress set is shared by the whole pass, so a class met again while it
                // is still initializing is reported as a cycle.
                HashSet initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    if (startup.equals(metadata.getString(key, null))) {
                        Class<ProfileInstallerInitializer> initializerClass = ProfileInstallerInitializer.class;
                        Class component = Class.forName(key);
                        // Matching classes that are not ProfileInstallerInitializer subtypes are
                        // silently skipped.
                        if (initializerClass.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                for (Class component : (HashSet<Class>) discovered) {
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                // A metadata key that names no loadable class aborts the whole pass with
                // StartupException.
                throw new StartupException(e);
            }
        }
    }

    /**
     * Kind 9: resolves the target from the two strings and sends the payload through a new
     * ProtocolClient using the config's random source and the stored sender. extra is passed as is
     * and stays null unless something else sets it.
     */
    public MultiWrapper createRequest(String first, String second, byte[] payload) {
        ReceiverConfig config = (ReceiverConfig) this.primary;
        ProtocolClient runner = new ProtocolClient(config.resolve(first, second), payload, config.random,
                (SpeakerSink) this.state, this.extra);
        return new MultiWrapper(20, runner);
    }

    @Override
    public void init(boolean isSigning, ParameterSpec params) {
        SecureRandom random = null;
        switch (kind) {
            case 2:
                if (isSigning) {
                    if (params instanceof RandomizedParameters) {
                        this.state = (PublicKeyHolder) ((RandomizedParameters) params).parameters;
                        random = ((RandomizedParameters) params).random;
                    } else {
                        this.state = (PublicKeyHolder) params;
                    }
                } else {
                    this.state = (PrivateKeyHolder) params;
                }
                // The DSA modulus is checked before any signing or verification can use it.
                CodecSupport.checkModulus(((BigIntTriple) ((EncodableHolder) this.state).value).modulus);
                ((ServicesConfig) DigestDefaults.currentServices.get()).getClass();
                if (isSigning && !((BlindingSigner) this.primary).isDeterministic()) {
                    if (random == null) {
                        random = DigestDefaults.getSecureRandom();
                    }
                } else {
                    random = null;
                }
                this.extra = random;
                break;
            default:

                if (isSigning) {
                    if (params instanceof RandomizedParameters) {
                        this.state = (EcPrivateKey) ((RandomizedParameters) params).parameters;
                        random = ((RandomizedParameters) params).random;
                    } else {
                        this.state = (EcPrivateKey) params;
                    }
                } else {
                    this.state = (EcPrivateKey2) params;
                }
                // ECDSA key properties and the default constraints are checked for the direction
                // chosen by isSigning.
                EcInitializer.checkProperties("ECDSA", (ParameterizedBase) this.state, isSigning);
                DigestDefaults.checkConstraints();
                if (isSigning && !((BlindingSigner) this.primary).isDeterministic()) {
                    if (random == null) {
                        random = DigestDefaults.getSecureRandom();
                    }
                } else {
                    random = null;
                }
                this.extra = random;
                break;
        }
    }

    /**
     * Instantiates one component through its no-arg constructor and records a result in the
     * initialized map; already recorded components are looked up and skipped. The dependency list
     * is always empty, so no recursion happens.
     */
    public void doInitialize(Class component, HashSet initializing) {
        HashMap initialized = (HashMap) this.primary;
        boolean enabled;
        // Picks a trace-enabled flag: the direct Trace.isEnabled call while no reflective method
        // is cached, otherwise, or when that API is missing, the reflective isTagEnabled path.
        traceCheck: {
            try {
                if (TraceCompat2.isTagEnabledMethod == null) {
                    enabled = Trace.isEnabled();
                    break traceCheck;
                }
            } catch (NoSuchMethodError | NoClassDefFoundError e) {
            }
            // Older platforms only expose the check through reflection
            try {
                if (TraceCompat2.isTagEnabledMethod == null) {
                    // The tag and method are looked up once and cached in static fields, so later
                    // calls go straight to invoke.
                    TraceCompat2.traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                    TraceCompat2.isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
                }
                enabled = (Boolean) TraceCompat2.isTagEnabledMethod.invoke(null, TraceCompat2.traceTagApp);
            } catch (Exception e) {
                // An exception thrown inside isTagEnabled is rethrown unwrapped when it is a
                // RuntimeException; any lookup or access failure is logged and tracing is treated
                // as disabled.
                if (e instanceof InvocationTargetException) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new RuntimeException(cause);
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
                enabled = false;
            }
        }
        try {
            if (enabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // Checked before the initialized map, so re-entering a component that is still in
            // progress raises IllegalStateException instead of returning its result.
            if (initializing.contains(component)) {
                String message = "Cannot initialize " + component.getName() + ". Cycle detected.";
                throw new IllegalStateException(message);
            }
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) component.getDeclaredConstructor()
                            .newInstance();
                    List dependencies = Collections.EMPTY_LIST;
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!initialized.containsKey(dependency)) {
                                doInitialize(dependency, initializing);
                            }
                        }
                    }
                    Context context = (Context) this.extra;
                    ProfileInstallerInitializer.Result result;
                    // From API 24 the work is posted as a frame callback with the application
                    // context, so it runs later on the thread's Choreographer, and this call
                    // returns a result at once. Below 24 no task is posted.
                    if (Build.VERSION.SDK_INT < 24) {
                        result = new ProfileInstallerInitializer.Result();
                    } else {
                        Context applicationContext = context.getApplicationContext();
                        Choreographer.getInstance().postFrameCallback(new ProfileInstallTask(initializer, applicationContext));
                        result = new ProfileInstallerInitializer.Result();
                    }
                    // The component leaves the in-progress set only on success; any failure is
                    // wrapped in StartupException by the catch below.
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                initialized.get(component);
            }
        } finally {
            // endSection runs in every case, including when tracing was disabled and no section
            // was begun.
            Trace.endSection();
        }
    }

    /**
     * Kind 10: creates or refreshes the launcher shortcut for a peer, adds it as a dynamic
     * shortcut when there is room, and for highQuality peers also runs the TV channel task.
     */
    public void pushShortcut(PeerInfo peer, boolean highQuality, boolean dynamic) {
        Activity context = (Activity) this.state;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutHelper.placeholder();
            String shortcutId = peer.uuid;
            ShortcutInfo.Builder builder = ShortcutHelper.createShortcutBuilder(context, shortcutId);

            // The trampoline intent carries the peer name and uuid as extras; the uuid is also the
            // shortcut id.
            Intent launchIntent = new Intent(context, ShortcutTrampoline.class);
            launchIntent.putExtra("Name", peer.name);
            launchIntent.putExtra("UUID", peer.uuid);
            launchIntent.setAction(Intent.ACTION_VIEW);

            ShortcutInfo shortcut = builder
                    .setIntent(launchIntent)
                    .setShortLabel(peer.name)
                    .setLongLabel(peer.name)
                    .setIcon(ShortcutIcons.forActivity(context))
                    .build();

            // An existing dynamic or pinned shortcut is updated in place and re-enabled, which
            // undoes an earlier disable by removeShortcut.
            ShortcutInfo existing = findShortcut(peer.uuid);
            if (existing != null) {
                ShortcutHelper.updateShortcuts((ShortcutManager) this.primary, Collections.singletonList(shortcut));
                ((ShortcutManager) this.primary).enableShortcuts(Collections.singletonList(peer.uuid));
            }

            // Only dynamic shortcuts count here, so a peer that is only pinned is still offered a
            // dynamic slot.
            boolean found = false;
            String id = peer.uuid;
            List<ShortcutInfo> shortcuts = ((ShortcutManager) this.primary).getDynamicShortcuts();
            Iterator<ShortcutInfo> iter = shortcuts.iterator();
            while (iter.hasNext() && !found) {
                ShortcutInfo existingShortcut = iter.next();
                if (!existingShortcut.getId().equals(id)) {
                    found = false;
                } else {
                    found = true;
                }
            }

            if (!found) {
                if (dynamic) {
                    // Drop the highest ranked shortcuts until there is room
                    List<ShortcutInfo> dynamicShortcuts = ((ShortcutManager) this.primary).getDynamicShortcuts();
                    while (!dynamicShortcuts.isEmpty() &&
                            dynamicShortcuts.size() >= ((ShortcutManager) this.primary).getMaxShortcutCountPerActivity()) {
                        // Picks the entry with the highest rank; ties keep the earlier entry. The
                        // list is fetched again after each removal so that the loop sees the new
                        // size.
                        ShortcutInfo shortcutToRemove = dynamicShortcuts.get(0);
                        Iterator<ShortcutInfo> it2 = dynamicShortcuts.iterator();
                        while (it2.hasNext()) {
                            ShortcutInfo sc = it2.next();
                            if (shortcutToRemove.getRank() < sc.getRank()) {
                                shortcutToRemove = sc;
                            }
                        }

                        ((ShortcutManager) this.primary).removeDynamicShortcuts(Collections.singletonList(shortcutToRemove.getId()));
                        dynamicShortcuts = ((ShortcutManager) this.primary).getDynamicShortcuts();
                    }
                }

                // Without the dynamic flag nothing is evicted, so a full list means the shortcut
                // is not added.
                if (((ShortcutManager) this.primary).getDynamicShortcuts().size() < ((ShortcutManager) this.primary).getMaxShortcutCountPerActivity()) {
                    ShortcutHelper.addDynamicShortcuts((ShortcutManager) this.primary, Collections.singletonList(shortcut));
                }
            }
        }

        // Runs whether or not the platform supports shortcuts; failures from the channel task are
        // only logged by runSafely.
        if (highQuality) {
            runSafely(new TvChannelTask(this, peer, 0));
        }
    }

    /**
     * Kind 10: runs the channel task in mode 1, then on API 25+ disables the peer shortcut and
     * every shortcut whose id starts with the peer uuid, showing message as the reason.
     */
    public void removeShortcut(PeerInfo peer, String message) {

        runSafely(new TvChannelTask(this, peer, 1));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The exact id is disabled only if a shortcut exists; the prefix pass below covers it
            // again together with the app shortcuts built by appShortcutId.
            ShortcutInfo shortcut = findShortcut(peer.uuid);
            if (shortcut != null) {
                ((ShortcutManager) this.primary).disableShortcuts(Collections.singletonList(peer.uuid),
                        (CharSequence) message);
            }

            List<ShortcutInfo> shortcuts = new LinkedList<>();
            shortcuts.addAll(((ShortcutManager) this.primary).getDynamicShortcuts());
            shortcuts.addAll(((ShortcutManager) this.primary).getPinnedShortcuts());

            // Also disable every shortcut derived from this peer
            List<String> ids = new LinkedList<>();
            {
                Iterator<ShortcutInfo> it2 = shortcuts.iterator();

                while (it2.hasNext()) {
                    ShortcutInfo shortcut2 = it2.next();

                    if (shortcut2.getId().startsWith(peer.uuid)) {
                        ids.add(shortcut2.getId());
                    }
                }
            }


            ((ShortcutManager) this.primary).disableShortcuts(ids, (CharSequence) message);
        }
    }

    @Override
    public BigInteger getOrder() {
        switch (kind) {
            case 2:
                return ((BigIntTriple) ((EncodableHolder) this.state).value).exponent;
        }

        return ((ParameterizedBase) this.state).parameters.order;
    }

    /**
     * Kind 7 signs with its single Signature. Kind 8 signs with each Signature in array order and
     * wraps every result in a DER BIT STRING with no padding bits inside one DER SEQUENCE; both
     * failure types become OperatorException.
     */
    public byte[] getSignatureBytes() {
        switch (kind) {
            case 7:
                try {
                    return ((Signature) this.state).sign();
                } catch (SignatureException e) {
                    throw new OperatorException("exception obtaining signature: " + e.getMessage(), e);
                }
            default:
                try {
                    ASN1EncodableVector vector = new ASN1EncodableVector();
                    for (int i = 0; i != ((Signature[]) this.state).length; i++) {
                        vector.add(new DERBitString(((Signature[]) this.state)[i].sign(), 0));
                    }
                    return new DERSequence(vector).getEncoded("DER");
                } catch (IOException e) {
                    throw new OperatorException(StringFormat.appendMessage(e, new StringBuilder("exception encoding signature: ")), e);
                } catch (SignatureException e) {
                    throw new OperatorException("exception obtaining signature: " + e.getMessage(), e);
                }
        }
    }

    /**
     * Kind 7 stores the identifier directly and kind 8 reads it from the composite algorithm; for
     * any other kind the cast fails.
     */
    public AlgorithmIdentifier getKeyParams() {
        Object algorithm;
        switch (kind) {
            case 7:
                algorithm = (AlgorithmIdentifier) this.extra;
                break;
            default:
                algorithm = ((CompositeAlgorithm) this.extra).algorithm;
                break;
        }
        return (AlgorithmIdentifier) algorithm;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return "AccessoryAuthConfig(hasPin=" + ((byte[]) this.extra != null) + ")";
            default:
                return super.toString();
        }
    }

    /**
     * The signer kinds (2 DSA, otherwise ECDSA): source makes each signature's nonce k.
     */
    public SessionHolder(BlindingSigner source, int kind) {
        this.kind = kind;
        // state and extra stay null until init runs, so signing or verifying before then fails.
        this.primary = source;
    }

    /**
     * Kind 8: getSignatureBytes later signs with all of the signatures, and getKeyParams reads the
     * composite algorithm.
     */
    public SessionHolder(CompositeAlgorithm algorithm, OutputStream stream, Signature[] signatures) {
        this.kind = 8;
        this.extra = algorithm;
        this.state = signatures;
        this.primary = stream;
    }

    public SessionHolder(Signature signature, AlgorithmIdentifier algorithm) {
        this.kind = 7;
        this.state = signature;
        this.extra = algorithm;
        // The stream holds the same Signature object that getSignatureBytes signs with.
        SignatureOutputStream stream = new SignatureOutputStream();
        stream.signature = signature;
        this.primary = stream;
    }

    /**
     * Kind 5: holds the host identity, key material and auth config that createConnectTask later
     * reads from a server-context holder.
     */
    public SessionHolder(HostIdentity input, NearbyKeyMaterial context, AuthConfig2 config) {
        this.kind = 5;
        this.primary = input;
        this.state = context;
        this.extra = config;
        if (TextUtils2.isBlank("A_3@20200617200000")) {
            Logger2.failRequirement("envelopeVersion \u4e0d\u80fd\u4e3a\u7a7a");
            throw null;
        }
    }

    /**
     * Kind 0: the application context is kept rather than the given one, so it can be handed to
     * the posted frame callbacks in doInitialize.
     */
    public SessionHolder(Context context) {
        this.kind = 0;
        this.extra = context.getApplicationContext();
        this.state = new HashSet<>();
        this.primary = new HashMap<>();
    }

    /**
     * Kind 9: the config is used by createConnectTask and createRequest, and the sender by
     * createRequest.
     */
    public SessionHolder(ReceiverConfig config, SpeakerSink sender) {
        this.kind = 9;
        this.primary = config;
        this.state = sender;
    }

}
