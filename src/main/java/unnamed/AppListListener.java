package unnamed;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * A tile picked in the player's app grid: kind 0 asks the Carlink phone to open the app and shows
 * the video again, kind 1 asks the HiCar phone (its answer arrives through HicarPlayer).
 */
public final class AppListListener implements ContinuationCallback {
    public final ReceiverPlayerActivity activity;
    public final int kind;

    public AppListListener(ReceiverPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        ListItem item = (ListItem) value;
        if (kind == 0) {
            CarlinkBleService carlink = activity.carlink;
            WifiDirectController session = carlink != null ? carlink.advertiseSession : null;
            ControlSession control = session != null ? session.controlSession : null;
            if (control != null) {
                control.launch((CarLinkApp) item);
                activity.setCarlinkAppsVisible(false);
            }
        } else {
            HicarPlayer hicar = activity.hicar;
            if (hicar != null) hicar.launchApp(item.getId());
        }
        return UnitValue.INSTANCE;
    }
}
