/*
 * Handles dialog button clicks, choosing behaviour by the kind code given at construction. Kinds 0
 * and 1 treat the target as a StreamDialogHolder: they remove it from the shared activeDialogs
 * list and dismiss its alert while holding that list's lock, then run its dismiss action; kind 1
 * then also opens a troubleshooting page in the holder's context. Any other kind casts the target
 * to TaskRunnable and runs it only for the positive button.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Runnable target;

    public final int kind;

    private final void onTroubleshootClicked(DialogInterface dialog, int which) {
        ArrayList dialogs = StreamDialogHolder.activeDialogs;
        synchronized (dialogs) {
            dialogs.remove((StreamDialogHolder) this.target);
            ((StreamDialogHolder) this.target).alert.dismiss();
        }

        ((StreamDialogHolder) this.target).dismissAction.run();
        CloseUtils.openUrl(((StreamDialogHolder) this.target).context, "https://github.com/moonlight-stream/moonlight-docs/wiki/Troubleshooting");
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ArrayList dialogs = StreamDialogHolder.activeDialogs;
                // Removal and dismissal happen together under the list's lock, and dismissAction
                // runs only after the lock is released.
                synchronized (dialogs) {
                    dialogs.remove((StreamDialogHolder) this.target);
                    ((StreamDialogHolder) this.target).alert.dismiss();
                }

                ((StreamDialogHolder) this.target).dismissAction.run();
                return;
            case 1:
                this.onTroubleshootClicked(dialog, which);
                return;
            default:
                // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; the neutral
                // button or any other value does nothing.
                if (which == -2) {
                    return;
                } else {
                    if (which == -1) {
                        ((TaskRunnable) this.target).run();
                    }

                    return;
                }
        }
    }

    public DialogClickListener(Runnable target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
