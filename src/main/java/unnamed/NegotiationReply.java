/*
 * Immutable reply record carried as a Message2; toString lists accepted, resultCode and frequency
 * in that order.
 */
package unnamed;

/** The phone accepts or refuses the offered frequency. */
public final class NegotiationReply extends Message2 {
    public final boolean accepted;
    public final int resultCode;
    /**
     * Boxed, so it can be null; toString then prints null.
     */
    public final Integer frequency;

    public NegotiationReply(boolean accepted, int resultCode, Integer frequency) {
        this.accepted = accepted;
        this.resultCode = resultCode;
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "NegotiationReply(" + accepted + ", " + resultCode + ", " + frequency + ")";
    }
}
