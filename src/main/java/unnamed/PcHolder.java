package unnamed;

import com.limelight.PcView;

/** Carries the host list screen into a task posted to its UI thread. */
public final class PcHolder {
    public final PcView pcView;

    public PcHolder(PcView pcView) {
        this.pcView = pcView;
    }
}
