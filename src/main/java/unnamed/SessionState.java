/*
 * Bundles several unrelated roles in one mutable object, chosen by the kind that each constructor
 * sets, and the four untyped fields url, method, headers and state are cast differently for each
 * role. Kind 0 is AES-128 in counter mode over three reused buffers. Kind 7 derives Winternitz
 * one-time-signature chains through a ChannelNegotiation. Kind 5 builds an HttpRequest, kind 6
 * collects prefix codes, kind 3 tracks call deques with a lazily made executor, kind 2 reads an
 * IndexedMap, and the default kind caches H.264 SPS and PPS units. Each method casts the fields to
 * the types its role stores, so it only works on an instance built for that role.
 */
package unnamed;

import java.lang.reflect.Array;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SessionState {
    /**
     * Four-byte Annex B start code that toAnnexB writes before every NAL unit.
     */
    public static final byte[] startCode = {0, 0, 0, 1};

    public final int kind;
    public Object headers;
    public Object state;
    public Object url;
    public Object method;

    /**
     * Kind 3 keeps three deques: method holds queued calls, and headers and state hold the running
     * ones that pendingCount adds up; finish removes from state. Kind 5 starts a GET request with
     * an empty tag map and header list but no url. Kind 6 starts empty code and length lists plus
     * two maps that appendBits fills, symbol to index in url and index to symbol in method. Any
     * other kind gets a PPS cache keyed by id and a reusable BitReader; its url and method stay
     * null until parseSps stores a format and the SPS bytes.
     */
    public SessionState(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                this.method = new ArrayDeque<>();
                this.headers = new ArrayDeque<>();
                this.state = new ArrayDeque<>();
                break;
            case 5:
                this.state = new LinkedHashMap<>();
                this.method = "GET";
                this.headers = new KeyValueList(0);
                break;
            case 6:
                this.url = new IntMap(3);
                this.method = new IntMap(3);
                this.headers = IntList.create();
                this.state = IntList.create();
                break;
            default:
                this.headers = new TreeMap<>();
                this.state = new BitReader();
        }
    }

    /**
     * Builds the Winternitz role (kind 7). method and headers start as digest-size buffers that
     * setSeeds later replaces with the secret and public seeds. chainHash, deriveKeys and prf all
     * hash through the ChannelNegotiation stored in state.
     */
    public SessionState(ParamsHolder params) {
        this.kind = 7;
        if (params == null) {
            Failures.missing("params == null");
            throw null;
        }
        this.url = params;
        int size = params.digestSize;
        this.state = new ChannelNegotiation(size, params.digest);
        this.method = new byte[size];
        this.headers = new byte[size];
    }

    /**
     * Leaves every field null even though kind is 5, so buildRequest on such an instance stops at
     * its url == null check.
     */
    public SessionState(boolean flag) {
        this.kind = 5;
    }

    public SessionState(IndexedMap indexedMap) {
        this.kind = 2;
        this.state = indexedMap;
    }

    /**
     * Sets up the AES-CTR role: method is the 16-byte counter, headers the block buffer and state
     * the keystream buffer. Both buffers hold 4096 bytes, so one doFinal covers 256 blocks. The
     * cipher is put in encrypt mode (1) because counter mode encrypts the counter in both
     * directions. Every ctrCrypt reuses these buffers, so calls on one instance must not overlap.
     */
    public SessionState(byte[] key) {
        this.kind = 0;
        this.method = new byte[16];
        this.headers = new byte[4096];
        this.state = new byte[4096];
        if (key.length != 16) {
            Failures.fail("AES-128 密钥必须是 16 字节");
            throw null;
        }
        try {
            Cipher instance = Cipher.getInstance("AES/ECB/NoPadding");
            this.url = instance;
            instance.init(1, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            // Failures such as an unavailable algorithm or a rejected key are rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * Generic holder: only url is set and kind is taken as given, so toString shows the AES label
     * whenever i is 0.
     */
    public SessionState(int i, Object obj) {
        this.kind = i;
        this.method = null;
        this.headers = null;
        this.state = null;
        this.url = obj;
    }

    /**
     * Kind 4 stores three strings and a certificate in fixed slots without checking them.
     */
    public SessionState(String primary, String secondary, X509Certificate certificate, String tertiary) {
        this.kind = 4;
        this.url = primary;
        this.method = secondary;
        this.headers = certificate;
        this.state = tertiary;
    }

    /**
     * Tests equality the way Set.equals does: the sizes must match and set must contain every
     * element of other. A NullPointerException or ClassCastException from containsAll, which sets
     * that reject null or foreign elements may throw, counts as unequal.
     */
    public static boolean setsEqual(Set set, Object other) {
        if (set == other) {
            return true;
        }
        if (other instanceof Set) {
            try {
                Set set2 = (Set) other;
                if (set.size() == set2.size() && set.containsAll(set2)) {
                    return true;
                }
            } catch (NullPointerException | ClassCastException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Joins NAL units in Annex B form, each preceded by startCode. The first pass sizes the array
     * exactly, e.g. units of 10 and 5 bytes give 4 + 10 + 4 + 5 = 23 bytes. Every element must be
     * a byte[], and an empty collection yields an empty array.
     */
    public static byte[] toAnnexB(Collection nalUnits) {
        int totalLength = 0;
        for (Object nal : nalUnits) {
            totalLength += 4 + ((byte[]) nal).length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (Object nal : nalUnits) {
            byte[] data = (byte[]) nal;
            ByteArrayUtil.copyInto(offset, 0, 0, 12, startCode, result);
            offset += 4;
            ByteArrayUtil.copyInto(offset, 0, 0, 12, data, result);
            offset += data.length;
        }
        return result;
    }

    /**
     * The request is always built with a null body. Tags are copied into an unmodifiable map, so
     * later changes to this builder do not reach the request. No tags share the empty map.
     */
    public HttpRequest buildRequest() {
        // A url is required; the int constructor for kind 5 already supplies the method and header
        // list.
        ParsedUrl url = (ParsedUrl) this.url;
        if (url == null) {
            Failures.illegalState("url == null");
            return null;
        }
        String method = (String) this.method;
        HeaderSet headers = ((KeyValueList) this.headers).build();
        Map tags = (LinkedHashMap) this.state;
        byte[] empty = NetUtil.EMPTY_BYTES;
        if (tags.isEmpty()) {
            tags = Collections.emptyMap();
        } else {
            Map newMap = new LinkedHashMap(tags);
            tags = Collections.unmodifiableMap(newMap);
        }
        return new HttpRequest(url, method, headers, null, tags);
    }

    /**
     * Applies the Winternitz chain function pos times to startHash, recursing down to pos 0 and
     * taking one step per level on the way back. Step n (counted from 0) derives a key and a
     * bitmask from the public seed in headers, using key's address with hash set to n and
     * keyAndMask 0 or 1. It then XORs the previous value with the mask and hashes it under the
     * key. For pos 2 this is step 1 applied to step 0 applied to startHash; pos 0 returns
     * startHash itself.
     */
    public byte[] chainHash(byte[] startHash, int pos, HashAddress key) {
        byte[] hash = startHash;
        ChannelNegotiation channel = (ChannelNegotiation) this.state;
        ParamsHolder params = (ParamsHolder) this.url;
        int d = params.digestSize;
        if (hash.length != d) {
            Failures.fail(StringFormat.between(d, "startHash needs to be ", "bytes"));
            return null;
        }
        key.toBytes();
        // pos may be at most winternitz - 1, e.g. 15 when winternitz is 16, and the recursion goes
        // pos levels deep.
        if (pos > params.winternitz - 1) {
            Failures.fail("max chain length must not be greater than w");
            return null;
        }
        if (pos == 0) {
            return hash;
        }
        byte[] C = chainHash(hash, pos - 1, key);
        TreeParamsBuilder treeParamsBuilder = new TreeParamsBuilder(1);
        treeParamsBuilder.layer = key.layer;
        treeParamsBuilder.tree = key.tree;
        treeParamsBuilder.ots = key.ots;
        treeParamsBuilder.chain = key.chain;
        treeParamsBuilder.hash = pos - 1;
        treeParamsBuilder.keyAndMask = 0;
        HashAddress key2BottomLayer = new HashAddress(treeParamsBuilder);
        byte[] A = channel.prf((byte[]) this.headers, key2BottomLayer.toBytes());
        TreeParamsBuilder treeParamsBuilder2 = new TreeParamsBuilder(1);
        treeParamsBuilder2.layer = key2BottomLayer.layer;
        treeParamsBuilder2.tree = key2BottomLayer.tree;
        treeParamsBuilder2.ots = key2BottomLayer.ots;
        treeParamsBuilder2.chain = key2BottomLayer.chain;
        treeParamsBuilder2.hash = key2BottomLayer.hash;
        treeParamsBuilder2.keyAndMask = 1;
        HashAddress key2BottomLayer1 = new HashAddress(treeParamsBuilder2);
        byte[] mask = channel.prf((byte[]) this.headers, key2BottomLayer1.toBytes());
        byte[] result = new byte[d];
        for (int i = 0; i < d; i++) {
            result[i] = (byte) (C[i] ^ mask[i]);
        }
        // Key and input lengths are checked after masking, just before ChannelNegotiation.chain
        // uses them.
        if (A.length != channel.digestSize) {
            Failures.fail("wrong key length");
            return null;
        }
        if (d != channel.digestSize) {
            Failures.fail("wrong in length");
            return null;
        }
        return channel.chain(0, A, result);
    }

    /**
     * Pairs are stored interleaved, so row pos sits at 2*pos and 2*pos + 1; pos 3 with offset 1
     * reads index 7.
     */
    public Object getNode(int pos, int offset) {
        return ((IndexedMap) this.state).array[(pos << 1) + offset];
    }

    public void removeNode(int index) {
        ((IndexedMap) this.state).removeAt(index);
    }

    /**
     * Creates the executor once, under the instance lock. With zero core threads, no thread limit
     * and a SynchronousQueue, each submitted task goes straight to an idle thread or a new one.
     * Idle threads end after 60 seconds, and DaemonThreadFactory builds threads named after the
     * client's Dispatcher.
     */
    public synchronized void ensureExecutor() {
        if (((ThreadPoolExecutor) this.url) == null) {
            TimeUnit from = TimeUnit.SECONDS;
            this.url = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, from, new SynchronousQueue<Runnable>(), new DaemonThreadFactory(false, NetUtil.clientName + " Dispatcher"));
        }
    }

    /**
     * Removes a finished call from the state deque under the lock and throws AssertionError if the
     * call is not there, so each call can be finished only once. checkIdle runs after the lock is
     * released.
     */
    public void finish(HttpCall call) {
        ArrayDeque arrayDeque = (ArrayDeque) this.state;
        synchronized (this) {
            if (!arrayDeque.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        checkIdle();
    }

    /**
     * Builds one one-time public key. For each chain index i from 0 to length - 1, it derives a
     * secret and runs it the full winternitz - 1 steps through chainHash, at an address whose
     * chain field is i. The finished values are collected in index order into a WotsKey.
     */
    public WotsKey deriveKeys(HashAddress address) {
        HashAddress currentKey = address;
        ParamsHolder params = (ParamsHolder) this.url;
        byte[][] column = new byte[params.length][];
        for (int i = 0; i < params.length; i++) {
            TreeParamsBuilder treeParamsBuilder = new TreeParamsBuilder(1);
            treeParamsBuilder.layer = currentKey.layer;
            treeParamsBuilder.tree = currentKey.tree;
            treeParamsBuilder.ots = currentKey.ots;
            treeParamsBuilder.chain = i;
            treeParamsBuilder.hash = currentKey.hash;
            treeParamsBuilder.keyAndMask = currentKey.keyAndMask;
            HashAddress newKey = new HashAddress(treeParamsBuilder);
            if (i < 0) {
                Failures.fail("index out of bounds");
                return null;
            }
            if (i >= params.length) {
                Failures.fail("index out of bounds");
                return null;
            }
            // The secret for chain i depends only on the secret seed in method and on i encoded as
            // 32 bytes, not on the address.
            byte[] secretKey = ((ChannelNegotiation) this.state).prf((byte[]) this.method, AirModeFactory.toBytes(i, 32));
            column[i] = chainHash(secretKey, params.winternitz - 1, newKey);
            currentKey = newKey;
        }
        return new WotsKey(params, column);
    }

    /**
     * Passes arrays taken from the code and length lists to a new PrefixCodeTable and builds it,
     * with fresh empty lists for build's extra outputs.
     */
    public PrefixCodeTable copy() {
        Object shared = PrefixCodeTable.SHARED;
        int[] codes = ((IntList) this.headers).toArray();
        int[] lengths = ((IntList) this.state).toArray();
        PrefixCodeTable table = new PrefixCodeTable();
        table.codes = codes;
        table.lengths = lengths;
        IntList coverage = IntList.create();
        IntList remote = IntList.create();
        table.build(0, 0, 0, coverage, remote);
        coverage.toArray();
        remote.toArray();
        return table;
    }

    /**
     * Only layer, tree and ots are copied into the address, so addresses that differ only in
     * chain, hash or key/mask give the same output for the same hashedKeys.
     */
    public byte[] prf(byte[] hashedKeys, HashAddress key) {
        TreeParamsBuilder treeParamsBuilder = new TreeParamsBuilder(1);
        treeParamsBuilder.layer = key.layer;
        treeParamsBuilder.tree = key.tree;
        treeParamsBuilder.ots = key.ots;
        HashAddress key2BottomLayer = new HashAddress(treeParamsBuilder);
        return ((ChannelNegotiation) this.state).prf(hashedKeys, key2BottomLayer.toBytes());
    }

    /**
     * Checks the name and value, removes any header with that name, then appends the name and the
     * trimmed value as two adjacent entries of the flat list. Each name keeps one value, and the
     * latest call wins.
     */
    public void addHeader(String key, String value) {
        KeyValueList headers = (KeyValueList) this.headers;
        HttpHeaderUtils.checkName(key);
        HttpHeaderUtils.checkValue(value, key);
        headers.removeKey(key);
        ArrayList entries = headers.entries;
        entries.add(key);
        entries.add(StringTools.trim(value).toString());
    }

    /**
     * Both seeds must match the digest size. The secret seed is checked first, so a wrong secret
     * size is reported even when publicSeed is null. If any check fails, neither seed is stored.
     */
    public void setSeeds(byte[] secretKeySeed, byte[] publicSeed) {
        int size = ((ParamsHolder) this.url).digestSize;
        if (secretKeySeed.length == size) {
            if (publicSeed != null) {
                if (publicSeed.length == size) {
                    this.method = secretKeySeed;
                    this.headers = publicSeed;
                    return;
                }
                Failures.fail("size of publicSeed needs to be equal to size of digest");
                return;
            }
            Failures.missing("publicSeed == null");
            return;
        }
        Failures.fail("size of secretKeySeed needs to be equal to size of digest");
    }

    /**
     * Rejects an empty method and the five methods listed, since buildRequest always sends a null
     * body. Any other string, including unknown ones, is stored as given.
     */
    public void setMethod(String method, HttpSupport body) {
        if (method.length() == 0) {
            Failures.fail("method.isEmpty() == true");
            return;
        }
        if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT")) {
            Failures.reject(StringFormat.concat("method ", method, " must have a request body."));
            return;
        }
        this.method = method;
    }

    /**
     * Reads a unit laid out as a 16-byte IV followed by ciphertext, as encryptWithRandomIv
     * produces, and returns only the decrypted payload. A 48-byte unit yields 32 bytes, exactly 16
     * bytes yields an empty array, and anything shorter is reported as malformed.
     */
    public byte[] removeIv(int start, int length, byte[] data) {
        Bounds.check(data, start, length, "加密单元");
        if (length < 16) {
            Failures.malformed(StringFormat.between(length, "加密单元只有 ", " 字节，不够 16 字节的 IV"), null);
            return null;
        }
        int payloadLength = length - 16;
        byte[] output = new byte[payloadLength];
        ctrCrypt(data, start, data, start + 16, payloadLength, output, 0);
        return output;
    }

    public void checkIdle() {
        byte[] empty = NetUtil.EMPTY_BYTES;
        ArrayList readyCalls = new ArrayList();
        synchronized (this) {
            Iterator i = ((ArrayDeque) this.method).iterator();
            // A queued call cannot be promoted here; any queued entry ends in an exception.
            if (i.hasNext()) {
                if (i.next() != null) {
                    throw new ClassCastException();
                }
                if (((ArrayDeque) this.headers).size() < 64) {
                    throw null;
                }
            }
            pendingCount();
        }
        if (readyCalls.size() <= 0) {
            return;
        }
        if (readyCalls.get(0) == null) {
            ensureExecutor();
            throw null;
        }
        throw new ClassCastException();
    }

    /**
     * Counts the calls in both running deques; queued calls in method are not included.
     */
    public synchronized int pendingCount() {
        return ((ArrayDeque) this.headers).size() + ((ArrayDeque) this.state).size();
    }

    /**
     * Encrypts under a fresh random IV and returns the IV followed by the ciphertext, so the
     * result is 16 bytes longer than length: 100 plaintext bytes give 116. removeIv reverses it.
     */
    public byte[] encryptWithRandomIv(SecureRandom random, byte[] plaintext, int length) {
        Bounds.check(plaintext, 0, length, "明文");
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] out = new byte[length + 16];
        System.arraycopy(iv, 0, out, 0, 16);
        ctrCrypt(iv, 0, plaintext, 0, length, out, 16);
        return out;
    }

    /**
     * Adds a code given as a binary string, storing its value left-aligned in a 32-bit int with
     * the bit length beside it. For bits "101" the value 5 is shifted by 29 to 0xA0000000 with
     * length 3. The new index, codes.size - 1, is then recorded against symbol in both maps.
     */
    public void appendBits(int symbol, String bits) {
        int value = Integer.parseInt(bits, 2);
        int length = bits.length();
        IntList codes = (IntList) this.headers;
        codes.add(value << (32 - length));
        ((IntList) this.state).add(length);
        ((IntMap) this.url).put(symbol, codes.size - 1);
        ((IntMap) this.method).put(codes.size - 1, symbol);
    }

    /**
     * Copies one side of each interleaved pair into result and follows the Collection.toArray(T[])
     * contract. An array that is too small is replaced by a new one of the same component type and
     * exact size, and a larger one gets null just after the last element.
     */
    public Object[] getColumn(int offset, Object[] result) {
        int size = ((IndexedMap) this.state).size;
        if (result.length < size) {
            Object[] newResult = (Object[]) Array.newInstance(result.getClass().getComponentType(), size);
            result = newResult;
        }
        for (int i = 0; i < size; i++) {
            result[i] = getNode(i, offset);
        }
        if (result.length > size) {
            result[size] = null;
        }
        return result;
    }

    /**
     * Counter mode: the 16-byte IV at ivOffset seeds a counter, which is copied into the block
     * buffer once per block and then incremented as a big-endian 128-bit number. Up to 256 counter
     * blocks at a time are encrypted into the keystream and XORed with input. The same call both
     * encrypts and decrypts.
     */
    public void ctrCrypt(byte[] iv, int ivOffset, byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        try {
            byte[] keystream = (byte[]) this.state;
            byte[] blocks = (byte[]) this.headers;
            byte[] counter = (byte[]) this.method;
            // The IV must provide 16 bytes starting at ivOffset.
            if (ivOffset < 0 || ivOffset > iv.length - 16) {
                Failures.reject(StringFormat.twoValues("IV 范围非法: ivOffset=", " size=", ivOffset, iv.length));
                return;
            }
            Bounds.check(input, inputOffset, length, "输入");
            Bounds.check(output, outputOffset, length, "输出");
            if (length == 0) {
                return;
            }
            // The counter is a separate copy, so the caller's IV stays unchanged even when it
            // shares an array with input, as it does in removeIv.
            System.arraycopy(iv, ivOffset, counter, 0, 16);
            int offset = 0;
            // Data is processed in chunks of at most 4096 bytes to fit the buffers. 5000 bytes
            // become a 4096-byte chunk of 256 blocks and a 904-byte chunk of 57 blocks, and the
            // counter carries on across chunks.
            while (offset < length) {
                int c = Math.min(4096, length - offset);
                // Rounding up covers a partial last block; only the first c keystream bytes are
                // used.
                int blockCount = (c + 15) / 16;
                for (int i = 0; i < blockCount; i++) {
                    System.arraycopy(counter, 0, blocks, i * 16, 16);
                    int j = 15;
                    // Increments from the last byte and stops at the first byte that does not
                    // wrap. A byte of 0xFF becomes 0x00 and carries into the byte before it, and
                    // all 16 bytes at 0xFF wrap to zero.
                    while (-1 < j) {
                        int val = (counter[j] & 255) + 1;
                        counter[j] = (byte) val;
                        if (val <= 255) {
                            break;
                        }
                        j--;
                    }
                }
                ((Cipher) this.url).doFinal(blocks, 0, blockCount * 16, keystream, 0);
                int inBase = inputOffset + offset;
                int base = outputOffset + offset;
                for (int j = 0; j < c; j++) {
                    output[base + j] = (byte) (input[inBase + j] ^ keystream[j]);
                }
                offset += c;
            }
        } catch (GeneralSecurityException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String toString() {
        // Only kind 0 replaces the default text with a fixed label, so the AES role never prints
        // its state.
        switch (this.kind) {
            case 0:
                return "AesCtr(密钥不显示)";
            default:
                return super.toString();
        }
    }

    /**
     * Caches a PPS NAL unit under its pps_id, the first exp-Golomb value after the one-byte
     * header, which may be at most 255. A unit shorter than 2 bytes, or whose header does not have
     * 8 in its low five bits, is reported as malformed. An existing entry is replaced only when
     * the new bytes differ in length or content, and what is stored is a copy of src from start to
     * end.
     */
    public void cachePps(int start, int end, byte[] src) {
        TreeMap pps = (TreeMap) this.headers;
        int count = end - start;
        if (count < 2 || (src[start] & 31) != 8) {
            Failures.malformed("不是 PPS", null);
            return;
        }
        BitReader bitReader = (BitReader) this.state;
        bitReader.setRange(start + 1, end, src);
        int pps_id = bitReader.readBoundedExpGolomb(255);
        byte[] existing = (byte[]) pps.get(pps_id);
        if (existing != null) {
            boolean toAdd = true;
            if (count == existing.length) {
                int i = 0;
                while (true) {
                    if (i >= existing.length) {
                        toAdd = false;
                        break;
                    } else if (src[start + i] != existing[i]) {
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (!toAdd) {
                return;
            }
        }
        pps.put(pps_id, ByteArrayUtil.copyRange(start, end, src));
    }

    /**
     * Parses an H.264 SPS between start and end and, on success, stores the VideoFormat in url and
     * a copy of the bytes in method. A unit byte-identical to the last stored one is skipped
     * before any parsing. Any malformed or out-of-range field returns early and leaves the
     * previous format and bytes in place.
     */
    public void parseSps(int start, int end, byte[] src) {
        VideoFormat videoFormat = (VideoFormat) this.url;
        byte[] lastSps = (byte[]) this.method;
        if (videoFormat != null && lastSps != null && end - start == lastSps.length) {
            boolean identical = true;
            int i = 0;
            while (true) {
                if (i >= lastSps.length) {
                    break;
                } else if (src[start + i] != lastSps[i]) {
                    identical = false;
                    break;
                } else {
                    i++;
                }
            }
            if (identical) {
                return;
            }
        }
        Set profiles = VideoFormat.CHROMA_PROFILES;
        int length = end - start;
        if (start < 0 || length < 0 || start + length > src.length) {
            Failures.fail("范围非法");
            return;
        }
        if (length < 4) {
            Failures.malformed("SPS 太短", null);
            return;
        }
        // The low five bits of the header byte give the NAL type, and 7 means SPS.
        if ((src[start] & 31) != 7) {
            Failures.malformed("不是 SPS", null);
            return;
        }
        BitReader bitReader = new BitReader(start + 1, start + length, src);
        int profile_idc = bitReader.readUnsignedInt(8);
        int constraint_set_flag = bitReader.readUnsignedInt(8);
        int level_idc = bitReader.readUnsignedInt(8);
        int seq_parameter_set_id = bitReader.readBoundedExpGolomb(31);
        int chroma_format_idc;
        int bitDepthLuma;
        int bitDepthChroma;
        boolean separate_colour_plane_flag;
        // Only profiles in CHROMA_PROFILES carry a chroma format, bit depths and scaling lists.
        // Other profiles default to chroma format 1 (4:2:0) and 8-bit samples, each stored bit
        // depth being the coded value plus 8.
        if (VideoFormat.CHROMA_PROFILES.contains(profile_idc)) {
            chroma_format_idc = bitReader.readBoundedExpGolomb(3);
            separate_colour_plane_flag = chroma_format_idc == 3 ? bitReader.readFlag() : false;
            bitDepthLuma = bitReader.readBoundedExpGolomb(6) + 8;
            bitDepthChroma = bitReader.readBoundedExpGolomb(6) + 8;
            bitReader.readFlag();
            if (bitReader.readFlag()) {
                // There are 8 scaling lists, or 12 for 4:4:4. The first 6 lists have 16 entries
                // and the rest 64. Each delta must lie in -128..127, and once next reaches 0 the
                // rest of the list reads no more bits.
                int count = chroma_format_idc != 3 ? 8 : 12;
                for (int j = 0; j < count; j++) {
                    if (bitReader.readFlag()) {
                        int size = j < 6 ? 16 : 64;
                        int next = 8;
                        int last = 8;
                        for (int k = 0; k < size; k++) {
                            if (next != 0) {
                                int delta = bitReader.readSignedExpGolomb();
                                if (-128 > delta || delta >= 128) {
                                    Failures.malformed("缩放矩阵取值超出范围", null);
                                    return;
                                }
                                next = (last + delta + 256) % 256;
                            }
                            if (next != 0) {
                                last = next;
                            }
                        }
                    }
                }
            }
        } else {
            chroma_format_idc = 1;
            bitDepthLuma = 8;
            bitDepthChroma = 8;
            separate_colour_plane_flag = false;
        }
        // log2_max_frame_num_minus4 is read only to move past it.
        bitReader.readBoundedExpGolomb(12);
        // Type 0 carries log2_max_pic_order_cnt_lsb_minus4. Type 1 carries a flag, two offsets and
        // a counted list of offsets. Type 2 has no further fields.
        int pic_order_cnt_type = bitReader.readBoundedExpGolomb(2);
        if (pic_order_cnt_type != 0) {
            if (pic_order_cnt_type == 1) {
                bitReader.readFlag();
                bitReader.readSignedExpGolomb();
                bitReader.readSignedExpGolomb();
                int num_ref_frames_in_pic_order_cnt_cycle = bitReader.readBoundedExpGolomb(255);
                for (int i2 = 0; i2 < num_ref_frames_in_pic_order_cnt_cycle; i2++) {
                    bitReader.readSignedExpGolomb();
                }
            }
        } else {
            bitReader.readBoundedExpGolomb(12);
        }
        int num_ref_frames = bitReader.readBoundedExpGolomb(16);
        bitReader.readFlag();
        // Width and height are in 16-pixel macroblocks, each at most 1024 after adding one.
        int widthInMbs = bitReader.readBoundedExpGolomb(1023) + 1;
        int heightInMapUnits = bitReader.readBoundedExpGolomb(1023) + 1;
        boolean frame_mbs_only_flag = bitReader.readFlag();
        if (!frame_mbs_only_flag) {
            bitReader.readFlag();
        }
        bitReader.readFlag();
        long crop_left;
        long crop_right;
        long crop_top;
        long crop_bottom;
        if (bitReader.readFlag()) {
            crop_left = bitReader.readExpGolomb();
            crop_right = bitReader.readExpGolomb();
            crop_top = bitReader.readExpGolomb();
            crop_bottom = bitReader.readExpGolomb();
        } else {
            crop_left = 0L;
            crop_right = 0L;
            crop_top = 0L;
            crop_bottom = 0L;
        }
        int pixelWidth = widthInMbs * 16;
        // Without frame_mbs_only_flag the height counts field pairs, so the number of rows
        // doubles; the total is capped at 1024 rows.
        int mapUnitRows = heightInMapUnits * (frame_mbs_only_flag ? 1 : 2);
        if (mapUnitRows > 1024) {
            Failures.malformed("SPS 的高度超出范围", null);
            return;
        }
        int pixelHeight = mapUnitRows * 16;
        int chromaArrayType = separate_colour_plane_flag ? 0 : chroma_format_idc;
        // Crop offsets are counted in chroma units: 4:2:0 doubles both directions, 4:2:2 doubles
        // only the horizontal one, and field coding doubles the vertical one again. For 1920x1080
        // 4:2:0 frames, 120 and 68 macroblocks give 1920x1088, and crop_bottom 4 times cropUnitY 2
        // trims it to 1080.
        int cropUnitY = frame_mbs_only_flag ? 1 : 2;
        int cropUnitX;
        if (chromaArrayType == 0) {
            cropUnitX = 1;
        } else {
            cropUnitY *= chroma_format_idc == 1 ? 2 : 1;
            cropUnitX = chroma_format_idc == 3 ? 1 : 2;
        }
        // Computed in long because the crop values are long; a crop that leaves no width or height
        // is rejected.
        long realWidth = pixelWidth - (crop_left + crop_right) * cropUnitX;
        long realHeight = pixelHeight - (crop_top + crop_bottom) * cropUnitY;
        if (realWidth <= 0 || realHeight <= 0) {
            Failures.malformed("SPS 的裁剪超出画面", null);
            return;
        }
        Integer vuiFirst = null;
        Integer vuiSecond = null;
        // A VUI that fails to parse, or yields nothing, leaves both VUI values null instead of
        // rejecting the SPS.
        if (bitReader.readFlag()) {
            try {
                FrameSpan vui = HttpSupport.parseVui(bitReader);
                if (vui != null) {
                    vuiFirst = (Integer) vui.first;
                    vuiSecond = (Integer) vui.second;
                } else {
                    vuiFirst = null;
                    vuiSecond = null;
                }
            } catch (FrameException e) {
                vuiFirst = null;
                vuiSecond = null;
            }
        }
        VideoFormat format = new VideoFormat(profile_idc, constraint_set_flag, level_idc, seq_parameter_set_id, chroma_format_idc, bitDepthLuma, bitDepthChroma, pic_order_cnt_type, num_ref_frames, frame_mbs_only_flag, pixelWidth, pixelHeight, (int) realWidth, (int) realHeight, vuiFirst, vuiSecond);
        // Bytes and format are stored together only after every check has passed, which keeps the
        // skip test at the top consistent with url.
        this.method = ByteArrayUtil.copyRange(start, end, src);
        this.url = format;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
