package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** A label whose text ends in 0 to 3 dots; TaskDispatcher(10) steps it every 250 ms while it shows. */
public final class DotsAnimator {
    public final TextView label;
    public final CharSequence text;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int dotCount;

    public DotsAnimator(TextView label, CharSequence text) {
        this.label = label;
        this.text = text;
    }

    public String buildText() {
        return text + ".".repeat(dotCount);
    }
}
