/*
 * Carries a parsed channel negotiation as a Command; toString prints a fixed name, not the
 * negotiation's contents.
 */
package unnamed;

/** A parsed data-channel negotiation request. */
public final class NegotiationCommand extends Command {
    public final ChannelNegotiation negotiation;

    public NegotiationCommand(ChannelNegotiation negotiation) {
        this.negotiation = negotiation;
    }

    @Override
    public String toString() {
        return "NegotiationCommand";
    }
}
