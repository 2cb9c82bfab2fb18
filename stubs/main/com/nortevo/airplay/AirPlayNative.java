// Stand-in declaration of the AirPlay client's native entry points; the native library is not in the commit.
package com.nortevo.airplay;

/** JNI entry points that AirPlayClient drives through its native handle. */
public final class AirPlayNative {
    private AirPlayNative() {
    }

    public static native long nativeCreateClient(String host, int port);

    public static native void nativeClose(long handle);

    public static native void nativeDestroyClient(long handle);

    public static native void nativeStartHapPinPairing(long handle);

    public static native void nativeConnect(long handle);

    public static native byte[] nativeGetInfo(long handle);

    public static native byte[] nativePairTransientRaw(long handle);

    public static native void nativeSetIoTimeoutSeconds(long handle, int seconds);
}
