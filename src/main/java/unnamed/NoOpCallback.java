package unnamed;

import android.bluetooth.le.AdvertiseCallback;

/** An advertise callback that ignores every result, for an advertiser that never starts. */
public final class NoOpCallback extends AdvertiseCallback {
    public static final NoOpCallback INSTANCE = new NoOpCallback();
}
