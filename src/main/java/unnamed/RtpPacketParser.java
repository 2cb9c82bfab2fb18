/*
 * Parses one RTP or RTCP packet from data[offset..end) into its fields and returns false for
 * anything malformed. Version 2 is required, and second bytes 200 to 204 mark RTCP. Otherwise the
 * fixed header, CSRC list, optional extension and padding are measured to find the payload bounds.
 * Fields keep earlier values when a parse stops early.
 */
package unnamed;

public final class RtpPacketParser {
    public byte[] buffer;

    public int sequenceNumber;
    public long ssrc;
    public int payloadType;

    public boolean isRtcp;

    public int payloadStart;
    public int payloadEnd;

    public int csrcCount;
    public boolean hasExtension;
    public int extensionLength;

    public boolean hasPadding;

    public RtpPacketParser() {
    }

    public final boolean parse(int offset, int end, byte[] data) {
        data.getClass();
        int length = end - offset;
        // The top two bits of the first byte hold the version, which must be 2.
        if (length >= 8 && (data[offset] & 255) >>> 6 == 2) {
            int secondByte = data[offset + 1] & 255;
            this.buffer = data;
            if (secondByte >= 200 && secondByte < 205) {
                // The RTCP length field counts 32-bit words minus one, so a field of 6 means 28
                // bytes, which must fit within length.
                if ((StringUtils.readUint16(offset + 2, data) + 1) * 4 > length) {
                    return false;
                }
                this.isRtcp = true;
                this.payloadType = secondByte;
                return true;
            }
            if (length < 12) {
                return false;
            }
            this.isRtcp = false;
            this.payloadType = data[offset + 1] & Byte.MAX_VALUE;
            this.sequenceNumber = StringUtils.readUint16(offset + 2, data);
            StringUtils.readUint32(offset + 4, data);
            this.ssrc = StringUtils.readUint32(offset + 8, data);
            byte first = data[offset];
            this.csrcCount = first & 15;
            this.hasExtension = (first & 16) != 0;
            this.hasPadding = (first & 32) != 0;
            this.extensionLength = 0;
            // Fixed 12 bytes plus four per CSRC. With 2 CSRCs and a one-word extension, the header
            // is 20 + 4 + 4 = 28, so a 100-byte packet with 4 padding bytes gives a payload from
            // offset+28 to offset+96.
            int headerLength = (this.csrcCount * 4) + 12;
            if (headerLength > length) {
                return false;
            }
            if (this.hasExtension) {
                int extensionStart = headerLength + 4;
                if (extensionStart > length) {
                    return false;
                }
                int extensionWords = StringUtils.readUint16(offset + headerLength + 2, data);
                this.extensionLength = extensionWords;
                headerLength = extensionStart + (extensionWords * 4);
                if (headerLength > length) {
                    return false;
                }
            }
            int payloadLength = length - headerLength;
            if (this.hasPadding) {
                // The last byte gives the padding count, which must be non-zero and no larger than
                // the remaining payload.
                int paddingLength = data[end - 1] & 255;
                if (paddingLength == 0 || paddingLength > payloadLength) {
                    return false;
                }
                payloadLength -= paddingLength;
            }
            if (payloadLength <= 0) {
                return false;
            }
            this.payloadStart = offset + headerLength;
            this.payloadEnd = this.payloadStart + payloadLength;
            return true;
        }
        return false;
    }
}
