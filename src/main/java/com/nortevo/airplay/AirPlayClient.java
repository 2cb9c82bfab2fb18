/*
 * Wraps a native AirPlay client handle: the constructor obtains it from AirPlayNative, each
 * operation passes it to the matching native call through requireOpen, and close releases it.
 * After close the stored handle is 0.
 */
package com.nortevo.airplay;

import unnamed.Logger2;

public final class AirPlayClient implements AutoCloseable{
    // Native client handle; 0 once closed
    private long handle;
    public AirPlayClient(String host, int port) {
        handle = AirPlayNative.nativeCreateClient(host, port);
    }
    
    /**
     * Returns the stored handle, or logs a message and returns 0L when closed; callers still pass
     * that 0 to their native method.
     */
    private long requireOpen() {
        long handle = this.handle;
        if (handle != 0L) {
            return handle;
        } else {
            Logger2.log("AirPlayClient is closed");
            return 0L;
        }
    }

    @Override
    public void close() {
        long handle = this.handle;
        // Clearing the field before the native calls means a repeated close sees 0 and skips them.
        this.handle = 0L;
        if (handle != 0L) {
            // The handle is closed before it is destroyed.
            AirPlayNative.nativeClose(handle);
            AirPlayNative.nativeDestroyClient(handle);
        }
    }

    public void startHapPinPairing() {
        AirPlayNative.nativeStartHapPinPairing(requireOpen());
    }

    public void connect() {
        AirPlayNative.nativeConnect(requireOpen());
    }
    
    public byte[] getInfo() {
        return AirPlayNative.nativeGetInfo(requireOpen());
    }
    
    public byte[] pairTransientRaw() {
        return AirPlayNative.nativePairTransientRaw(requireOpen());
    }
    
    public void setIoTimeoutSeconds(int seconds) {
        AirPlayNative.nativeSetIoTimeoutSeconds(requireOpen(), seconds);
    }
}
