package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Crash logger: appends the uncaught exception to crash.log in the app's files, so a crash on a
 * remote-driven TV can be read later, then hands it to the handler it replaced.
 */
public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public UncaughtHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        Log.e("ReceiverCrash", "Uncaught in " + thread.getName(), error);
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            out.println(new Date() + " " + thread.getName());
            error.printStackTrace(out);
        } catch (Throwable ignored) {
            // The previous handler still runs when the log cannot be written.
        }
        if (previous != null) previous.uncaughtException(thread, error);
    }
}
