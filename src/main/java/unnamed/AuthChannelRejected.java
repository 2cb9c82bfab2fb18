/*
 * Rejection message carrying one int state, which toString wraps in a labelled pair of
 * parentheses.
 */
package unnamed;

public final class AuthChannelRejected extends Message2 {
    public final int state;

    public AuthChannelRejected(int state) {
        this.state = state;
    }

    @Override
    public final String toString() {
        return Strings.surround(this.state, "AuthChannelRejected(状态 ", ")");
    }
}
