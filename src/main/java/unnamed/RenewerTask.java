/*
 * Walks records of any class, from the owning session's registry and from incoming messages, and
 * threads a token through iterateAll for each one. The task runs only while its session is neither
 * open nor closed. Each advance moves to the next capability state and cancels once that state is
 * not done. Cancelling detaches from the owner before the base cancel runs.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class RenewerTask extends BaseTask {
    public RenewerTask(RemoteSession remoteSession, int header) {
        super(remoteSession, header);
    }

    @Override
    public final void advance() {
        if (!(supportedCapabilities = supportedCapabilities.next()).isDone()) cancel();
    }

    @Override
    public final String describe() {
        StringBuilder stringBuilder = new StringBuilder("Renewer(");
        RemoteSession remoteSession = negotiatedCapabilities;
        return ArrayHashUtils.appendTo(stringBuilder, remoteSession != null ? remoteSession.name : "", ")");
    }

    @Override
    public final Token visitAll(Token token) throws IOException {
        Token token2 = token;
        // Each iterateAll call gets the token from the call before it, so the result builds up
        // across all records; with no records the input token comes back unchanged.
        Iterator iterator = negotiatedCapabilities.registry.findObjectsByClass(Flags.CLASS_ANY, true, dataPartition).iterator();
        Token iterateAll = token2;
        while (iterator.hasNext()) iterateAll = this.iterateAll(iterateAll, null, (RecordEntry) iterator.next());
        return iterateAll;
    }

    @Override
    public final boolean canRun() {
        RemoteSession remoteSession = negotiatedCapabilities;
        return !remoteSession.isOpen() && !remoteSession.isClosed();
    }

    @Override
    public final Token visitMessage(PendingMessage message, Token token) throws IOException {
        // Same threading as visitAll, but the records come from the message, filtered by
        // dataPartition and resolved against the session registry.
        Iterator iterator = message.findObjectsByClass(Flags.CLASS_ANY, dataPartition, negotiatedCapabilities.registry).iterator();

        while(iterator.hasNext()) {
            RecordEntry entry = (RecordEntry)iterator.next();
            token = iterateAll(token, null, entry);
        }

        return token;
    }

    @Override
    public final Token createToken() {
        return new Token(33792);
    }

    @Override
    public final String getName() {
        return "renewing";
    }

    @Override
    public final void advanceOwnerState() {
        negotiatedCapabilities.advanceState();
    }

    @Override
    public final boolean cancel() {
        detachFromOwner();
        return super.cancel();
    }

    @Override
    public final String toString() {
        return this.describe() + " state: " + this.supportedCapabilities;
    }

}
