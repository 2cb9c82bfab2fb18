package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** The on-screen controller: its elements and the handler that times their long presses. */
public final class VirtualController {
    public final ArrayList<ScalableView> elements = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
}
