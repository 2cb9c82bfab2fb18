package unnamed;

import java.util.List;

/** What SETUP settled: the video, its port, the remote-control port (-1 none) and the input caps. */
public final class SetupResult {
    public final StreamConfig streamConfig;
    public final int videoPort;
    public final int remotePort;
    public final List genericCaps;
    public final List vendorCaps;
    public final Integer sourceDeviceType;

    public SetupResult(StreamConfig streamConfig, int videoPort, int remotePort, List genericCaps, List vendorCaps,
            Integer sourceDeviceType) {
        this.streamConfig = streamConfig;
        this.videoPort = videoPort;
        this.remotePort = remotePort;
        this.genericCaps = genericCaps;
        this.vendorCaps = vendorCaps;
        this.sourceDeviceType = sourceDeviceType;
    }
}
