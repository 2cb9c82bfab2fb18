/*
 * Handles the confirm click of an address dialog by normalizing the typed text. A rejected value
 * shows an error on the field and leaves the dialog open. An accepted value is saved, then the
 * dialog closes and the success callback runs.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;

public final class PairedReceiverAddressListener implements View.OnClickListener {
    public final ReceiverEntryActivity activity;
    public final AlertDialog dialog;
    public final EditText addressField;
    public final AddressDialogListener onSuccess;

    public PairedReceiverAddressListener(ReceiverEntryActivity receiverEntryActivity, EditText editText, AlertDialog alertDialog, AddressDialogListener addressDialogListener) {
        this.activity = receiverEntryActivity;
        this.addressField = editText;
        this.dialog = alertDialog;
        this.onSuccess = addressDialogListener;
    }

    @Override
    public void onClick(View view) {
        EditText editText = this.addressField;
        String text = editText.getText().toString();
        text.getClass();
        String address = DigitsKt.normalizeAddress(text);
        Context context = this.activity;
        // normalizeAddress returns null for input it rejects.
        if (address == null) {
            editText.setError(context.getString(R.string.tv_hicar_address_invalid));
        } else {
            // Saved under paired_receiver_address in a private preferences file. apply writes to
            // disk later but updates the in-memory values at once, so the callback below can
            // already read the new address.
            context.getSharedPreferences("hicar", 0).edit().putString("paired_receiver_address", address).apply();
            this.dialog.dismiss();
            this.onSuccess.run();
        }
    }
}
