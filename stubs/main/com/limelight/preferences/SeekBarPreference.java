// Stand-in for the bundled game-stream client's seek-bar setting (the client itself is another product).
package com.limelight.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

/** An integer setting edited with a seek bar in a dialog. */
public class SeekBarPreference extends DialogPreference {
    public String suffix;
    public int minValue;
    public int stepSize = 1;
    public int divisor = 1;
    public TextView valueText;
    public SeekBar seekBar;
    public int currentValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the value may be stored. */
    public static boolean canSaveValue(SeekBarPreference preference) {
        return preference.shouldPersist();
    }

    public static void persistValue(SeekBarPreference preference, int value) {
        preference.persistInt(value);
    }

    public static void notifyValueChanged(SeekBarPreference preference, int value) {
        preference.callChangeListener(value);
    }
}
