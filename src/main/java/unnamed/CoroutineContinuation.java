/*
 * Holds the suspended state of one ChannelNegotiation.withCoroutine call: the step label, the last
 * resumed result, and values kept across suspensions (a pending negotiation, link state, entries
 * and name). The context is copied from the completion once, at construction.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class CoroutineContinuation extends ContinuationBase {

    public final ChannelNegotiation owner;

    public final DataSource context;

    public int label;

    public Object result;

    public ChannelNegotiation pendingNegotiation;

    public LinkState linkState;

    public LinkedHashMap entries;

    public String name;

    public transient ContinuationState intercepted;

    public CoroutineContinuation(ChannelNegotiation channelNegotiation, ContinuationBase completion) {
        super(completion);
        this.owner = channelNegotiation;
        this.context = completion.getContext();
    }

    @Override
    public final DataSource getContext() {
        return this.context;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ChannelNegotiation.withCoroutine(this.owner, null, this);
    }

    @Override
    public final void releaseIntercepted() {
        ContinuationState continuationState = this.intercepted;
        if (continuationState != null && continuationState != this) {
            // Always fails with a NullPointerException
            throw null;
        }
        this.intercepted = ContinuationState.INITIAL;
    }
}
