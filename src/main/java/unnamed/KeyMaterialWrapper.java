/*
 * Builds PaddedOctets from a primitive's bytes and its pad-bit count.
 */
package unnamed;

public final class KeyMaterialWrapper extends PaddedOctets {
    public KeyMaterialWrapper(Asn1Primitive primitive) {
        super(primitive.getBytes(), primitive.getPadBits());
    }
}
