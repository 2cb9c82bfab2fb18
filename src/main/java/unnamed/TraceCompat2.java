package unnamed;

import java.lang.reflect.Method;

/** The reflective Trace.isTagEnabled of platforms before API 29, looked up once and kept. */
public final class TraceCompat2 {
    private TraceCompat2() {}

    public static long traceTagApp;
    public static Method isTagEnabledMethod;
}
