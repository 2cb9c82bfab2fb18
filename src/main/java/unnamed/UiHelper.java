package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/** This client's identity toward game-stream hosts: a random 64-bit id kept in the app's settings. */
public final class UiHelper {
    public final String id;

    public UiHelper(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("client_identity", Context.MODE_PRIVATE);
        String stored = prefs.getString("unique_id", null);
        if (stored == null) {
            stored = String.format("%016x", new SecureRandom().nextLong());
            prefs.edit().putString("unique_id", stored).apply();
        }
        this.id = stored;
    }
}
