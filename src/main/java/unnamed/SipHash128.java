/*
 * Finishes a SipHash run with the 128-bit output variant: reset also XORs 0xee into v1, and
 * doFinal produces two 64-bit halves, each taken after its own set of finalization rounds, and
 * writes them as 16 bytes.
 */
package unnamed;

public final class SipHash128 extends SipHashBase {
    public SipHash128() {
    }

    public SipHash128(int i) {
        super(i);
    }

    @Override
    public final long getDigestLength() {
        throw new UnsupportedOperationException("doFinal() is not supported");
    }

    @Override
    public final int doFinal(byte[] out, int outOff) {
        long messageWord = this.messageWord;
        int wordPos = this.wordPos;
        // The top byte becomes the message length mod 256; for example, one full word plus 3
        // pending bytes gives 8 + 3 = 11.
        this.messageWord = (messageWord >>> ((7 - wordPos) << 3) >>> 8) | ((((this.wordCount << 3) + wordPos) & 0xffL) << 56);
        processMessageWord();
        v2 ^= 0xeeL;
        int rounds = this.finalizationRounds;
        applySipRounds(rounds);
        long v0 = this.v0;
        long v1 = this.v1;
        long first = v0 ^ v1 ^ v2 ^ v3;
        this.v1 = v1 ^ 0xddL;
        applySipRounds(rounds);
        long second = this.v0 ^ this.v1 ^ v2 ^ v3;
        reset();
        ForwardingBase.writeLong(first, outOff, out);
        ForwardingBase.writeLong(second, outOff + 8, out);
        return 16;
    }

    @Override
    public final int getMacSize() {
        return 16;
    }

    @Override
    public final void reset() {
        super.reset();
        v1 ^= 0xeeL;
    }
}
