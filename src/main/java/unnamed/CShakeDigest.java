/*
 * Implements a customizable SHAKE digest in the cSHAKE style on top of ShakeDigestEngine. The
 * constructor encodes the function name and customization string once and absorbs them, padded to
 * a whole rate block. reset absorbs them again, so each fresh or reset state already carries that
 * prefix. When both inputs are empty, no prefix is kept and the class behaves as the plain SHAKE
 * engine.
 */
package unnamed;

public final class CShakeDigest extends ShakeDigestEngine {

    /**
     * Source of zero bytes for padding. Padding longer than its 100 bytes is absorbed in several
     * chunks.
     */
    public static final byte[] zeroBlock = new byte[100];
    /**
     * Null when both the name and the customization are empty. doFinal and reset use null to
     * choose plain SHAKE behavior.
     */
    public final byte[] encodedCustomization;

    public CShakeDigest(int bitLength, byte[] functionName, byte[] customization) {
        super(validBitLength(bitLength), UsbChannel.ANY);
        if ((functionName == null || functionName.length == 0)
                && (customization == null || customization.length == 0)) {
            this.encodedCustomization = null;
            return;
        }
        // A null or empty name is encoded as a zero length alone. Otherwise its bit length comes
        // first, computed as bytes times 8 in long so it cannot overflow, followed by the bytes.
        byte[] encName = functionName == null || functionName.length == 0
                ? AbstractError.encodeLength((long) 0)
                : ByteArrays.concat(AbstractError.encodeLength(functionName.length * 8L), functionName);
        byte[] encCustom = customization == null || customization.length == 0
                ? AbstractError.encodeLength((long) 0)
                : ByteArrays.concat(AbstractError.encodeLength(customization.length * 8L), customization);
        // The prefix is the rate in bytes followed by the encoded name and customization. It is
        // kept so reset can replay it.
        byte[] buffer = ByteArrays.concatThree(AbstractError.encodeLength(this.rate / 8), encName, encCustom);
        this.encodedCustomization = buffer;
        absorbCustomization();
    }

    // Checks the bit length before the superclass is set up.
    private static int validBitLength(int bitLength) {
        ShakeDigestEngine.checkBitLength(bitLength);
        return bitLength;
    }

    @Override
    public final String getAlgorithmName() {
        return "CSHAKE" + this.bitStrength;
    }

    @Override
    public final int doFinal(int outOff, int outLen, byte[] output) {
        byte[] encodedCustomization = this.encodedCustomization;
        if (encodedCustomization != null) {
            // Two zero bits are absorbed as the domain suffix, but only while the engine is still
            // absorbing.
            if (this.absorbing) {
                absorbBits(0, 2);
            }
            outputBits(outLen * 8L, outOff, output);
            // Resetting re-absorbs the customization prefix, leaving the digest ready for the next
            // message.
            reset();
            return outLen;
        }
        super.doFinal(outOff, outLen, output);
        return outLen;
    }

    public final void absorbCustomization() {
        int rateBytes = this.rate / 8;
        byte[] custom = this.encodedCustomization;
        absorb(0, custom.length, custom);
        // Pads with zeros to the next multiple of the rate in bytes. For example, with a 136-byte
        // rate and a 20-byte prefix, 116 zero bytes follow, absorbed as 100 and then 16.
        int remainder = this.encodedCustomization.length % rateBytes;
        if (remainder != 0) {
            int padding = rateBytes - remainder;
            while (padding > zeroBlock.length) {
                absorb(0, zeroBlock.length, zeroBlock);
                padding -= zeroBlock.length;
            }
            absorb(0, padding, zeroBlock);
        }
    }

    @Override
    public final void reset() {
        // super.reset clears the state, so the prefix must be absorbed again or later digests
        // would lack it.
        super.reset();
        if (this.encodedCustomization != null) {
            absorbCustomization();
        }
    }

    public CShakeDigest(CShakeDigest source) {
        super(source);
        this.encodedCustomization = ByteArrays.cloneArray(source.encodedCustomization);
    }

}
