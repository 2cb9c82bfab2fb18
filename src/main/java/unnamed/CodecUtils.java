/*
 * Static helpers with no shared state. buildTree reduces leaf values to one root by calling
 * mergeNodes on neighbouring pairs level by level, rebuilding the tree address through a fresh
 * builder for each pair and level. mergeNodes derives a key and two masks from the public seed and
 * hashes the masked pair. The other helpers write a long's bytes through a lookup table, read
 * float vectors from a flat table into a frame pair or projection values, pair USB endpoints per
 * interface, format unsigned longs and throw a parse error.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CodecUtils {
    // Writes the selected bytes of value, highest first, as two-char entries of the lookup table.
    public static final void packLong(long value, byte[] buf, int dstOffset, int minOffset, int maxOffset) {
        // Shift 7 selects the highest byte: minOffset 0 and maxOffset 8 give begin 7 and end 0, so
        // all eight bytes become 16 output bytes; a range with end above begin writes nothing.
        int begin = 7 - minOffset;
        int end = 8 - maxOffset;

        if (end > begin) return;

        int shift = begin;
        while (true) {
            int index = (int)((value >> (shift << 3)) & 0xFF);
            int output = HexTable.byteToChars[index];
            // Each table entry holds two output bytes, and the upper one is written first.
            buf[dstOffset++] = (byte)(output >> 8);
            buf[dstOffset++] = (byte)output;
            if (shift == end) break;
            shift--;
        }
    }

    public static TreeNode buildTree(SessionState g, WotsKey q, TreeParams hc) {
        // The count comes from the session parameters, not from the key array, so q.values must
        // hold at least this many rows.
        int numLeafs = ((ParamsHolder)g.url).leafCount;
        byte[][] leafKeys = AirModeFactory.cloneArray2d((byte[][])q.values);

        // Leaves start at height 0, and the array is reused in place, with merged results
        // overwriting the front slots.
        TreeNode[] nodes = new TreeNode[leafKeys.length];
        for (int i = 0; i < leafKeys.length; i++) {
            nodes[i] = new TreeNode(0, leafKeys[i]);
        }

        TreeParamsBuilder builder = new TreeParamsBuilder(0);
        builder.layerAddress = hc.layerAddress;
        builder.treeAddress = hc.treeAddress;
        builder.padding = hc.padding;
        builder.treeHeight = 0;
        builder.treeIndex = hc.treeIndex;
        builder.keyAndMask = hc.keyAndMask;
        TreeParams params = new TreeParams(builder);

        // Each level halves the count, rounding up: 5 leaves merge (0,1) and (2,3) into slots 0
        // and 1 while leaf 4 moves to slot 2, giving 3, then 2, then 1, which is nodes[0].
        while (numLeafs > 1) {
            for (int i = 0; i < (int)Math.floor((double)numLeafs / 2.0); i++) {
                int index1 = i * 2;
                int index2 = index1 + 1;

                TreeParamsBuilder nextBuilder = new TreeParamsBuilder(0);
                nextBuilder.layerAddress = params.layerAddress;
                nextBuilder.treeAddress = params.treeAddress;
                nextBuilder.padding = params.padding;
                nextBuilder.treeHeight = params.treeHeight;
                nextBuilder.treeIndex = i;
                // treeIndex is the pair's index within the current level; the other address fields
                // carry over.
                nextBuilder.keyAndMask = params.keyAndMask;
                TreeParams nextParams = new TreeParams(nextBuilder);

                nodes[i] = mergeNodes(g, nodes[index1], nodes[index2], nextParams);
                params = nextParams;
            }

            int oddIndex = (int)Math.floor((double)numLeafs / 2.0);
            // An unpaired last node moves up unchanged to the slot right after the merged ones.
            if (numLeafs % 2 == 1) {
                nodes[oddIndex] = nodes[numLeafs - 1];
            }

            numLeafs = (int)Math.ceil((double)numLeafs / 2.0);

            TreeParamsBuilder levelBuilder = new TreeParamsBuilder(0);
            levelBuilder.layerAddress = params.layerAddress;
            levelBuilder.treeAddress = params.treeAddress;
            levelBuilder.padding = params.padding;
            // treeHeight rises by one for the next level, and treeIndex keeps the last pair's
            // index.
            levelBuilder.treeHeight = params.treeHeight + 1;
            levelBuilder.treeIndex = params.treeIndex;
            levelBuilder.keyAndMask = params.keyAndMask;
            params = new TreeParams(levelBuilder);
        }

        return nodes[0];
    }

    public static final FrameSpan readMatrixPair(FlatTableReader M, TableEntryReader rb, int translationHandle, int rotationHandle) {
        // A null reader or either missing entry gives zeroed 4- and 3-float arrays rather than
        // null.
        Integer translationEntry = rb != null ? rb.readEntry(translationHandle, 16) : null;
        Integer rotationEntry = rb != null ? rb.readEntry(rotationHandle, 12) : null;

        if (translationEntry == null || rotationEntry == null) {
            return new FrameSpan(new float[4], new float[3]);
        }

        float[] t = M.readFloats(translationEntry, 4);
        float[] r = M.readFloats(rotationEntry, 3);

        return new FrameSpan(t, r);
    }

    // Builds six projection values from the stored 4-float bounds; zeros when the entry is missing or malformed.
    public static final float[] readDistortion(TableEntryReader rb, FlatTableReader M, float outputW, float outputH, int handle) {
        Integer entry;
        // The entry holds a relative offset to a length-prefixed vector; any length other than 4
        // yields six zeros.
        if (rb != null && (entry = rb.readEntry(handle, 4)) != null) {
            int entryOffset = entry;
            int vectorOffset = M.resolveOffset(M.readUInt(entryOffset) + entryOffset, 4);
            if (M.readUInt(vectorOffset) != 4L) {
                return new float[6];
            }

            float[] data = M.readFloats(vectorOffset + 4, 4);
            // nearX comes to 0.05 times data[1] - data[0]: with data[0] = -1, data[1] = 1 and
            // outputW 1920, scaleX is 960 and nearX is 0.1.
            float scaleX = outputW / (data[1] - data[0]);
            float scaleY = outputH / (data[3] - data[2]);
            float nearX = outputW * 0.05f / scaleX;
            float nearY = outputH * 0.05f / scaleY;
            float centerX = FloatMath.scale(-data[0], scaleX) + 0.5f;
            float centerY = FloatMath.scale(-data[2], scaleY) + 0.5f;
            float offsetX = FloatMath.toNdcX(-centerX, 2.0f / outputW) * nearX;
            float offsetY = FloatMath.toNdcY(centerY, 2.0f / outputH) * nearY;
            float low = (offsetY - nearY) * 0.5f;
            float high = (nearY + offsetY) * 0.5f;
            // Only when outputH is exactly 1080 are the two vertical values multiplied by
            // 1.1111112; the last two values are the constants 0.05 and 100.
            return new float[]{(offsetX - nearX) * 0.5f, (nearX + offsetX) * 0.5f,
                    outputH == 1080.0f ? low * 1.1111112f : low,
                    outputH == 1080.0f ? high * 1.1111112f : high, 0.05f, 100.0f};
        }

        return new float[6];
    }

    // Pairs each interface with its first IN and first OUT endpoint, dropping interfaces that have neither.
    public static ArrayList getEndpointPairs(UsbDevice deviceInput) {
        int interfaceCount = deviceInput.getInterfaceCount();
        SteppedRange interfaceRange = MathUtils.until(0, interfaceCount);
        ArrayList interfaces = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(interfaceRange, 10));
        Iterator interfaceIterator = interfaceRange.iterator();
        // hasNext is read as a field of the range iterator, and nextInt yields the indices 0 to
        // count - 1.
        while (((IntProgressionIterator) interfaceIterator).hasNext) {
            interfaces.add(deviceInput.getInterface(((IntIterator) interfaceIterator).nextInt()));
        }

        ArrayList pairs = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(interfaces, 10));
        int interfaceTotal = interfaces.size();
        for (int i = 0; i < interfaceTotal; i++) {
            UsbInterface usbInterface = (UsbInterface) interfaces.get(i);
            SteppedRange endpointRange = MathUtils.until(0, usbInterface.getEndpointCount());
            ArrayList endpoints = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(endpointRange, 10));
            Iterator endpointIterator = endpointRange.iterator();
            while (((IntProgressionIterator) endpointIterator).hasNext) {
                endpoints.add(usbInterface.getEndpoint(((IntIterator) endpointIterator).nextInt()));
            }

            UsbEndpoint inEndpoint = null;
            for (int j = 0; j < endpoints.size(); j++) {
                UsbEndpoint candidate = (UsbEndpoint) endpoints.get(j);
                // 128 and 0 are the IN and OUT direction values in Android's USB constants; only
                // the first endpoint of each direction is kept.
                if (candidate.getDirection() == 128) {
                    inEndpoint = candidate;
                    break;
                }
            }

            UsbEndpoint outEndpoint = null;
            for (int j = 0; j < endpoints.size(); j++) {
                UsbEndpoint candidate = (UsbEndpoint) endpoints.get(j);
                if (candidate.getDirection() == 0) {
                    outEndpoint = candidate;
                    break;
                }
            }

            // An interface with only one direction keeps null for the other; the loop below drops
            // only those with neither.
            pairs.add(new UsbInterfacePair(usbInterface, inEndpoint, outEndpoint));
        }

        ArrayList result = new ArrayList<>();
        int pairTotal = pairs.size();
        for (int i = 0; i < pairTotal; i++) {
            UsbInterfacePair pair = (UsbInterfacePair) pairs.get(i);
            if (pair.inEndpoint == null && pair.outEndpoint == null) {
                continue;
            }
            result.add(pair);
        }

        return result;
    }

    // Hashes two nodes of equal height into one, using a key and two masks derived from the seed and address.
    public static TreeNode mergeNodes(SessionState g, TreeNode left, TreeNode right, PacketHeader xf) {
        if (left == null) {
            Logger2.reportNull("left == null");
            return null;
        }

        if (right == null) {
            Logger2.reportNull("right == null");
            return null;
        }

        int height = left.height;
        if (height != right.height) {
            Logger2.reportInvalidState("height of both nodes must be equal");
            return null;
        }

        PacketHeader currentParams = xf;

        // The public seed is copied once and reused for all three derivations.
        byte[] publicSeed = (byte[]) g.headers;
        ChannelNegotiation encryptionContext = (ChannelNegotiation) g.state;
        byte[] seed0 = CloseUtils.copyBytes(publicSeed);

        // The address is rebuilt with keyAndMask 0, 1 and 2 for the key and the two masks; any
        // other header type is used unchanged for all three.
        if (currentParams instanceof TreeParams) {
            TreeParams params = (TreeParams) currentParams;
            TreeParamsBuilder builder = new TreeParamsBuilder(0);
            builder.layerAddress = params.layerAddress;
            builder.treeAddress = params.treeAddress;
            builder.padding = params.padding;
            builder.treeHeight = params.treeHeight;
            builder.treeIndex = params.treeIndex;
            builder.keyAndMask = 0;
            currentParams = new TreeParams(builder);
        } else if (currentParams instanceof HashTreeParams) {
            HashTreeParams params = (HashTreeParams) currentParams;
            HashTreeParamsBuilder builder = new HashTreeParamsBuilder();
            builder.layerAddress = params.layerAddress;
            builder.treeAddress = params.treeAddress;
            builder.lTreeAddress = params.lTreeAddress;
            builder.treeHeight = params.treeHeight;
            builder.keyAndMask = 0;
            currentParams = new HashTreeParams(builder);
        }
        byte[] key = encryptionContext.derive(seed0, currentParams.toBytes());

        if (currentParams instanceof TreeParams) {
            TreeParams params = (TreeParams) currentParams;
            TreeParamsBuilder builder = new TreeParamsBuilder(0);
            builder.layerAddress = params.layerAddress;
            builder.treeAddress = params.treeAddress;
            builder.padding = params.padding;
            builder.treeHeight = params.treeHeight;
            builder.treeIndex = params.treeIndex;
            builder.keyAndMask = 1;
            currentParams = new TreeParams(builder);
        } else if (currentParams instanceof HashTreeParams) {
            HashTreeParams params = (HashTreeParams) currentParams;
            HashTreeParamsBuilder builder = new HashTreeParamsBuilder();
            builder.layerAddress = params.layerAddress;
            builder.treeAddress = params.treeAddress;
            builder.lTreeAddress = params.lTreeAddress;
            builder.treeHeight = params.treeHeight;
            builder.keyAndMask = 1;
            currentParams = new HashTreeParams(builder);
        }
        byte[] bm0 = encryptionContext.derive(seed0, currentParams.toBytes());

        if (currentParams instanceof TreeParams) {
            TreeParams params = (TreeParams) currentParams;
            TreeParamsBuilder builder = new TreeParamsBuilder(0);
            builder.layerAddress = params.layerAddress;
            builder.treeAddress = params.treeAddress;
            builder.padding = params.padding;
            builder.treeHeight = params.treeHeight;
            builder.treeIndex = params.treeIndex;
            builder.keyAndMask = 2;
            currentParams = new TreeParams(builder);
        } else if (currentParams instanceof HashTreeParams) {
            HashTreeParams params = (HashTreeParams) currentParams;
            HashTreeParamsBuilder builder = new HashTreeParamsBuilder();
            builder.layerAddress = params.layerAddress;
            builder.treeAddress = params.treeAddress;
            builder.lTreeAddress = params.lTreeAddress;
            builder.treeHeight = params.treeHeight;
            builder.keyAndMask = 2;
            currentParams = new HashTreeParams(builder);
        }
        byte[] bm1 = encryptionContext.derive(seed0, currentParams.toBytes());

        int len = ((ParamsHolder)g.url).digestSize;
        int fullLen = len * 2;
        byte[] fullPasswordArray = new byte[fullLen];

        // The hash input is left XOR bm0 followed by right XOR bm1, each digestSize bytes long.
        for (int i = 0; i < len; i++) {
            byte leftByte = AirModeFactory.cloneArray(left.value)[i];
            byte bmByte = bm0[i];
            fullPasswordArray[i] = (byte)(leftByte ^ bmByte);
        }

        for (int i = 0; i < len; i++) {
            byte rightByte = AirModeFactory.cloneArray(right.value)[i];
            byte bmByte = bm1[i];
            fullPasswordArray[i + len] = (byte)(rightByte ^ bmByte);
        }

        // These checks run after derivation: the key must be keyLength long and digestSize must
        // equal keyLength; either failure logs and returns null.
        if (key.length != encryptionContext.keyLength) {
            Logger2.reportInvalid("wrong key length");
            return null;
        }

        if (fullLen != encryptionContext.keyLength * 2) {
            Logger2.reportInvalid("wrong in length");
            return null;
        }

        byte[] newValue = encryptionContext.hash(1, key, fullPasswordArray);
        // The merged node keeps the children's height.
        return new TreeNode(height, newValue);
    }

    // Formats l as an unsigned value in the given radix.
    public static final String toUnsignedString(long l, int radix) {
        if (l >= 0L) {
            RadixChecker.checkRadix(radix);
            String result = Long.toString(l, radix);
            return result;
        } else {
            // A negative value is read as unsigned 64-bit; halving first keeps the division
            // non-negative, and the remainder stays below 2 * radix, so one correction is enough.
            // For -1 in radix 10, quot 1844674407370955160 and rem 15 become 1844674407370955161
            // and 5, printing 18446744073709551615.
            long quot = (l >>> 1) / (long)radix << 1;
            long rem = l - quot * (long)radix;
            if (rem >= (long)radix) {
                rem -= (long)radix;
                ++quot;
            }

            RadixChecker.checkRadix(radix);
            String q = Long.toString(quot, radix);
            RadixChecker.checkRadix(radix);
            String r = Long.toString(rem, radix);
            // rem is below radix, so it adds one digit after the quotient.
            return q.concat(r);
        }
    }

    public static final void throwExpected(int index, String input, String expected) {
        // index must lie within input, or charAt throws StringIndexOutOfBoundsException first.
        String message = "Expected " + expected + " at index " + index + ", but was " + '\'' + input.charAt(index) + '\'';
        throw new IllegalArgumentException(message);
    }
}
