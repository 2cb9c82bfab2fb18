/*
 * The constructor points the pending message's delegate at the session, registers the message as a
 * session listener and replays matching, unexpired cached records to it. While the message is
 * unanswered, each outgoing packet gets SRV and TXT questions for the service name, plus A and
 * AAAA questions when a host is known, and known answers drawn from the record cache. cancel
 * unregisters the message unless it is persistent.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Queries for the SRV, TXT and address records of a single service.
 */
public final class ServiceInfoResolver extends ResolverTask {

    public final PendingMessage info;

    public ServiceInfoResolver(final Session session, final PendingMessage info) {
        super(session);
        this.info = info;

        // The delegate gets the session set by the superclass constructor.
        info.delegate.session = this.session;
        final Session localSession = this.session;
        final DnsEntry question = DnsQuestion.newQuestion(info.getName(), RecordType.TYPE_ANY, Flags.CLASS_IN, false);
        final RecordCache cache = localSession.recordCache;
        final long now = System.currentTimeMillis();
        // The message is registered as a listener first and only then given matching cached
        // records.
        localSession.listeners.add(info);
        // Hand already cached answers to the newly registered listener
        for (DnsEntry entry : (List<DnsEntry>) cache.getEntries(question.getName().toLowerCase())) {
            if (entry != null && entry.getRecordClass() == question.getRecordClass() && question.isSameType(entry)
                    && question.getName().equals(entry.getName()) && !entry.isExpired(now)) {
                info.updateRecord(cache, now, entry);
            }
        }
    }

    @Override
    public final boolean cancel() {
        final boolean result = super.cancel();
        // Persistent messages stay registered after cancel.
        if (!info.persistent) {
            session.listeners.remove(info);
        }
        return result;
    }

    @Override
    public final String describe() {
        final StringBuilder builder = new StringBuilder("ServiceInfoResolver(");
        return ArrayHashUtils.appendAndBuild(builder, session != null ? session.name : "", ")");
    }

    @Override
    public final DnsOutgoing addQuestions(DnsOutgoing outgoing) throws IOException {
        // An answered message adds nothing, so the packet comes back unchanged.
        if (info.isAnswered()) {
            return outgoing;
        }

        outgoing = addQuestion(outgoing, DnsQuestion.newQuestion(info.getName(), RecordType.TYPE_SRV, Flags.CLASS_IN, false));
        outgoing = addQuestion(outgoing, DnsQuestion.newQuestion(info.getName(), RecordType.TYPE_TXT, Flags.CLASS_IN, false));
        // Address questions need a host; with an empty host only SRV and TXT are asked.
        if (info.getHost().length() > 0) {
            outgoing = addQuestion(outgoing, DnsQuestion.newQuestion(info.getHost(), RecordType.TYPE_A, Flags.CLASS_IN, false));
            outgoing = addQuestion(outgoing, DnsQuestion.newQuestion(info.getHost(), RecordType.TYPE_AAAA, Flags.CLASS_IN, false));
        }

        return outgoing;
    }

    @Override
    public final DnsOutgoing addAnswers(DnsOutgoing outgoing) throws IOException {
        if (info.isAnswered()) {
            return outgoing;
        }

        final long now = System.currentTimeMillis();
        final Session localSession = session;
        RecordCache recordCache = localSession.recordCache;
        // Known answers mirror the questions: the cached SRV and TXT record for the name, then
        // every cached A and AAAA record for the host.
        outgoing = addAnswer(outgoing, (DnsRecord) recordCache.getRecord(info.getName(), RecordType.TYPE_SRV, Flags.CLASS_IN), now);
        outgoing = addAnswer(outgoing, (DnsRecord) recordCache.getRecord(info.getName(), RecordType.TYPE_TXT, Flags.CLASS_IN), now);

        if (info.getHost().length() > 0) {
            for (Object address : recordCache.getRecords(info.getHost(), RecordType.TYPE_A, Flags.CLASS_IN)) {
                outgoing = addAnswer(outgoing, (DnsRecord) address, now);
            }

            for (Object address : recordCache.getRecords(info.getHost(), RecordType.TYPE_AAAA, Flags.CLASS_IN)) {
                outgoing = addAnswer(outgoing, (DnsRecord) address, now);
            }
        }

        return outgoing;
    }

    @Override
    public final String describeTask() {
        StringBuilder sb = new StringBuilder();
        sb.append("querying service info: ");
        sb.append(info != null ? info.getName() : "null");
        return sb.toString();
    }
}
