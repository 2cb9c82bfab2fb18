/*
 * Holds one shared target file in static state: init must run before append writes anything. Both
 * are synchronized, so records from several threads don't interleave.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends network evidence records (one JSON object a line) to the diagnostics directory. */
public final class NetworkEvidenceLog {
    public static File file;

    private NetworkEvidenceLog() {
    }

    public static synchronized void init(Context context) {
        // Only the first call picks the file; later calls keep it.
        if (file == null) {
            file = new File(Logger2.getDiagnosticsDir(context), "network-evidence.jsonl");
        }
    }

    public static synchronized void append(String line) {
        // Before init, records are dropped silently.
        if (file == null) {
            return;
        }
        // Reopens in append mode for each record; a failed write only logs a warning.
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Log.w("OneNetworkSelection", "Cannot write network evidence", e);
        }
    }
}
