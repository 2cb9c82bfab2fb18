/*
 * Builds encrypted input-event frames for a remote-control channel and tracks which keys and touch
 * points are currently down. keyEvent and touchEvent check each request against the negotiated
 * event names, value ranges and current press state, and encode a small big-endian body. wrap then
 * prefixes six 0xFF bytes, encrypts with Cipher2 and adds a four-byte header. pressedKeys and
 * activeTouch change only after a frame is built, so a rejected event leaves state as it was.
 * releaseAll reads that state to produce frames that lift everything still down.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public final class RemoteCipher {

    // Key codes that may be sent when the source device type is not 7
    public static final Set BASIC_KEYS = SetUtils.setOf(new Integer[]{4, 5, 6, 19, 20, 21, 22, 23, 24, 25, 85, 86, 87, 88, 89, 90, 126,
            127});

    /**
     * Passed to Cipher2.encrypt for every frame.
     */
    public final SecureRandom random;

    /**
     * Negotiated event names. Each event method looks up its own name, such as left_key_down or
     * left_move, before building anything.
     */
    public final Set<String> allowedEvents;

    /**
     * When this is null or not 7, keyEvent accepts only BASIC_KEYS with zero modifiers.
     */
    public final Integer sourceDeviceType;

    public final Cipher2 cipher;

    // Pressed key code -> modifiers
    public final LinkedHashMap pressedKeys;

    /**
     * Points currently down, with the video size they were sent for. Null when no touch is active.
     */
    public TouchState activeTouch;

    public RemoteCipher(byte[] key, SecureRandom random, Set<String> supportedActions, Set<String> supportedTouchTypes, Integer num) {
        this.random = random;
        this.allowedEvents = supportedActions;
        this.sourceDeviceType = num;
        this.cipher = new Cipher2(key);
        this.pressedKeys = new LinkedHashMap<>();
    }

    // Writes a big-endian 16-bit value at the given offset
    public static void putShort(int offset, int value, byte[] bytes) {
        // Bits above 16 are dropped. Example: 0x1234 writes 0x12 then 0x34.
        bytes[offset] = (byte) (value >>> 8);
        bytes[offset + 1] = (byte) value;
    }

    // Prefixes the body with six 0xFF bytes, encrypts it and frames it as [0, channel, length(2), payload]
    public final byte[] wrap(int i, byte[] body) {
        // Example: a 12-byte key body becomes 18 bytes before encryption.
        int length = body.length + 6;
        byte[] bArr = new byte[length];
        for (int i2 = 0; i2 < 6; i2++) {
            bArr[i2] = -1;
        }
        System.arraycopy(body, 0, bArr, 6, body.length);
        Cipher2 sessionCipher = this.cipher;
        SecureRandom secureRandom = this.random;
        byte[] q = Cipher2.encrypt(sessionCipher, secureRandom, bArr);
        // The length field counts the four header bytes plus the ciphertext, truncated to 16 bits
        // by putShort. Byte 0 stays 0 from array initialization.
        int length2 = q.length + 4;
        byte[] bArr2 = new byte[length2];
        bArr2[1] = (byte) i;
        putShort(2, length2, bArr2);
        System.arraycopy(q, 0, bArr2, 4, q.length);
        return bArr2;
    }

    // Builds the frames that lift the active touch and every pressed key, keys in reverse press order
    public final ArrayList releaseAll() {
        ArrayList arrayList = new ArrayList<>();
        TouchState touchState = this.activeTouch;
        if (touchState != null) {
            // Only one stored point is sent because touchEvent accepts exactly one point on UP.
            // That call also sets activeTouch to null.
            List firstPoint = ((ArrayList) touchState.points).subList(0, 1);
            int width = touchState.width;
            int height = touchState.height;
            arrayList.add(touchEvent(TouchAction.UP, firstPoint, width, height));
        }
        LinkedHashMap linkedHashMap = this.pressedKeys;
        Set keys = linkedHashMap.keySet();
        // The keys are copied first because each keyEvent(UP) removes its key from pressedKeys
        // during the loop.
        List keyList = new ArrayList(keys);
        ListIterator delegate = keyList.listIterator(keyList.size());
        while (true) {
            if (!delegate.hasPrevious()) {
                return arrayList;
            }
            int intValue = ((Number) delegate.previous()).intValue();
            // The modifiers recorded at press time are sent again on release.
            long modifiers = ((Number) linkedHashMap.get(intValue)).longValue();
            arrayList.add(keyEvent(Direction.UP, intValue, modifiers));
        }
    }

    /**
     * The body is the type byte (3 down, 4 up), a length field of 9 (the 12 bytes minus the 3-byte
     * type-and-length header), the key code at bytes 4-5 and the modifiers big-endian at bytes
     * 8-11. Bytes 3, 6 and 7 stay zero.
     */
    public final byte[] keyEvent(Direction actionType, int i, long j) {
        Direction down = Direction.DOWN;
        String str = actionType == down ? "left_key_down" : "left_key_up";
        if (!this.allowedEvents.contains(str)) {
            Log2.failArgument("按键未经本次协商允许");
            return null;
        }
        // The key code must fit in 16 bits and the modifiers in unsigned 32 bits.
        if (i < 0 || i >= 65536 || j < 0L || j >= 4294967296L) {
            Log2.failArgument("键码或修饰位超出范围");
            return null;
        }
        Integer deviceType = this.sourceDeviceType;
        // Example: with a null device type, key 4 with modifiers 0 passes, but key 4 with modifier
        // 1, or key 30, is rejected.
        if ((deviceType == null || deviceType.intValue() != 7) && (!BASIC_KEYS.contains(i) || j != 0L)) {
            Log2.failArgument("手机没选源设备类型 7，只能发基础键、修饰位为 0");
            return null;
        }
        Direction actionType2 = Direction.UP;
        LinkedHashMap linkedHashMap = this.pressedKeys;
        // Only a release needs a prior press. Pressing a key already down is accepted and
        // overwrites its modifiers.
        if (actionType == actionType2 && !linkedHashMap.containsKey(Integer.valueOf(i))) {
            Log2.failCheck("按键抬起前必须已经按下");
            return null;
        }
        byte[] bArr = new byte[12];
        bArr[0] = actionType == down ? (byte) 3 : (byte) 4;
        putShort(1, 9, bArr);
        putShort(4, i, bArr);
        for (int i3 = 0; i3 < 4; i3++) {
            // The most significant byte goes first. Example: 0x01020304 writes 01 02 03 04.
            bArr[i3 + 8] = (byte) (j >>> (24 - (i3 * 8)));
        }
        byte[] a3 = wrap(0, bArr);
        if (actionType == down) {
            // Re-putting a key already held keeps its original place in the LinkedHashMap, so
            // release order still follows the first press.
            linkedHashMap.put(Integer.valueOf(i), Long.valueOf(j));
            return a3;
        }
        linkedHashMap.remove(Integer.valueOf(i));
        return a3;
    }

    /**
     * Encodes a touch down, up or move of 1 to 10 points inside a width-by-height video frame. It
     * checks, in order, the event name, sizes, point ranges, duplicate ids and press state, and
     * only then builds the frame and updates activeTouch.
     */
    public final byte[] touchEvent(TouchAction action, List points, int width, int height) {
        int ordinal = action.ordinal();
        TouchState nextState = null;
        int typeCode = 2;
        String str;
        if (ordinal == 0) {
            str = "left_point_down";
        } else if (ordinal == 1) {
            str = "left_point_up";
        } else if (ordinal == 2) {
            str = "left_move";
        } else {
            Log2.failNoBranch();
            return null;
        }
        if (!this.allowedEvents.contains(str)) {
            Log2.failArgument("触摸事件未经本次协商允许");
            return null;
        }
        if (width < 1 || width >= 65536 || height < 1 || height >= 65536) {
            Log2.failArgument("视频宽高必须是 1..65535");
            return null;
        }
        int size = points.size();
        if (size < 1 || size >= 11) {
            Log2.failArgument("触点数必须是 1..10");
            return null;
        }
        for (TouchPoint point : (List<TouchPoint>) points) {
            int id = point.id;
            int x = point.x;
            int y = point.y;
            // Each id must be 0..31 and each coordinate inside the frame, so x = width is
            // rejected.
            if (id < 0 || id >= 32 || x < 0 || x >= width || y < 0 || y >= height) {
                Log2.failArgument("触点编号或坐标超出范围");
                return null;
            }
        }
        // Points are put in SortComparator(7) order, and this order is used for both the id checks
        // and the encoded body.
        List sorted = CollectionUtils2.sortedWith(points, new SortComparator(7));
        ArrayList ids = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(sorted, 10));
        Iterator it = sorted.iterator();
        while (it.hasNext()) {
            ids.add(Integer.valueOf(((TouchPoint) it.next()).id));
        }
        // A duplicate id shrinks the set. Example: ids [1, 1] give a set of size 1 against a list
        // of 2.
        if (CollectionUtils2.toSet(ids).size() != ids.size()) {
            Log2.failArgument("触点编号重复");
            return null;
        }
        TouchState current = this.activeTouch;
        int stateOrdinal = action.ordinal();
        // DOWN needs no active touch, UP needs exactly one point whose id is currently pressed,
        // and MOVE needs an active touch.
        if (stateOrdinal == 0) {
            if (current != null) {
                Log2.failCheck("还有按下的触点时不能再按下");
                return null;
            }
        } else if (stateOrdinal == 1) {
            if (sorted.size() != 1) {
                Log2.failArgument("抬起只能带一个触点");
                return null;
            }
            // The lifted point must be one of the currently pressed points
            boolean found = false;
            if (current != null) {
                ArrayList pressed = (ArrayList) current.points;
                int liftedId = ((Number) ids.get(0)).intValue();
                int pressedCount = pressed.size();
                for (int i3 = 0; i3 < pressedCount; i3++) {
                    if (((TouchPoint) pressed.get(i3)).id == liftedId) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                Log2.failCheck("抬起的触点不在当前按下的触点里");
                return null;
            }
        } else if (stateOrdinal == 2) {
            if (current == null) {
                Log2.failCheck("移动前必须先按下");
                return null;
            }
        } else {
            Log2.failNoBranch();
            return null;
        }
        // Each point takes 5 bytes after a 4-byte header, and an odd total gets one pad byte.
        // Example: 3 points give 15 + 4 = 19 bytes, padded to 20, with a length field of 17, which
        // is the body minus the 3-byte type-and-length header.
        int count = sorted.size();
        int pointsLength = count * 5;
        int unpadded = pointsLength + 4;
        int padding = unpadded % 2;
        byte[] bArr = new byte[unpadded + padding];
        // The type byte is 0 for DOWN, 1 for UP, and stays at its initial 2 for MOVE.
        int typeOrdinal = action.ordinal();
        if (typeOrdinal == 0) {
            typeCode = 0;
        } else if (typeOrdinal == 1) {
            typeCode = 1;
        } else if (typeOrdinal != 2) {
            Log2.failNoBranch();
            return null;
        }
        bArr[0] = (byte) typeCode;
        putShort(1, pointsLength + 1 + padding, bArr);
        bArr[3] = (byte) count;
        int offset = 4;
        for (TouchPoint point : (List<TouchPoint>) sorted) {
            // Each point is its id byte, then x and y as big-endian 16-bit values.
            bArr[offset] = (byte) point.id;
            putShort(offset + 1, point.x, bArr);
            putShort(offset + 3, point.y, bArr);
            offset += 5;
        }
        byte[] frame = wrap(0, bArr);
        // An UP clears activeTouch entirely, whatever it held. DOWN and MOVE store fresh
        // TouchPoint copies, so later changes to the caller's objects do not alter the state.
        if (action != TouchAction.UP) {
            ArrayList copies = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(sorted, 10));
            for (TouchPoint point : (List<TouchPoint>) sorted) {
                copies.add(new TouchPoint(point.id, point.x, point.y));
            }
            nextState = new TouchState(width, height, copies);
        }
        this.activeTouch = nextState;
        return frame;
    }
}
