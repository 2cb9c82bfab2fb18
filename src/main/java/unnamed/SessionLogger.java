package unnamed;

import android.util.Log;

/** Logs under one tag; "{}" in a message is replaced by the first argument. */
public final class SessionLogger {
    public final String tag;

    public SessionLogger(String tag) {
        this.tag = tag;
    }

    public void trace(String message) {
        Log.v(tag, message);
    }

    public void debug(String message, Object arg) {
        Log.d(tag, message.replace("{}", String.valueOf(arg)));
    }

    public void info(String message, Object arg) {
        Log.i(tag, message.replace("{}", String.valueOf(arg)));
    }

    public void warn(String message, Object arg, Throwable error) {
        Log.w(tag, arg + message, error);
    }
}
