/*
 * Keeps a preference's seek bar on allowed values and shows the value in its text view.
 */
package unnamed;

import android.widget.SeekBar;

import com.limelight.preferences.SeekBarPreference;

public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBarPreference preference;

    public SeekBarProgressListener(SeekBarPreference owner) {
        this.preference = owner;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SeekBarPreference preference = this.preference;
        String suffix = preference.suffix;
        int min = preference.minValue;
        // Corrected values are set with setProgress and the method returns; the text is written
        // when the corrected value reports back.
        if (progress < min) {
            seekBar.setProgress(min);
            return;
        }
        int step = preference.stepSize;
        // Rounds up to a multiple of stepSize: with step 5, progress 7 gives (7+4)/5*5 = 10.
        int rounded = ((progress + (step - 1)) / step) * step;
        if (rounded != progress) {
            seekBar.setProgress(rounded);
            return;
        }
        String seekBarText;
        if (preference.divisor != 1) {
            // A null Locale applies no localization; rounded 25 with divisor 10 shows "2.5".
            seekBarText = String.format(null, "%.1f", new Object[]{Float.valueOf(((float) rounded) / ((float) preference.divisor))});
        } else {
            seekBarText = String.valueOf(progress);
        }
        if (suffix != null) {
            // Suffixes longer than one character get a separating space.
            if (suffix.length() > 1) {
                suffix = ExceptionText.concat(" ", suffix);
            }
            seekBarText = seekBarText + suffix;
        }
        preference.valueText.setText(seekBarText);
    }
}
