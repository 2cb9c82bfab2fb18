/*
 * Stores a Map in two parallel arrays. hashes keeps each key's hashCode, with 0 for null, sorted
 * ascending. array keeps entry i's key at slot 2i and its value at slot 2i+1. A lookup
 * binary-searches hashes, then scans the run of equal hashes with equals; inserts and removals
 * shift the tail. Backing arrays of capacity 4 and 8 are recycled through two static free lists
 * guarded by the class lock. The mutators compare size before and after reallocating and throw
 * ConcurrentModificationException on a mismatch.
 */
package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;

public final class ArrayMap implements Map {

    /**
     * Head of the free list of cached capacity-4 arrays. Each cached Object[] holds the next list
     * entry in slot 0 and its matching int[] hashes in slot 1.
     */
    public static Object[] cacheArrays4;
    /**
     * Number of arrays on the capacity-4 free list; freeArrays caps it at 10.
     */
    public static int cacheCount4;
    /**
     * Same free list and counter as above, for capacity-8 arrays.
     */
    public static Object[] cacheArrays8;
    public static int cacheCount8;
    public Object[] array;
    public int[] hashes;
    public int size;
    /**
     * Lazily created holder that caches the entrySet, keySet and values views, so each view is
     * built only once.
     */
    public SessionState collections;

    /**
     * Searches the first hash entries of array for key and returns its index, or, when key is
     * absent, the complement of its insertion point. Example: array [2,5,9] with hash 3 and key 7
     * moves end to 2, then size to 1, and returns ~2 = -3. An out-of-bounds read means the arrays
     * changed during the search and is reported as ConcurrentModificationException.
     */
    public static int binarySearch(int hash, int key, int[] array) {
        int size = hash - 1;
        int end = 0;
        while (end <= size) {
            // Addition binds tighter than >>>, so this halves end + size as unsigned and stays
            // correct even if the sum overflows int.
            int mid = end + size >>> 1;
            int guess;
            try {
                guess = array[mid];
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new ConcurrentModificationException();
            }
            if (guess < key) {
                end = mid + 1;
            } else if (guess > key) {
                size = mid - 1;
            } else {
                return mid;
            }
        }
        return ~end;
    }

    /**
     * Pushes a capacity-4 or capacity-8 pair onto its free list unless 10 are already cached;
     * other capacities are not kept. size is the live entry count, so slots 2 through 2*size-1 are
     * cleared to drop references. Slots 0 and 1 become the list link and the hashes.
     */
    public static void freeArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (ArrayMap.class) {
                if (cacheCount8 < 10) {
                    array[0] = cacheArrays8;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    cacheArrays8 = array;
                    cacheCount8++;
                }
            }
            return;
        }
        if (hashes.length == 4) {
            synchronized (ArrayMap.class) {
                if (cacheCount4 < 10) {
                    array[0] = cacheArrays4;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    cacheArrays4 = array;
                    cacheCount4++;
                }
            }
        }
    }

    /**
     * Installs arrays with size hashes and 2*size key/value slots, first popping a cached pair
     * when size is 4 or 8. Slots 0 and 1 of a popped array are nulled so the list link does not
     * show up as an entry. The fields are replaced without copying, so callers must save the old
     * arrays first.
     */
    public final void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayMap.class) {
                Object[] cacheArr = cacheArrays8;
                if (cacheArr != null) {
                    array = cacheArr;
                    cacheArrays8 = (Object[]) cacheArr[0];
                    hashes = (int[]) cacheArr[1];
                    cacheArr[1] = null;
                    cacheArr[0] = null;
                    cacheCount8--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap.class) {
                Object[] cacheArr = cacheArrays4;
                if (cacheArr != null) {
                    array = cacheArr;
                    cacheArrays4 = (Object[]) cacheArr[0];
                    hashes = (int[]) cacheArr[1];
                    cacheArr[1] = null;
                    cacheArr[0] = null;
                    cacheCount4--;
                    return;
                }
            }
        }
        hashes = new int[size];
        array = new Object[size << 1];
    }

    /**
     * Starts with size 0 and the shared ECFieldPoint arrays; put allocates real storage once the
     * entry count reaches their length.
     */
    public ArrayMap() {
        hashes = ECFieldPoint.EMPTY_INTS;
        array = ECFieldPoint.EMPTY_OBJECTS;
        size = 0;
    }

    /**
     * Detaches the arrays before recycling them, so the map is already empty while freeArrays
     * clears slots. A size above zero afterwards means a concurrent put raced the clear.
     */
    @Override
    public final void clear() {
        int myOldSize = size;
        if (myOldSize > 0) {
            int[] ohashes = hashes;
            Object[] oarray = array;
            hashes = ECFieldPoint.EMPTY_INTS;
            array = ECFieldPoint.EMPTY_OBJECTS;
            size = 0;
            freeArrays(ohashes, oarray, myOldSize);
        }
        if (size > 0) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public final boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /**
     * Returns the index of key among entries with this hash, or ~insertion point. The binary
     * search may land anywhere in a run of equal hashes, so the code scans forward and then
     * backward with equals. A miss returns ~end, just past the run, so colliding keys are appended
     * after it. Example: hashes [3,5,5,9] and an absent key of hash 5 return ~3. An empty map
     * gives -1, which is ~0.
     */
    public final int indexOf(int hash, Object key) {
        int n = size;
        if (n == 0) return -1;
        int index = binarySearch(n, hash, hashes);
        if (index < 0) return index;
        if (key.equals(array[index << 1])) return index;
        int end;
        for (end = index + 1; end < n && hashes[end] == hash; end++) {
            if (key.equals(array[end << 1])) return end;
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (key.equals(array[i << 1])) return i;
        }
        return ~end;
    }

    /**
     * Null keys are stored under hash 0 and need a search that tests slots with ==, since equals
     * cannot be called on null.
     */
    public final int indexOfKey(Object key) {
        if (key == null) return indexOfNull();
        return indexOf(key.hashCode(), key);
    }

    /**
     * The entry view is made once with mode 0, stored in the SessionState url field, and returned
     * on every later call.
     */
    @Override
    public final Set entrySet() {
        if (collections == null) collections = new SessionState(this);
        SessionState c = collections;
        if ((MapSetView) c.url == null) c.url = new MapSetView(c, 0);
        return (MapSetView) c.url;
    }

    /**
     * Equal to any Map of the same size whose get returns an equal value for every key here. A
     * null value also needs containsKey on the other map, so a missing key is not taken for a null
     * mapping. A NullPointerException or ClassCastException from the other map's lookups yields
     * false.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        try {
            if (object instanceof ArrayMap) {
                ArrayMap map = (ArrayMap) object;
                if (size != map.size) return false;
                for (int i = 0; i < size; i++) {
                    Object key = array[i << 1];
                    Object mine = array[(i << 1) + 1];
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) return false;
                    } else if (!mine.equals(theirs)) return false;
                }
                return true;
            }
            if (!(object instanceof Map)) return false;
            Map map2 = (Map) object;
            if (size != map2.size()) return false;
            for (int j = 0; j < size; j++) {
                Object key2 = array[j << 1];
                Object mine2 = array[(j << 1) + 1];
                Object theirs2 = map2.get(key2);
                if (mine2 == null) {
                    if (theirs2 != null || !map2.containsKey(key2)) return false;
                } else if (!mine2.equals(theirs2)) return false;
            }
            return true;
        } catch (NullPointerException ignored) {
            return false;
        } catch (ClassCastException ignored) {
            return false;
        }
    }

    /**
     * Same search as indexOf for the null key: finds hash 0, scans its run for a null key slot,
     * and returns ~end on a miss.
     */
    public final int indexOfNull() {
        int n = size;
        if (n == 0) return -1;
        int index = binarySearch(n, 0, hashes);
        if (index < 0) return index;
        if (array[index << 1] == null) return index;
        int end;
        for (end = index + 1; end < n && hashes[end] == 0; end++) {
            if (array[end << 1] == null) return end;
        }
        for (int i = index - 1; i >= 0 && hashes[i] == 0; i--) {
            if (array[i << 1] == null) return i;
        }
        return ~end;
    }

    /**
     * Scans the odd value slots in order; i >> 1 turns a slot into an entry index, so slot 5 is
     * entry 2. Null matches by ==, other values through value.equals. Returns -1 when nothing
     * matches.
     */
    public final int indexOfValue(Object value) {
        int n = size * 2;
        Object[] arr = array;
        if (value == null) {
            for (int i = 1; i < n; i += 2) {
                if (arr[i] == null) return i >> 1;
            }
        } else {
            for (int i2 = 1; i2 < n; i2 += 2) {
                if (value.equals(arr[i2])) return i2 >> 1;
            }
        }
        return -1;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; containsKey tells the two
     * apart.
     */
    @Override
    public final Object get(Object key) {
        int index = indexOfKey(key);
        if (index >= 0) return array[(index << 1) + 1];
        return null;
    }

    /**
     * Removes entry index, which must lie in [0, size), and returns its value. Removing the only
     * entry recycles the arrays and falls back to the shared ECFieldPoint ones.
     */
    public final Object removeAt(int index) {
        Object[] comArray = array;
        int fromIndex = index << 1;
        Object oldValue = comArray[fromIndex + 1];
        int newSize;
        int size = this.size;
        int[] hashes = this.hashes;
        if (size <= 1) {
            freeArrays(hashes, comArray, size);
            this.hashes = ECFieldPoint.EMPTY_INTS;
            this.array = ECFieldPoint.EMPTY_OBJECTS;
            newSize = 0;
        } else {
            int n = size - 1;
            // Shrinks when capacity exceeds 8 and fewer than a third of it is used. The new
            // capacity is 1.5 times the old size above 8, otherwise 8. Example: capacity 30 and
            // size 9 give 9 < 10 and a new capacity of 9 + 4 = 13. The old arrays, held in locals,
            // are copied around the removed slot.
            if (hashes.length > 8 && size < hashes.length / 3) {
                int newCapacity = size > 8 ? size + (size >> 1) : 8;
                allocArrays(newCapacity);
                // A size change across allocArrays means the map was modified concurrently.
                if (size != this.size) throw new ConcurrentModificationException();
                if (index > 0) {
                    System.arraycopy(hashes, 0, this.hashes, 0, index);
                    System.arraycopy(comArray, 0, array, 0, fromIndex);
                }
                if (index < n) {
                    int toIndex = index + 1;
                    System.arraycopy(hashes, toIndex, this.hashes, index, n - index);
                    System.arraycopy(comArray, toIndex << 1, array, fromIndex, (n - index) << 1);
                }
            } else {
                // Shrinks in place: shifts the tail one entry left, then nulls the vacated last
                // pair so the array does not keep the moved key and value reachable.
                if (index < n) {
                    int copyFrom = index + 1;
                    int length = n - index;
                    System.arraycopy(hashes, copyFrom, hashes, index, length);
                    System.arraycopy(array, copyFrom << 1, array, fromIndex, length << 1);
                }
                Object[] arr = array;
                int lastIndex = n << 1;
                arr[lastIndex] = null;
                arr[lastIndex + 1] = null;
            }
            newSize = n;
        }
        if (size != this.size) {
            throw new ConcurrentModificationException();
        }
        this.size = newSize;
        return oldValue;
    }

    /**
     * Sums key hash XOR value hash over all entries, with a null value counting as 0, as the
     * java.util.Map contract requires. The stored hashes supply the key half without calling
     * hashCode again.
     */
    @Override
    public final int hashCode() {
        int x;
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int size = this.size;
        int valueIndex = 1;
        int hctotal = 0;
        int i = 0;
        while (i < size) {
            Object value = array[valueIndex];
            int hct = hashes[i];
            if (value == null) {
                x = 0;
            } else {
                x = value.hashCode();
            }
            hctotal += x ^ hct;
            i++;
            valueIndex += 2;
        }
        return hctotal;
    }

    @Override
    public final boolean isEmpty() {
        if (size <= 0) return true;
        return false;
    }

    /**
     * The key view is made once with mode 1, stored in the SessionState method field, and reused.
     */
    @Override
    public final Set keySet() {
        if (collections == null) collections = new SessionState(this);
        SessionState c = collections;
        if ((MapSetView) c.method == null) {
            c.method = new MapSetView(c, 1);
        }
        return (MapSetView) c.method;
    }

    /**
     * Replaces the value of an existing key and returns the old value. Otherwise inserts at
     * ~index, which keeps hashes sorted, and returns null.
     */
    @Override
    public final Object put(Object key, Object value) {
        int index;
        int hash;
        int n = size;
        if (key == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = indexOf(hash, key);
        }
        if (index >= 0) {
            int valueIndex = (index << 1) + 1;
            Object[] arr = array;
            Object oldValue = arr[valueIndex];
            arr[valueIndex] = value;
            return oldValue;
        }
        int index2 = ~index;
        int[] hashes = this.hashes;
        if (n >= hashes.length) {
            // Growth steps: n=0 gives 4, n=4 gives 8, n=8 gives 12, n=12 gives 18. The old arrays
            // are copied whole into the new ones and then offered to the free list.
            int newCapacity = n >= 8 ? (n >> 1) + n : n >= 4 ? 8 : 4;
            Object[] data = this.array;
            allocArrays(newCapacity);
            if (n != this.size) {
                throw new ConcurrentModificationException();
            }
            int[] hashArr = this.hashes;
            if (hashArr.length > 0) {
                System.arraycopy(hashes, 0, hashArr, 0, hashes.length);
                System.arraycopy(data, 0, this.array, 0, data.length);
            }
            freeArrays(hashes, data, n);
        }
        // An insert before the end opens a gap by shifting hashes and key/value pairs one entry
        // right; size still equals n at this point.
        if (index2 < n) {
            int[] hashArr = this.hashes;
            int next = index2 + 1;
            System.arraycopy(hashArr, index2, hashArr, next, n - index2);
            Object[] arr = this.array;
            System.arraycopy(arr, index2 << 1, arr, next << 1, (this.size - index2) << 1);
        }
        int currentSize = this.size;
        // Writes the entry and bumps size only if no mutation ran during reallocation and the slot
        // fits in the arrays.
        if (n == currentSize) {
            int[] hashArr = this.hashes;
            if (index2 < hashArr.length) {
                hashArr[index2] = hash;
                Object[] arr = this.array;
                int keyIndex = index2 << 1;
                arr[keyIndex] = key;
                arr[keyIndex + 1] = value;
                this.size = currentSize + 1;
                return null;
            }
        }
        throw new ConcurrentModificationException();
    }

    /**
     * Grows once to the current size plus the other map's size, then inserts each entry through
     * put, which keeps hashes sorted and overwrites keys already present. Overlapping keys leave
     * capacity unused.
     */
    @Override
    public final void putAll(Map map) {
        int needed = map.size() + size;
        int oldSize = size;
        int[] oldHashes = hashes;
        if (oldHashes.length < needed) {
            Object[] oldArray = array;
            allocArrays(needed);
            if (size > 0) {
                System.arraycopy(oldHashes, 0, hashes, 0, oldSize);
                System.arraycopy(oldArray, 0, array, 0, oldSize << 1);
            }
            freeArrays(oldHashes, oldArray, oldSize);
        }
        if (size != oldSize) {
            throw new ConcurrentModificationException();
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns null for a missing key and also when the removed value was null.
     */
    @Override
    public final Object remove(Object key) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    @Override
    public final int size() {
        return size;
    }

    /**
     * Formats entries as {k=v, ...}. If the map itself appears as a key or value it prints as
     * (this Map), which avoids endless recursion. The builder's initial capacity allows 28
     * characters per entry.
     */
    @Override
    public final String toString() {
        if (isEmpty()) return "{}";
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) buffer.append(", ");
            Object key = array[i << 1];
            if (key != this) buffer.append(key);
            else buffer.append("(this Map)");
            buffer.append('=');
            Object value = array[(i << 1) + 1];
            if (value != this) buffer.append(value);
            else buffer.append("(this Map)");
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * The values view is made once, stored in the SessionState headers field, and reused.
     */
    @Override
    public final Collection values() {
        if (collections == null) collections = new SessionState(this);
        SessionState c = collections;
        if ((MapValuesView) c.headers == null) c.headers = new MapValuesView(c);
        return (MapValuesView) c.headers;
    }
}
