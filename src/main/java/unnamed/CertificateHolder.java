/*
 * An EC point held in encoded form that can also give the decoded point. One constructor
 * normalizes a given point and encodes it at once; the other keeps curve and bytes and decodes on
 * the first getKey call. toASN1Primitive always returns the encoded form.
 */
package unnamed;

/**
 * 延迟解码的 EC 点
 */
public final class CertificateHolder extends EncodableObject {
    public final EncodedKeySequence encodedKey;
    public Curve source;
    public ECPoint2 key;

    /** 从已解码的点构造 */
    public CertificateHolder(ECPoint2 point, boolean compressed) {
        this.key = point.normalize();
        this.encodedKey = new EncodedKeySequence(point.getEncoded(compressed), 0);
    }

    /** 从编码字节构造，首次访问时再解码 */
    public CertificateHolder(Curve curve, byte[] encoded) {
        this.source = curve;
        this.encodedKey = new EncodedKeySequence(CloseUtils.copyBytes(encoded), 0);
    }

    /**
     * synchronized makes the lazy decode run once and publishes the cached point to other threads.
     */
    public synchronized ECPoint2 getKey() {
        ECPoint2 pk = this.key;
        if (pk == null) {
            pk = this.source.decodePoint(encodedKey.data).normalize();
            key = pk;
        }
        return pk;
    }

    @Override
    public Asn1Primitive toASN1Primitive() {
        return encodedKey;
    }
}
