package unnamed;

import java.io.Serializable;
import java.util.Queue;

/**
 * Logger that prints nothing: each logging call becomes a SlotTable event appended to events,
 * carrying a numeric level (2 warn, 3 info, 4 debug, 5 trace), the shared context and the
 * arguments. Overloads go through logWithArgs or logVarargs, which drop a trailing Throwable, and
 * then through enqueue. Only arguments are kept, not message text, and events must be set before
 * any call.
 */
public final class SimpleLogger implements LoggerApi, Serializable {
    public DeferredLogger context;

    public String name;

    public Queue events;

    @Override // unnamed.LoggerApi
    public final void warn(String message, Object arg) {
        enqueue(2, new Object[]{arg});
    }

    @Override // unnamed.LoggerApi
    public final void debug(String message, Object... args) {
        logVarargs(4, message, args);
    }

    /**
     * The fixed level checks all return true; only isEnabledForLevel defers to ArrayHashUtils.
     */
    @Override // unnamed.LoggerApi
    public final boolean isErrorEnabled() {
        return true;
    }

    @Override // unnamed.LoggerApi
    public final void debug(String message, Object arg, Object arg2) {
        logWithArgs(4, arg, arg2, message);
    }

    @Override // unnamed.LoggerApi
    public final boolean isWarnEnabled() {
        return true;
    }

    @Override // unnamed.LoggerApi
    public final void trace(String message, Object arg) {
        enqueue(5, new Object[]{arg});
    }

    @Override // unnamed.LoggerApi
    public final void warn(String message) {
        enqueue(2, null);
    }

    @Override // unnamed.LoggerApi
    public final String getName() {
        return this.name;
    }

    @Override // unnamed.LoggerApi
    public final void info(Exception exception) {
        enqueue(3, null);
    }

    @Override // unnamed.LoggerApi
    public final void trace(String message, Object arg, Object arg2) {
        logWithArgs(5, arg, arg2, message);
    }

    @Override // unnamed.LoggerApi
    public final boolean isInfoEnabled() {
        return true;
    }

    @Override // unnamed.LoggerApi
    public final boolean isEnabledForLevel(int levelInt) {
        return ArrayHashUtils.isLevelEnabled(this, levelInt);
    }

    @Override // unnamed.LoggerApi
    public final void warn(String message, Object... args) {
        logVarargs(2, message, args);
    }

    @Override // unnamed.LoggerApi
    public final boolean isDebugEnabled() {
        return true;
    }

    @Override // unnamed.LoggerApi
    public final void warn(String message, Object arg, Object arg2) {
        logWithArgs(2, arg, arg2, message);
    }

    @Override // unnamed.LoggerApi
    public final void warn(String message, Exception exception) {
        enqueue(2, null);
    }

    @Override // unnamed.LoggerApi
    public final void debug(String message, InterruptedException interruptedException) {
        enqueue(4, null);
    }

    @Override // unnamed.LoggerApi
    public final void debug(String message) {
        enqueue(4, null);
    }

    @Override // unnamed.LoggerApi
    public final boolean isTraceEnabled() {
        return true;
    }

    @Override // unnamed.LoggerApi
    public final void debug(String message, Object arg) {
        enqueue(4, new Object[]{arg});
    }

    @Override // unnamed.LoggerApi
    public final void traceRecordUpdate(Object... args) {
        // The caller's arguments fill the pattern's four placeholders at trace level, and the
        // pattern string itself is not queued.
        logVarargs(5, "{}.updating record for event: {} list {} operation: {}", args);
    }

    public final void logWithArgs(int level, Object arg1, Object arg2, String argArrayContent) {
        // A Throwable in second position is dropped, so debug(msg, a, ex) queues {a} while
        // debug(msg, a, b) queues {a, b}.
        if (arg2 instanceof Throwable) {
            enqueue(level, new Object[]{arg1});
        } else {
            enqueue(level, new Object[]{arg1, arg2});
        }
    }

    public final void logVarargs(int level, String argArrayContent, Object[] args) {
        // Only the last argument is checked for a Throwable. With {a, b, ex} the queued array is
        // {a, b}, and with {ex} alone it is empty.
        Throwable throwable = (args.length == 0 || !(args[args.length - 1] instanceof Throwable)) ? null : (Throwable) args[args.length - 1];
        if (throwable != null) {
            if (args.length == 0) {
                Logger2.failState("non-sensical empty or null argument array");
                return;
            }
            int length = args.length - 1;
            Object[] trimmed = new Object[length];
            if (length > 0) {
                System.arraycopy(args, 0, trimmed, 0, length);
            }
            enqueue(level, trimmed);
            return;
        }
        enqueue(level, args);
    }

    public final void enqueue(int level, Object[] args) {
        // Each event stores the level in count, the logger's context in next and the arguments in
        // slots. Null arguments are stored as null.
        SlotTable event = new SlotTable();
        System.currentTimeMillis();
        event.count = level;
        event.next = context;
        String name = Thread.currentThread().getName();
        event.slots = args;
        this.events.add(event);
    }
}
