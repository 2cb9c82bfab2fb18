/*
 * A logging backend that discards every message: each log method has an empty body and each named
 * level check returns false. The exception is isEnabledForLevel, which delegates to
 * ArrayHashUtils.isEnabled.
 */
package unnamed;

import java.io.Serializable;

/**
 * “无操作”日志记录器，该日志记录器不输出任何数据。
 */
public final class NopLogger implements LogBackend, Serializable {

    /**
     * A shared instance; the class keeps no state, so one object can serve every caller.
     */
    public static final NopLogger INSTANCE = new NopLogger();

    @Override
    public final void trace(String str, Object obj) {
    }

    @Override
    public final void traceVarargs(String str, Object... objArr) {
    }

    @Override
    public final boolean isTraceEnabled() {
        return false;
    }

    @Override
    public final void debug(String str, Object obj, Object obj2) {
    }

    @Override
    public final boolean isDebugEnabled() {
        return false;
    }

    @Override
    public final void info(String str, Object obj) {
    }

    @Override
    public final void infoPlain(String str) {
    }

    @Override
    public final String getName() {
        return "NOP";
    }

    @Override
    public final void warn(Exception exc) {
    }

    @Override
    public final void error(String str, Object obj, Object obj2) {
    }

    @Override
    public final boolean isInfoEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabledForLevel(int i) {
        // Checks for a numeric level go through a shared helper with this logger instead of being
        // fixed to false like the named checks.
        return ArrayHashUtils.isEnabled(this, i);
    }

    @Override
    public final void logVarargs(String str, Object... objArr) {
    }

    @Override
    public final boolean isWarnEnabled() {
        return false;
    }

    @Override
    public final void logPair(String str, Object obj, Object obj2) {
    }

    @Override
    public final void logException(String str, Exception exc) {
    }

    @Override
    public final void logInterrupted(String str, InterruptedException interruptedException) {
    }

    @Override
    public final void logMessage(String str) {
    }

    @Override
    public final boolean isErrorEnabled() {
        return false;
    }

    @Override
    public final void logValue(String str, Object obj) {
    }

    @Override
    public final void logAll(Object... objArr) {
    }
}
