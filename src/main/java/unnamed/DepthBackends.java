package unnamed;

import android.content.Context;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The depth backends the probe tries, in this device's order, and their preparation.
 */
public final class DepthBackends {
    private DepthBackends() {
    }

    public static List candidates() {
        return ZipDepthModels.detectAccelerators();
    }

    /** Downloads and unpacks what the backend needs; returns the files to open it from. */
    public static AccelerationResolution prepareModel(Context context, BackendSpec spec, ShowProgressCallback listener, ClosedFlagSet cancellation)
            throws IOException, InterruptedException, NoSuchAlgorithmException {
        return ZipDepthModels.prepareRuntime(context, spec, listener, cancellation);
    }
}
