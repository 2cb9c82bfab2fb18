package unnamed;

import android.content.DialogInterface;

/**
 * Dialog buttons bound to a target by kind. 0: the format dialog's recenter button, which raises
 * the same recenter request as a volume key press on the spatial controller.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((UltrawideController) target).inputState.volumeKeyPressed.set(true);
    }
}
