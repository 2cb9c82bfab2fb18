// Stand-in for the bundled game-stream client's native streaming core bridge (the client itself is another product).
package com.limelight.nvstream.jni;

/** The streaming core's entry points; the stand-in has no core. */
public final class MoonBridge {
    private MoonBridge() {
    }

    /** Tests which ports reach the given host; -1 is "inconclusive", all the stand-in can say. */
    public static int testClientConnectivity(String testServer, int referencePort, int testFlags) {
        return -1;
    }

    /** Interrupts a connection that is still starting; the stand-in starts none. */
    public static void interruptConnection() {
    }

    /** Stops the running connection; the stand-in runs none. */
    public static void stopConnection() {
    }

    /** Frees what the core kept for the last connection; the stand-in keeps nothing. */
    public static void cleanupBridge() {
    }

    /** Sends a relative mouse move to the host; the stand-in has no host to send it to. */
    public static void sendMouseMove(short deltaX, short deltaY) {
    }

    /** Sends a wheel scroll (120 a notch) to the host; the stand-in has no host to send it to. */
    public static void sendMouseHighResScroll(short scrollAmount) {
    }

    /** Lists the failed-port flags, one per separator. */
    public static String stringifyPortFlags(int portFlags, String separator) {
        StringBuilder text = new StringBuilder();
        for (int bit = 0; bit < 32; bit++) {
            if ((portFlags & (1 << bit)) != 0) {
                text.append(separator).append("port flag ").append(bit);
            }
        }
        return text.toString();
    }
}
