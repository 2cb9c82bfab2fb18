/*
 * Task that closes the given receiver player activity when invoked and returns the unit value.
 */
package unnamed;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class FinishActivityTask
        implements CastController {
    public final int requestCode;
    public final ReceiverPlayerActivity activity;

    public FinishActivityTask(ReceiverPlayerActivity activity, int requestCode) {
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // requestCode 0 and every other value run the same steps, so the code given to the
        // constructor does not change the effect.
        switch (this.requestCode) {
            default: {
                ReceiverPlayerActivity activity = this.activity;
                ExecutorService executor = ReceiverPlayerActivity.EXECUTOR;
                activity.finish();
                break;
            }
            case 0: {
                ReceiverPlayerActivity activity = this.activity;
                ExecutorService executor = ReceiverPlayerActivity.EXECUTOR;
                activity.finish();
                break;
            }
        }
        // UnitValue.INSTANCE is the fixed result, since invoke must return an Object.
        return UnitValue.INSTANCE;
    }
}
