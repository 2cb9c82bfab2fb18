/*
 * Singleton java.util.logging Handler that forwards records to Android logcat. It maps the
 * record's level to a logcat priority, takes the tag from the LogTags overrides or the truncated
 * logger name, and appends any stack trace. It then writes the message line by line in pieces of
 * bounded size. close and flush do nothing because each record is written as soon as it is
 * published.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class LogcatHandler extends Handler {
    public static final LogcatHandler INSTANCE = new LogcatHandler();

    @Override // java.util.logging.Handler
    public final void close() {
    }

    @Override // java.util.logging.Handler
    public final void flush() {
    }

    @Override // java.util.logging.Handler
    public final void publish(LogRecord logRecord) {
        CopyOnWriteArraySet configuredLoggers = LogTags.configuredLoggers;
        String loggerName = logRecord.getLoggerName();
        // Levels above INFO, such as WARNING and SEVERE, map to 5 (Log.WARN); exactly INFO maps to
        // 4 (Log.INFO); everything lower maps to 3 (Log.DEBUG).
        int priority = logRecord.getLevel().intValue() > Level.INFO.intValue() ? 5 : logRecord.getLevel().intValue() == Level.INFO.intValue() ? 4 : 3;
        String message = logRecord.getMessage();
        Throwable thrown = logRecord.getThrown();
        String tag = (String) LogTags.tagOverrides.get(loggerName);
        if (tag == null) {
            // Without an override, the logger name is cut to 23 characters, which is the logcat
            // tag length limit.
            tag = TextUtils2.truncate(23, loggerName);
        }
        if (Log.isLoggable(tag, priority)) {
            if (thrown != null) {
                message = message + '\n' + Log.getStackTraceString(thrown);
            }
            int length = message.length();
            int start = 0;
            // Logcat truncates long entries, so each line is written in pieces of at most 4000 characters.
            while (start < length) {
                int lineEnd = TextUtils2.indexOf(message, '\n', start, 4);
                if (lineEnd == -1) {
                    lineEnd = length;
                }
                while (true) {
                    int end = Math.min(lineEnd, start + 4000);
                    String substring = message.substring(start, end);
                    Log.println(priority, tag, substring);
                    if (end >= lineEnd) {
                        // Adding 1 skips the newline itself; for example, a 9000-character line is
                        // printed as pieces of 4000, 4000 and 1000 characters.
                        start = end + 1;
                        break;
                    }
                    start = end;
                }
            }
        }
    }
}
