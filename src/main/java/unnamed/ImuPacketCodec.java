/*
 * Provides static helpers for device byte protocols: decoding an IMU packet into a SensorSample,
 * reading a firmware image chunk by chunk through a callback, and writing a long in little-endian
 * order. The IMU decoder takes its float values from the native bridge and reads two further
 * fields straight from the packet. The firmware reader fetches a header, then requests chunks of
 * at most 45 bytes until the declared size is filled, and accepts the image only when its CRC32
 * matches the header.
 */
package unnamed;

import com.nortevo.arglass.NativeBridge;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

public abstract class ImuPacketCodec {

    public static final SensorSample decodeImuSample(byte[] packet, long receivedTime) {
        // The native result must hold exactly 12 floats: index 0 is not read here, indices 1 to 9
        // form three vectors, 10 is a scalar and 11 the variant.
        float[] decodeImuReport = NativeBridge.INSTANCE.decodeImuReport(packet);
        if (decodeImuReport != null) {
            if (decodeImuReport.length != 12) {
                decodeImuReport = null;
            }
            if (decodeImuReport != null) {
                float[] thirdVector = {decodeImuReport[7], decodeImuReport[8], decodeImuReport[9]};
                int variant = (int) decodeImuReport[11];
                // Variant 1 reads an 8-byte field at 48 and the flag at 56, and any other variant
                // uses 54 and 62, so the packet needs at least 57 or 63 bytes.
                int extraOffset = variant == 1 ? 48 : 54;
                int flagOffset = variant == 1 ? 56 : 62;
                boolean flagSet = (packet[flagOffset] & 255) != 0;
                long headerValue = ByteBuffer.wrap(packet, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
                float[] firstVector = {decodeImuReport[1], decodeImuReport[2], decodeImuReport[3]};
                float[] secondVector = {decodeImuReport[4], decodeImuReport[5], decodeImuReport[6]};
                float scalarValue = decodeImuReport[10];
                Long extraValue = Long.valueOf(ByteBuffer.wrap(packet, extraOffset, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
                // The flag adds bit 4 to the base value 11, giving 15 when set and 11 otherwise;
                // the packet is copied so later changes to the caller's array don't reach the
                // sample.
                return new SensorSample(headerValue, firstVector, secondVector, thirdVector, scalarValue, variant, receivedTime, null, new ImuTransportMetadata(null, extraValue, Integer.valueOf((flagSet ? 4 : 0) | 11), Boolean.valueOf(flagSet), null, null, null, null, null, null, null, null, null, null, 16369), Arrays.copyOf(packet, packet.length), null, 1152);
            }
        }
        return null;
    }

    public static FactoryReadResult readFirmwareImage(ReceiverCallback callback) {
        // Code 107 with an empty body returns the header: status byte 0, a little-endian id at 1,
        // then a big-endian size at 3 and CRC at 7, which makes at least 11 bytes.
        byte[] header = (byte[]) callback.invoke(107, new byte[0]);
        if (header != null && header.length >= 11 && header[0] == 0) {
            ByteBuffer littleEndian = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int imageId = littleEndian.getShort(1) & 65535;
            ByteBuffer bigEndian = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
            long size = bigEndian.getInt(3) & 0xffffffffL;
            long expectedCrc = bigEndian.getInt(7) & 0xffffffffL;
            // Only ids up to 1000 and sizes from 1 to 102400 bytes are read; otherwise null is
            // returned without further requests.
            if (imageId <= 1000 && 1 <= size && size < 102401) {
                int length = (int) size;
                byte[] image = new byte[length];
                int offset = 0;
                // a failed chunk is retried once before giving up
                boolean retried = false;
                while (offset < length) {
                    // When every reply is full, a 100-byte image is requested as 45, 45 and 10
                    // bytes at offsets 0, 45 and 90.
                    int chunkSize = Math.min(45, length - offset);
                    // The 12-byte request mixes byte orders: a little-endian id at 0, then
                    // big-endian offset at 2, chunk length at 6 and total length at 8.
                    byte[] request = new byte[12];
                    ByteBuffer requestLittleEndian = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
                    requestLittleEndian.putShort(0, (short) imageId);
                    ByteBuffer requestBigEndian = ByteBuffer.wrap(request).order(ByteOrder.BIG_ENDIAN);
                    requestBigEndian.putInt(2, offset);
                    requestBigEndian.putShort(6, (short) chunkSize);
                    requestBigEndian.putInt(8, length);
                    byte[] response = (byte[]) callback.invoke(108, request);
                    // A missing, empty or non-zero-status reply is retried once at the same
                    // offset; a second consecutive failure abandons the read.
                    if (response == null || response.length == 0 || response[0] != 0) {
                        if (retried) {
                            return null;
                        }
                        retried = true;
                    } else {
                        int received = response.length - 1;
                        // A reply is one status byte plus up to chunkSize data bytes; an empty or
                        // oversized data part aborts the whole read.
                        if (received != 0 && received <= chunkSize) {
                            ByteArrayUtil.copyInto(offset, 1, 0, 8, response, image);
                            offset += received;
                            retried = false;
                        } else {
                            return null;
                        }
                    }
                }
                // The checksum is compared as an unsigned 32-bit value, matching how expectedCrc
                // was masked.
                CRC32 crc32 = new CRC32();
                crc32.update(image);
                long value = crc32.getValue();
                if (value != expectedCrc) {
                    return null;
                }
                // The result keeps its own copy of the header next to the id, image and checksum.
                return new FactoryReadResult(imageId, image, value, Arrays.copyOf(header, header.length));
            }
        }
        return null;
    }

    /**
     * Stores the low byte first; e.g. 0x0102 at offset 0 writes 0x02, then 0x01, then six zero
     * bytes, so target needs offset + 8 bytes.
     */
    public static void writeLongLittleEndian(long value, int offset, byte[] target) {
        target[offset] = (byte) (value & 255);
        target[offset + 1] = (byte) ((value >> 8) & 255);
        target[offset + 2] = (byte) ((value >> 16) & 255);
        target[offset + 3] = (byte) ((value >> 24) & 255);
        target[offset + 4] = (byte) ((value >> 32) & 255);
        target[offset + 5] = (byte) ((value >> 40) & 255);
        target[offset + 6] = (byte) ((value >> 48) & 255);
        target[offset + 7] = (byte) ((value >> 56) & 255);
    }
}
