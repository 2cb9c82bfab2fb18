package unnamed;

import android.content.Context;
import android.util.Log;

import org.bouncycastle.crypto.InvalidCipherTextException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Static failure and logging helpers shared across the app. */
public final class Logger2 {
    private Logger2() {
    }

    /** Throws IllegalStateException with the message; callers follow it with {@code throw null}. */
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** A failed check: throws IllegalStateException with the message, which callers report. */
    public static void warn(String message) {
        throw new IllegalStateException(message);
    }

    /** Marks a branch that a complete switch over an enum can never take. */
    public static void unreachable() {
        throw new IllegalStateException("unreachable branch");
    }

    /** A failed argument check (kotlin require). */
    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A null where none is allowed. */
    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    /** A failed state check (kotlin check). */
    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    /** remove() called twice, or before next(). */
    public static void checkNext() {
        throw new IllegalStateException();
    }

    /** A rejected auth input. */
    public static void debug(String message) {
        throw new IllegalArgumentException(message);
    }

    /** kotlin error(): an impossible or invalid state. */
    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    /** A malformed frame or message; FrameException leaves without a throws clause. */
    public static void error(String message, Throwable cause) {
        throw Logger2.<RuntimeException>sneaky(new FrameException(message, cause));
    }

    /** A failed requirement. */
    public static void fail() {
        throw new IllegalArgumentException("Failed requirement.");
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failCheck(String message) {
        throw new IllegalStateException(message);
    }

    public static void failRequire(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    /** A check on keys or macs that failed. */
    public static void failure(String message) {
        throw new IllegalStateException(message);
    }

    /** Where diagnostics files go; made on first use. */
    public static File getDiagnosticsDir(Context context) {
        File dir = new File(context.getFilesDir(), "diagnostics");
        dir.mkdirs();
        return dir;
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void indexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /** A start that was cancelled or a manager already closed. */
    public static void info(String message) {
        throw new IllegalStateException(message);
    }

    public static void invalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void keyError(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A use after close. */
    public static void log(String message) {
        throw new IllegalStateException(message);
    }

    /** A malformed control message; FrameException leaves without a throws clause. */
    public static void log(String message, Throwable cause) {
        throw Logger2.<RuntimeException>sneaky(new FrameException(message, cause));
    }

    /** Appends one timed line to the diagnostics log; a write failure only goes to logcat. */
    public static void log(Context context, String message) {
        try (FileWriter out = new FileWriter(new File(getDiagnosticsDir(context), "events.log"), true)) {
            out.write(System.currentTimeMillis() + " " + message + "\n");
        } catch (IOException e) {
            Log.w("Diagnostics", message, e);
        }
    }

    public static void logDetached() {
        Log.w("Glasses", "Glasses connection detached");
    }

    public static void logDetail(String message, Throwable cause) {
        throw Logger2.<RuntimeException>sneaky(new FrameException(message, cause));
    }

    /**
     * An auth step failed with code: thrown so the pairing engine answers with the code (an inner
     * error ends pairing without an answer).
     */
    public static void logError(ProtocolErrorCode code) {
        Log.e("HiChain", "auth error " + code);
        if (code == ProtocolErrorCode.INNER_ERROR) {
            throw new InnerErrorException(code);
        }
        throw new ProtocolErrorException(code);
    }

    /** A message that no branch expects. */
    public static void logUnexpected() {
        throw new IllegalStateException("unexpected message");
    }

    public static void logUnhandled() {
        Log.w("Input", "unhandled input event kind");
    }

    public static void logUnknownState() {
        throw new UnknownStateException();
    }

    public static void logWarning(String message) {
        Log.w("HiChain", message);
    }

    public static void nullArgument(String message) {
        throw new NullPointerException(message);
    }

    public static void nullError(String message) {
        throw new NullPointerException(message);
    }

    /** A broken stream; FrameException leaves without a throws clause. */
    public static void protocolError(String message, Throwable cause) {
        throw Logger2.<RuntimeException>sneaky(new FrameException(message, cause));
    }

    public static void rangeError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportInvalid(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportInvalidState(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportNull(String message) {
        throw new NullPointerException(message);
    }

    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void stateError(String message) {
        throw new IllegalStateException(message);
    }

    /** Bad padding; the checked cipher exception leaves without a throws clause. */
    public static void throwCipherError(String message) {
        throw Logger2.<RuntimeException>sneaky(new InvalidCipherTextException(message));
    }

    /** A parsed item of a kind no branch handles. */
    public static void unexpected() {
        throw new IllegalStateException("unexpected item");
    }

    public static void unsupported() {
        throw new UnsupportedOperationException();
    }

    public static void w(String message) {
        throw new IllegalStateException(message);
    }

    /** A mode with no handling: logged, the caller goes on without it. */
    public static void warn() {
        Log.w("Receiver", "unhandled mode");
    }

    /** A malformed JSON or control message; FrameException leaves without a throws clause. */
    public static void warn(String message, Throwable cause) {
        throw Logger2.<RuntimeException>sneaky(new FrameException(message, cause));
    }

    public static void warnNull(String message) {
        throw new IllegalStateException(message);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
