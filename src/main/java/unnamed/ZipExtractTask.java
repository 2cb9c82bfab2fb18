/*
 * Runs the depth-engine selection once and routes progress updates to the dialog, status text and
 * progress bar through a ShowProgressCallback. The call is made while holding the lock of the
 * shared factory object, and any Throwable becomes a Failure result instead of escaping. Only the
 * exception derived from the result, possibly null, goes to an ExtractResultTask, which
 * runOnUiThread schedules together with the callback and both handlers.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.arctrl.ZipDepthProcessor;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;

// Runs the extraction in the background and reports the outcome on the UI thread.
public final class ZipExtractTask
        implements Runnable {
    public final ReceiverEntryActivity activity;
    /**
     * The same installer object goes to the progress callback, to selectDepthEngine and to the
     * result task.
     */
    public final ClosedFlagSet installer;
    public final AlertDialog progressDialog;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final ActivityActionTask resultCallback;
    public final DisplayOutputTask successHandler;
    public final DisplayOutputTask errorHandler;

    public ZipExtractTask(ReceiverEntryActivity activity,
                          ClosedFlagSet installer,
                          AlertDialog progressDialog,
                          TextView statusText,
                          ProgressBar progressBar,
                          ActivityActionTask resultCallback,
                          DisplayOutputTask successHandler,
                          DisplayOutputTask errorHandler) {
        this.activity = activity;
        this.installer = installer;
        this.progressDialog = progressDialog;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.resultCallback = resultCallback;
        this.successHandler = successHandler;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        ReceiverEntryActivity activity = this.activity;
        ClosedFlagSet installer = this.installer;
        AlertDialog progressDialog = this.progressDialog;
        TextView statusText = this.statusText;
        ProgressBar progressBar = this.progressBar;
        ActivityActionTask resultCallback = this.resultCallback;
        DisplayOutputTask successHandler = this.successHandler;
        DisplayOutputTask errorHandler = this.errorHandler;

        Object producerResult;
        try {
            DepthProcessorFactory factory = ZipDepthProcessor.FACTORY;
            Context appContext = activity.getApplicationContext();
            ShowProgressCallback progressCallback =
                    new ShowProgressCallback(activity, progressDialog, installer, statusText, progressBar);
            // Concurrent runs that lock the same factory object enter selectDepthEngine one at a
            // time.
            synchronized (factory) {
                producerResult = ArDeviceHelper.variantThree.selectDepthEngine(
                        appContext.getApplicationContext(), progressCallback, installer);
            }
        } catch (Throwable t) {
            producerResult = new Failure(t);
        }

        // The selection's own return value goes no further; only this exception or null reaches
        // the result task.
        Throwable e = ResultFailures.exceptionOrNull(producerResult);

        // runOnUiThread runs the task at once if this is already the UI thread and otherwise
        // queues it there.
        activity.runOnUiThread(new ExtractResultTask(
                resultCallback, activity, installer, progressDialog, e,
                successHandler, errorHandler));
    }
}
