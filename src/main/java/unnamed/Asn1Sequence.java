/*
 * Builds the DER form of a three-part record: a version, the byte array as an octet value, and the
 * serial, which is left out when it equals one.
 */
package unnamed;

import java.math.BigInteger;

public final class Asn1Sequence extends EncodableObject {
    public static final BigInteger ONE = BigInteger.valueOf(1L);
    public VersionNumber version;
    public byte[] bytes;
    public BigInteger serial;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged v = new Asn1Tagged(3);
        v.add(this.version);
        v.add(new OctetBytes(bytes, 0));
        final BigInteger d = this.serial;
        // 默认值 1 不写出
        if (!d.equals(ONE)) {
            v.add(new IntegerValue(d));
        }
        // Elements are encoded in the order they were added: version, octets, then the optional
        // serial.
        final DerSequence sequence = new DerSequence(v);
        sequence.cachedLength = -1;
        return sequence;
    }
}
