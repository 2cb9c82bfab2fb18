package unnamed;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * UI-thread steps picked by kind. 0: shows a depth preparation Progress in its dialog, unless the
 * dialog was cancelled or closed (a null percent makes the bar indeterminate). 1: after a Wi-Fi
 * Direct group removal answered, runs the quit task at once, only for the first answer.
 */
public final class UpdateProgressTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int kind;

    public UpdateProgressTask(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AlertDialog dialog = (AlertDialog) first;
                Progress progress = (Progress) fourth;
                ProgressBar bar = (ProgressBar) fifth;
                if (((ClosedFlagSet) second).closed || !dialog.isShowing()) {
                    return;
                }
                ((TextView) third).setText(progress.message);
                bar.setIndeterminate(progress.percent == null);
                if (progress.percent != null) {
                    bar.setProgress(progress.percent);
                }
                return;
            }
            default: {
                FlagHolder once = (FlagHolder) first;
                if (!once.enabled) {
                    once.enabled = true;
                    ((Runnable) fifth).run();
                }
            }
        }
    }
}
