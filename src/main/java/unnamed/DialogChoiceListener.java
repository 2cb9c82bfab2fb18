/*
 * Handles a tap on one item of a choice dialog, with the kind set at construction choosing one of
 * two handlers. Kind 0 sets a stereo output format on a session's frame processor. Any other kind
 * sets the Bluetooth HID profile used for AirPlay on the entry activity's output controller. In
 * both cases the tapped index picks from the choices list given at construction, and the dialog is
 * dismissed afterwards.
 */
package unnamed;

import android.content.DialogInterface;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;

import java.io.Serializable;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * For kind 0 this is a StereoOutputSession and choices is an ExtraParams list of StereoFormat;
     * for other kinds it is a ReceiverEntryActivity and choices is a BluetoothMode array.
     */
    public final Object target;
    public final Serializable choices;

    public DialogChoiceListener(Object target, Serializable choices, int kind) {
        this.kind = kind;
        this.target = target;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                StereoOutputSession session = (StereoOutputSession) this.target;
                // The dialog's item index is used directly as the list index, so the list must be
                // in the same order as the dialog items.
                StereoFormat format = (StereoFormat) ((ExtraParams) this.choices).get(which);
                session.getClass();

                format.getClass();
                FrameProcessor processor = session.frameProcessor;
                // depthSource is read and format is set under the processor's monitor as one step.
                synchronized (processor) {
                    boolean is2d = format == StereoFormat.TWO_D_TO_3D;
                    // TWO_D_TO_3D is applied only while processor.depthSource is set; otherwise the
                    // current format is kept.
                    if (!is2d || processor.depthSource != null) {
                        processor.format = format;
                        processor.apply(format, false);
                        processor.format.getClass();
                    } else {
                        processor.format.getClass();
                    }
                }

                // The dialog is dismissed even when the chosen format was not applied.
                dialog.dismiss();
                break;
            default:
                ReceiverEntryActivity entry = (ReceiverEntryActivity) this.target;
                BluetoothMode[] modes = (BluetoothMode[]) this.choices;
                OutputController controller = entry.outputController;
                // An index outside the array throws before any controller state is touched.
                BluetoothMode selection = modes[which];
                controller.getClass();
                selection.getClass();
                // AirPlay is activated on every tap, even when the profile is unchanged.
                controller.activate(ReceiverProtocol.AIRPLAY);
                AirPlayHidController airPlayHidController = controller.airPlayHid;
                // Tapping the profile already in use does nothing more, so the session is not
                // restarted needlessly.
                if (airPlayHidController != null && airPlayHidController.profile != selection) {
                    // The old session is reset and released before the profile changes, and the
                    // new profile is saved under "airplay_mode" before a new session starts, so a
                    // later read of the preference matches the running session.
                    airPlayHidController.resetState();
                    airPlayHidController.releaseSession();
                    airPlayHidController.profile = selection;
                    airPlayHidController.app.getSharedPreferences("receiver_hid", 0).edit().putString("airplay_mode", selection.name()).apply();
                    airPlayHidController.startSession(true);
                    airPlayHidController.listener.invoke();
                }
                dialog.dismiss();
                break;
        }
    }
}
