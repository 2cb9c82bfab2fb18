/*
 * Holds field parameters that encode as an ASN.1 sequence. It can also decode its four polynomial
 * bytes into a FiniteField after an irreducibility check.
 */
package unnamed;

public final class FiniteFieldParams extends EncodableObject {
    public int fieldType;
    public int fieldSize;
    public byte[] polynomialBytes;
    public byte[] basisBytes;
    public byte[] extraBytes;
    public AsnElement curveSpec;

    public FiniteField toFiniteField() {
        final byte[] bytes = this.polynomialBytes;
        final FiniteField coefficients = new FiniteField();
        coefficients.degree = 0;
        // Exactly four bytes are required and they are read little-endian, so {0x1B, 0x01, 0x00,
        // 0x00} gives polynomial 0x011B.
        if (bytes.length != 4) {
            Logger2.error("byte array is not an encoded finite field");
            return null;
        }

        coefficients.polynomial = bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
        if (coefficients.polynomial == 0) {
            Logger2.error("byte array is not an encoded finite field");
            return null;
        }

        // Reject polynomials that are reducible over GF(2).
        int W = 2;
        final int rounds = PolynomialMath.bitLength(coefficients.polynomial) >>> 1;

        // W starts as x and is squared each round, so after round i it holds x^(2^i) mod f. The
        // gcd of x^(2^i)+x and f must be 1; otherwise f has a factor whose degree divides i. Half
        // the bit length in rounds is enough, because a reducible f has a factor of at most half
        // its degree.
        for(int w = 0; w < rounds; ++w) {
            W = PolynomialMath.multiplyMod(W, W, coefficients.polynomial);
            int g = W ^ 2;
            int h = coefficients.polynomial;

            // Euclid's algorithm over GF(2): when h reaches zero, g holds the gcd.
            while(h != 0) {
                int tmp = PolynomialMath.polyMod(g, h);
                g = h;
                h = tmp;
            }

            if (g != 1) {
                Logger2.error("byte array is not an encoded finite field");
                return null;
            }
        }

        coefficients.degree = PolynomialMath.bitLength(coefficients.polynomial);
        return coefficients;
    }


    @Override
    public Asn1Primitive toASN1Primitive() {
        // The order of elements here fixes the encoding order: type, size, the three byte fields,
        // then the curve spec.
        final Asn1Tagged v = new Asn1Tagged((byte)0, 1);
        v.add(new Asn1Integer(this.fieldType));
        v.add(new Asn1Integer(this.fieldSize));
        v.add(new TaggedBytes(this.polynomialBytes, 0));
        v.add(new TaggedBytes(this.basisBytes, 0));
        v.add(new TaggedBytes(this.extraBytes, 0));
        v.add(this.curveSpec);
        final DerSequence sequence = new DerSequence(v);
        sequence.contentsLength = -1;
        return sequence;
    }
}
