package unnamed;

import android.content.Intent;

import com.limelight.PcView;
import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.ExecutorService;

/**
 * One Runnable class that dispatches on an action code: 0 to 4 select a case, and any other value
 * runs the refresh branch.
 */
public final class ReceiverCallback implements Runnable {
    public final int action;
    public final ReceiverPlayerActivity activity;

    public ReceiverCallback(ReceiverPlayerActivity receiverActivity, int action) {
        this.action = action;
        this.activity = receiverActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        ReceiverPlayerActivity activity = this.activity;
        switch (action) {
            case 0:
                ReceiverPlayerActivity.finishActivity(activity);
                return;
            case 1:
                ExecutorService executorService = ReceiverPlayerActivity.executor;
                activity.startReceiver();
                return;
            case 2:
                // Shows the timeout message only if the spatial link never connected and the
                // activity is still alive.
                if (!activity.spatialConnected && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.showStatus(activity.getString(R.string.tv_spatial_timeout));
                    return;
                }
                return;
            case 3:
                activity.finish();
                return;
            case 4:
                ExecutorService executorService2 = ReceiverPlayerActivity.executor;
                activity.startActivity(new Intent(activity, PcView.class));
                return;
            default:
                ExecutorService executorService3 = ReceiverPlayerActivity.executor;
                // Skipped once the activity is finishing or destroyed. receiverLayout may be null
                // here, so it is checked separately.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.controller.refresh();
                    ReceiverLayout receiverLayout = activity.receiverLayout;
                    if (receiverLayout != null) {
                        receiverLayout.refreshNetworkAddresses();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
