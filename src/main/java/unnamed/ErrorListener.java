/*
 * Wraps one DeviceCallback as a guard: each of the twelve callbacks calls the same method on the
 * wrapped listener inside a try block. Only RuntimeException is caught, so an Error or other
 * Throwable still reaches the caller. A caught failure goes to failed, which logs it with the
 * callback's name and the stack trace. The call then returns normally, as if the listener had
 * succeeded. No state is kept besides the wrapped listener.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 * Forwards every callback to the listener it wraps. A listener that throws is logged, so its fault
 * never ends the device thread or executor task that delivered the event.
 */
public final class ErrorListener implements DeviceCallback {
    /**
     * The delegate; every call passes its arguments through unchanged.
     */
    public final DeviceCallback listener;

    public ErrorListener(DeviceCallback listener) {
        this.listener = listener;
    }

    /**
     * Logs at error level with the exception attached, so the stack trace is kept; event is the
     * callback name that each override passes in.
     */
    private static void failed(String event, RuntimeException e) {
        Log.e("ArGlass/Callback", "Glasses listener failed in " + event, e);
    }

    @Override
    public void onDevicesChanged(ArrayList glasses) {
        try {
            listener.onDevicesChanged(glasses);
        } catch (RuntimeException e) {
            failed("onDevicesChanged", e);
        }
    }

    @Override
    public void onPermissionResult(ConnectedGlasses glasses, boolean granted) {
        try {
            listener.onPermissionResult(glasses, granted);
        } catch (RuntimeException e) {
            failed("onPermissionResult", e);
        }
    }

    /**
     * A listener that throws on every sample logs one error per sample, and delivery of the next
     * sample is unaffected.
     */
    @Override
    public void onSample(SensorSample sample) {
        try {
            listener.onSample(sample);
        } catch (RuntimeException e) {
            failed("onSample", e);
        }
    }

    @Override
    public void onVendorSample(VendorRawImuSample sample) {
        try {
            listener.onVendorSample(sample);
        } catch (RuntimeException e) {
            failed("onVendorSample", e);
        }
    }

    @Override
    public void onRawSample(VendorRawImuSample sample) {
        try {
            listener.onRawSample(sample);
        } catch (RuntimeException e) {
            failed("onRawSample", e);
        }
    }

    @Override
    public void onCalibration(Calibration calibration) {
        try {
            listener.onCalibration(calibration);
        } catch (RuntimeException e) {
            failed("onCalibration", e);
        }
    }

    @Override
    public void onImuInfo(ImuInfo info) {
        try {
            listener.onImuInfo(info);
        } catch (RuntimeException e) {
            failed("onImuInfo", e);
        }
    }

    @Override
    public void onProgress(CalibrationProgress progress) {
        try {
            listener.onProgress(progress);
        } catch (RuntimeException e) {
            failed("onProgress", e);
        }
    }

    @Override
    public void onStatus(String message) {
        try {
            listener.onStatus(message);
        } catch (RuntimeException e) {
            failed("onStatus", e);
        }
    }

    @Override
    public void onError(String message) {
        // A listener failing inside onError is only logged; no second onError is raised for that
        // failure.
        try {
            listener.onError(message);
        } catch (RuntimeException e) {
            failed("onError", e);
        }
    }

    @Override
    public void onEvent(AcquireToken vsync) {
        try {
            listener.onEvent(vsync);
        } catch (RuntimeException e) {
            failed("onEvent", e);
        }
    }

    @Override
    public void onReport(QuaternionReport report) {
        try {
            listener.onReport(report);
        } catch (RuntimeException e) {
            failed("onReport", e);
        }
    }
}
