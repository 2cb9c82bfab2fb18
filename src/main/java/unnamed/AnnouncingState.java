/*
 * Announcing task bound to a RemoteSession. Each advance steps taskState, and once the state
 * leaves phase 2 the task cancels itself and tells the session it has announced. Messages it
 * builds carry the session's host records: either the records that answer a pending message, or
 * every record. Records are added one at a time through addAnswer. The task runs only while the
 * session is neither closing nor closed, and recovery restarts the session.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public final class AnnouncingState extends BaseTask {
    @Override
    public final String getName() {
        RemoteSession session = this.session;
        StringBuilder sb = new StringBuilder("Announcer(");
        // A null session adds an empty string to the name rather than throwing.
        return ArrayHashUtils.appendAndClose(sb, session != null ? session.name : "", ")");
    }

    @Override
    public final String getDescription() {
        return "announcing";
    }

    @Override
    public final void recover() {
        this.session.restart();
    }

    @Override
    public final String toString() {
        return getName() + " state: " + this.taskState;
    }

    @Override
    public final boolean cancel() {
        // Detaches before delegating to the superclass cancel, whose result is returned.
        detach();
        return super.cancel();
    }

    public AnnouncingState(RemoteSession session, int ttl) {
        super(session, ttl);
    }

    @Override
    public final void advance() {
        this.taskState = this.taskState.next();
        // Phase 2 keeps the task going; any other phase ends the announcement and notifies the
        // session.
        if (this.taskState.phase == 2) {
            return;
        }
        cancel();
        this.session.onAnnounced();
    }

    @Override
    public final OutgoingMessage createMessage() {
        return new OutgoingMessage(33792);
    }

    @Override
    public final boolean canRun() {
        RemoteSession session = this.session;
        return !session.isClosing() && !session.isClosed();
    }

    @Override
    public final OutgoingMessage addInfoAnswers(PendingMessage currentMessage, OutgoingMessage state) throws IOException {
        RecordClass recordClass = RecordClass.CLASS_ANY;
        HostRecords hostRecords = this.session.hostRecords;
        ArrayList list = currentMessage.answers(recordClass, this.ttl, hostRecords);
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object record = list.get(i);
            i++;
            // The returned message replaces state, so each later record is added to the latest
            // message.
            state = addAnswer(state, null, (DnsRecord) record);
        }
        return state;
    }

    @Override
    public final OutgoingMessage addAnswers(OutgoingMessage state) throws IOException {
        ArrayList list = this.session.hostRecords.answers(RecordClass.CLASS_ANY, true, this.ttl);
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object record = list.get(i);
            i++;
            state = addAnswer(state, null, (DnsRecord) record);
        }
        return state;
    }
}
