/*
 * Click handler that saves its display id as the selected display in the activity's private shared
 * preferences, then asks the activity to refresh its screen UI.
 */
package unnamed;

import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;

public final class DisplaySelectListener implements View.OnClickListener {

    public final ReceiverEntryActivity activity;
    public final int displayId;

    public DisplaySelectListener(ReceiverEntryActivity activity, int displayId) {
        this.activity = activity;
        this.displayId = displayId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = ReceiverEntryActivity.DEFAULT_FLAGS;
        ReceiverEntryActivity activity = this.activity;
        // apply writes to disk asynchronously, but the in-memory preference is already updated
        // when updateScreenUi runs.
        activity.getSharedPreferences("arctrl_moonlight_output", 0).edit().putInt("selected_display_id", displayId).apply();
        activity.updateScreenUi();
    }
}
