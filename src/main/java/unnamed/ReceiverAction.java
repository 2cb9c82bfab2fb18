/*
 * Runs one action, chosen by its code, on a ReceiverPlayerActivity. Code 0 calls callSuperFinish,
 * 1 starts output, 2 shows the spatial-timeout status, 3 finishes the activity and 4 opens PcView.
 * Any other code updates the output state and refreshes the network addresses on the screen view
 * and the presentation screen.
 */
package unnamed;

import android.content.Intent;

import com.limelight.PcView;
import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class ReceiverAction implements Runnable {
    public final int action;
    public final ReceiverPlayerActivity activity;

    public ReceiverAction(ReceiverPlayerActivity receiverActivity, int action) {
        this.action = action;
        this.activity = receiverActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        ReceiverPlayerActivity activity = this.activity;
        // One class serves several posted callbacks, so the code picks the branch here, and every
        // value outside 0 to 4 falls through to the refresh branch.
        switch (action) {
            case 0:
                ReceiverPlayerActivity.callSuperFinish(activity);
                return;
            case 1:
                ExecutorService executorService = ReceiverPlayerActivity.EXECUTOR;
                activity.startOutput();
                return;
            case 2:
                // The timeout message shows only while output has not started and the activity is
                // still live, so a timer that fires late does nothing.
                if (!activity.started && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.showStatus(false, activity.getString(R.string.tv_spatial_timeout));
                    return;
                }
                return;
            case 3:
                activity.finish();
                return;
            case 4:
                ExecutorService executorService2 = ReceiverPlayerActivity.EXECUTOR;
                activity.startActivity(new Intent(activity, PcView.class));
                return;
            default:
                ExecutorService executorService3 = ReceiverPlayerActivity.EXECUTOR;
                // Skipped once the activity is finishing or destroyed. receiverLayout may be null
                // here, so it is checked separately; so may the presentation's status screen.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.outputController.updateState();
                    ReceiverScreenView receiverLayout = activity.screenView;
                    if (receiverLayout != null) receiverLayout.refreshNetworkAddresses();
                    if (activity.presentationScreen != null) activity.presentationScreen.refreshNetworkAddresses();
                    return;
                }
                return;
        }
    }
}
