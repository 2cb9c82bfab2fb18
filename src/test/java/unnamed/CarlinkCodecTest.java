/*
 * Checks the CarLink wire codecs by round-tripping bytes built by the encoders through the
 * matching parsers. The frame tests check the header layout and its length check, and the field
 * tests pin exact bytes in protobuf-style tag and varint form. Other tests check that a sealed
 * payload opens only under its own key and that the app list parser drops malformed entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The CarLink frame header, the TLV fields, sealed payloads and the app list body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class CarlinkCodecTest {
    /**
     * Joins two encoded fields into one body, since the field encoders each return a single field.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void frameHeaderRoundTripsAndCountsItsOwnLength() throws IOException {
        byte[] frame = BluetoothAddressStore.buildPacket(3, 2, 2, 9, new byte[]{5, 6}, 1);
        // A 20-byte header plus the 2 body bytes gives 22.
        assertEquals(22, frame.length);
        // The first four bytes hold that total length as a big-endian int, and the next four hold
        // the sequence number 9.
        assertArrayEquals(new byte[]{0, 0, 0, 22, 0, 0, 0, 9}, java.util.Arrays.copyOf(frame, 8));
        PacketMessage message = BluetoothAddressStore.parsePacket(
                BluetoothSupport.readFrame(new DataInputStream(new ByteArrayInputStream(frame))));
        assertEquals(9, message.seq);
        assertEquals(0, message.source);
        assertEquals(1, message.format);
        assertEquals(2, message.type);
        assertEquals(3, message.category);
        assertEquals(2, message.method);
        assertArrayEquals(new byte[]{5, 6}, message.body);
    }

    @Test
    public void framesWithAWrongLengthAreRejected() {
        byte[] frame = BluetoothAddressStore.buildPacket(1, 1, 1, 1, new byte[0], 1);
        // The length field now says 19, but the empty-body frame is 20 bytes, so both parsers must
        // refuse it.
        frame[3] = 19;
        assertThrows(IllegalArgumentException.class, () -> BluetoothAddressStore.parsePacket(frame));
        assertThrows(IOException.class, () -> BluetoothSupport.readFrame(
                new DataInputStream(new ByteArrayInputStream(frame))));
    }

    @Test
    public void tlvFieldsKeepNumberTypeAndValue() {
        byte[] body = concat(MathUtils.encode(300, 1), MathUtils.encodeAttribute(2, new byte[]{7}));
        // Field 1 with value 300 becomes tag 8 (1<<3, varint) and varint bytes 0xAC 0x02. Field 2
        // becomes tag 18 (2<<3, length-delimited), length 1, then 7.
        assertArrayEquals(new byte[]{8, (byte) 0xAC, 2, 18, 1, 7}, body);
        ArrayList<Attribute> fields = MathUtils.parseTlvs(body);
        assertEquals(Long.valueOf(300), ArDeviceHelper.findLongValue(1, fields));
        assertArrayEquals(new byte[]{7}, ArDeviceHelper.findBytesValue(2, fields));
        // A lookup by number also checks the type, so the bytes field 2 gives no long.
        assertNull(ArDeviceHelper.findLongValue(2, fields));
        assertArrayEquals(new byte[0], ArDeviceHelper.findBytesValue(3, fields));
        // The length 5 runs past the one byte that follows.
        assertThrows(IllegalArgumentException.class, () -> MathUtils.parseTlvs(new byte[]{18, 5, 1}));
        // Tag 13 is field 1 with wire type 5, which is refused even with four bytes after it.
        assertThrows(IllegalArgumentException.class, () -> MathUtils.parseTlvs(new byte[]{13, 0, 0, 0, 0}));
    }

    @Test
    public void sealedPayloadsOpenOnlyWithTheirKey() throws Exception {
        byte[] key = new byte[16];
        byte[] sealed = BluetoothSupport.encryptPayload(key, "10.0.0.2:0".getBytes(StandardCharsets.UTF_8));
        assertEquals("10.0.0.2:0", new String(BluetoothSupport.decryptPayload(key, sealed), StandardCharsets.UTF_8));
        // Changing a single key byte must make opening fail with an exception rather than return
        // wrong plaintext.
        key[0] = 1;
        assertThrows(java.security.GeneralSecurityException.class, () -> BluetoothSupport.decryptPayload(key, sealed));
    }

    @Test
    public void appListKeepsEntriesWithIdAndName() {
        byte[] first = concat(MathUtils.encode(7, 1), MathUtils.encodeAttribute(2, "Maps".getBytes(StandardCharsets.UTF_8)));
        byte[] nameless = MathUtils.encode(8, 1);
        // Each entry is a nested field 2 holding an id (field 1) and a name (field 2), and the
        // second entry has no name.
        byte[] body = concat(MathUtils.encodeAttribute(2, first), MathUtils.encodeAttribute(2, nameless));
        List<CarLinkApp> apps = ControlSession.parseAppList(body);
        assertEquals(1, apps.size());
        assertEquals("7", apps.get(0).getId());
        assertEquals("Maps", apps.get(0).getLabel());
        // An entry with no icon field gives a null icon.
        assertNull(apps.get(0).getIcon());
    }
}
