/*
 * Wraps DepthProcessorFactory.createProcessor so that callers get either a processor or an
 * exception: IOException and NoSuchAlgorithmException pass straight through, and a null result
 * becomes an IllegalStateException.
 */
package unnamed;

import android.content.Context;

import com.nortevo.arctrl.ZipDepthProcessor;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Opens the depth processor of a prepared backend; a backend that yields none fails its probe.
 */
public final class ZipDepthProcessorLoader {
    private ZipDepthProcessorLoader() {
    }

    public static ZipDepthProcessor open(Context context, AccelerationResolution model, ShowProgressCallback listener, ClosedFlagSet cancellation, boolean allowCompile)
            throws IOException, NoSuchAlgorithmException {
        ZipDepthProcessor processor = DepthProcessorFactory.createProcessor(context, model, listener, cancellation, allowCompile);
        // Throwing here means a null from the factory can never be handed back as if it were a
        // working processor.
        if (processor == null) {
            throw new IllegalStateException("Depth processor could not be created");
        }
        return processor;
    }
}
