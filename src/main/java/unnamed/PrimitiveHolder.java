/*
 * Returns whatever the primitive field holds, unchanged, as the ASN.1 primitive, or null if it was
 * never set.
 */
package unnamed;

/**
 * 把持有的原始对象原样作为 toASN1Primitive() 的结果返回。
 */
public final class PrimitiveHolder extends EncodableObject {
    public l0 primitive;

    @Override
    public final i0 toASN1Primitive() {
        return primitive;
    }
}
