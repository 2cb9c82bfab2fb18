package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Lets the USB video worker thread wait for a permission answer: the request is posted to the
 * main thread and the worker blocks until DeviceEventReceiver(6) stores the answer.
 */
public final class UsbPermissionWaiter implements AutoCloseable {
    public final Context context;
    public final String permissionAction;
    public final DeviceEventReceiver receiver = new DeviceEventReceiver(6, this);
    /** null while a request is unanswered. */
    public volatile Boolean granted;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UsbPermissionWaiter(Context context) {
        this.context = context;
        this.permissionAction = context.getPackageName() + ".USB_VIDEO_PERMISSION";
        IntentFilter filter = new IntentFilter(permissionAction);
        if (Build.VERSION.SDK_INT >= 33) {
            PlatformApi.registerReceiverWithFlags(context, receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns at once when hasPermission says so; otherwise runs request on the main thread and
     * waits for the answer. A refusal throws, which ends the USB video loop with its message.
     */
    public void post(CastController hasPermission, PermissionRequest request) throws InterruptedException {
        if (Boolean.TRUE.equals(hasPermission.invoke())) return;
        granted = null;
        main.post(request);
        Boolean answer;
        while ((answer = granted) == null) {
            Thread.sleep(50L);
        }
        if (!answer) throw new IllegalStateException("USB permission denied");
    }

    @Override
    public void close() {
        context.unregisterReceiver(receiver);
    }
}
