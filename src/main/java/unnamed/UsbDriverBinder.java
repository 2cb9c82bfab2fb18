package unnamed;

import android.os.Binder;

import com.limelight.binding.input.driver.UsbDriverService;

/** The USB controller service's binder: gives the stream screen the service. */
public final class UsbDriverBinder extends Binder {
    public final UsbDriverService service;

    public UsbDriverBinder(UsbDriverService service) {
        this.service = service;
    }
}
