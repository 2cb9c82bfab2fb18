/*
 * Routes a view click to one of two actions chosen by kind: kind 0 forwards to the add-computer
 * screen's click handler, and any other kind closes a seek bar preference dialog, saving the bar's
 * position first when the preference allows it.
 */
package unnamed;

import android.view.View;

import com.limelight.preferences.AddComputerManually;
import com.limelight.preferences.SeekBarPreference;

public final class ClickAction implements View.OnClickListener {
    /**
     * Picks the branch in onClick; 0 means target is an AddComputerManually, any other value means
     * target is a SeekBarPreference.
     */
    public final int kind;
    public final Object target;

    public ClickAction(int type, Object value) {
        this.kind = type;
        this.target = value;
    }

    @Override
    public final void onClick(View view) {
        int i = kind;
        Object obj = target;
        // kind 0: add-computer screen; otherwise the seek bar preference dialog
        switch (i) {
            case 0: {
                AddComputerManually.handleAddClick((AddComputerManually) obj);
                return;
            }
            default: {
                // Any kind other than 0 lands here, so a wrong kind/target pairing fails with a
                // ClassCastException at this cast.
                SeekBarPreference seekBarPreference = (SeekBarPreference) obj;
                if (SeekBarPreference.canSaveValue(seekBarPreference)) {
                    int progress = seekBarPreference.seekBar.getProgress();
                    seekBarPreference.currentValue = progress;
                    SeekBarPreference.persistValue(seekBarPreference, seekBarPreference.seekBar.getProgress());
                    SeekBarPreference.notifyValueChanged(seekBarPreference, seekBarPreference.seekBar.getProgress());
                }
                // The dialog is dismissed whether or not the value was saved, so a refused save
                // still closes it.
                seekBarPreference.getDialog().dismiss();
                return;
            }
        }
    }
}
