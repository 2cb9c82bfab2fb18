package unnamed;

import java.util.ArrayList;

/**
 * Receives what glasses report: the glasses list and permission results from GlassesManager, and
 * samples, calibration, IMU info, status and errors from an open session. Every method has an
 * empty default, so a listener overrides only what it needs.
 */
public interface DeviceCallback {
    default void onDevicesChanged(ArrayList glasses) {
    }

    default void onPermissionResult(ConnectedGlasses glasses, boolean granted) {
    }

    default void onSample(SensorSample sample) {
    }

    default void onVendorSample(VendorRawImuSample sample) {
    }

    default void onRawSample(VendorRawImuSample sample) {
    }

    default void onCalibration(Calibration calibration) {
    }

    default void onImuInfo(ImuInfo info) {
    }

    default void onProgress(CalibrationProgress progress) {
    }

    default void onStatus(String message) {
    }

    default void onError(String message) {
    }

    /** A device VSync accepted for single-buffer tracking. */
    default void onEvent(AcquireToken vsync) {
    }

    /** A head orientation the glasses computed themselves. */
    default void onReport(QuaternionReport report) {
    }
}
