/*
 * Adds characteristic-two operations to ECFieldPoint. Subtraction reuses addition, and trace and
 * half-trace are built from repeated squarePow and add calls on this element, with getFieldSize
 * supplying the bits that steer each chain.
 */
package unnamed;

public abstract class BinaryFieldElement extends ECFieldPoint {

    public BinaryFieldElement(int i) {
        super(i);
    }

    @Override // unnamed.ECFieldPoint
    public ECFieldPoint subtract(ECFieldPoint dualPoint) {
        // In characteristic two every element is its own additive inverse, so a - b equals a + b.
        return add(dualPoint);
    }

    public ECFieldPoint halfTrace() {
        ECFieldPoint result;
        int fieldSize = getFieldSize();
        if ((fieldSize & 1) != 0) {
            // Walks the bits of (m + 1) / 2 from the top, with prefix holding the bits read so
            // far; a 1 bit adds an extra square-and-add step. For m = 5, half is 3 (binary 11), so
            // the loop runs once and also takes the extra step.
            int half = fieldSize + 1 >>> 1;
            int bit = 31 - Integer.numberOfLeadingZeros(half);
            int prefix = 1;
            result = this;
            while (bit > 0) {
                result = result.squarePow(prefix << 1).add(result);
                bit--;
                prefix = half >>> bit;
                if ((prefix & 1) != 0) {
                    result = result.squarePow(2).add(this);
                }
            }
            return result;
        }
        Logger2.failState("Half-trace only defined for odd m");
        return null;
    }

    public boolean isSpecialForm() {
        return this instanceof SpecialFormElement;
    }

    public int trace() {
        int fieldSize = getFieldSize();
        // Same bit walk over m itself. For m = 3 (binary 11) the loop runs once: it combines
        // result with its squarePow, and then, because prefix becomes 3 and is odd, it squares and
        // adds this again.
        int bit = 31 - Integer.numberOfLeadingZeros(fieldSize);
        int prefix = 1;
        ECFieldPoint result = this;
        while (bit > 0) {
            result = result.squarePow(prefix).add(result);
            bit--;
            prefix = fieldSize >>> bit;
            if ((prefix & 1) != 0) {
                result = result.square().add(this);
            }
        }
        // A correct trace lies in the two-element prime subfield, so only zero or one is accepted.
        // Anything else is reported as an internal error.
        if (result.isZero()) {
            return 0;
        }
        if (result.isOne()) {
            return 1;
        }
        Logger2.failState("Internal error in trace calculation");
        return 0;
    }
}
