package unnamed;

import android.os.Binder;

/** The binder this app hands to the vendor controller-pairing service to be called back on. */
public class ControllerCallbackBinder extends Binder {
}
