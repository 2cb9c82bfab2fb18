// Stand-in for the glasses vendor's native USB I/O library: every call goes to a pluggable Backend (a stand-in glasses in tests).
package com.nortevo.arglass;

/**
 * The vendor library's entry points. No native library is bundled: install a Backend first,
 * otherwise each call fails as a missing library would.
 */
public final class NativeBridge {
    public static final NativeBridge INSTANCE = new NativeBridge();

    /** The device-side implementation of the vendor calls. */
    public interface Backend {
        long createXrealUsbSession(int fd, int vendorId, int productId, int imuInterface, int imuIn, int imuOut, int mcuInterface, int mcuIn, int mcuOut);

        void closeXrealUsbSession(long session);

        byte[] xrealImuCommand(long session, int command, byte[] payload);

        byte[] xrealMcuCommand(long session, int command, byte[] payload);

        byte[] xrealReadImu(long session, int timeoutMs);

        void xrealHeartbeatIteration(long session);

        long xrealAcquireMcuEndpoint(long session, int interfaceId, int address);

        void xrealReleaseMcuEndpoint(long endpoint);

        float[] decodeImuReport(byte[] packet);

        int usbEndpointTransfer(long connection, int address, boolean in, byte[] data, int length, boolean clearHalt);

        int usbClearHalt(long connection, int address);

        byte[] buildIvrControlCommand(int command, int value);

        int[] rayneoDisplayProfile(long session);

        float[] rayneoPanelFov(long session);

        boolean setRayneoMonoLayout(long session);

        void setOneUsbBrokerAddress(String address);
    }

    public static volatile Backend backend;

    private NativeBridge() {
    }

    private static Backend backend() {
        Backend current = backend;
        if (current == null) {
            throw new UnsatisfiedLinkError("Glasses native library is not available");
        }
        return current;
    }

    public long createXrealUsbSession(int fd, int vendorId, int productId, int imuInterface, int imuIn, int imuOut, int mcuInterface, int mcuIn, int mcuOut) {
        return backend().createXrealUsbSession(fd, vendorId, productId, imuInterface, imuIn, imuOut, mcuInterface, mcuIn, mcuOut);
    }

    public void closeXrealUsbSession(long session) {
        backend().closeXrealUsbSession(session);
    }

    public byte[] xrealImuCommand(long session, int command, byte[] payload) {
        return backend().xrealImuCommand(session, command, payload);
    }

    public byte[] xrealMcuCommand(long session, int command, byte[] payload) {
        return backend().xrealMcuCommand(session, command, payload);
    }

    public byte[] xrealReadImu(long session, int timeoutMs) {
        return backend().xrealReadImu(session, timeoutMs);
    }

    public void xrealHeartbeatIteration(long session) {
        backend().xrealHeartbeatIteration(session);
    }

    public long xrealAcquireMcuEndpoint(long session, int interfaceId, int address) {
        return backend().xrealAcquireMcuEndpoint(session, interfaceId, address);
    }

    public void xrealReleaseMcuEndpoint(long endpoint) {
        backend().xrealReleaseMcuEndpoint(endpoint);
    }

    public float[] decodeImuReport(byte[] packet) {
        return backend().decodeImuReport(packet);
    }

    public int usbEndpointTransfer(long connection, int address, boolean in, byte[] data, int length, boolean clearHalt) {
        return backend().usbEndpointTransfer(connection, address, in, data, length, clearHalt);
    }

    public int usbClearHalt(long connection, int address) {
        return backend().usbClearHalt(connection, address);
    }

    public byte[] buildIvrControlCommand(int command, int value) {
        return backend().buildIvrControlCommand(command, value);
    }

    public int[] rayneoDisplayProfile(long session) {
        return backend().rayneoDisplayProfile(session);
    }

    public float[] rayneoPanelFov(long session) {
        return backend().rayneoPanelFov(session);
    }

    public boolean setRayneoMonoLayout(long session) {
        return backend().setRayneoMonoLayout(session);
    }

    public void setOneUsbBrokerAddress(String address) {
        backend().setOneUsbBrokerAddress(address);
    }
}
