package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native render result: JSON with status "ok" and timings, or an error text. Null means success
 * with no timings.
 */
public final class NativeResult {
    public final boolean success;
    public final String message;
    public final double renderMs;
    public final double submitMs;

    public NativeResult(boolean success, String message, double renderMs, double submitMs) {
        this.success = success;
        this.message = message;
        this.renderMs = renderMs;
        this.submitMs = submitMs;
    }

    public static NativeResult parse(String text) {
        if (text == null) {
            return new NativeResult(true, "", Double.NaN, Double.NaN);
        }
        try {
            JSONObject json = new JSONObject(text);
            boolean ok = "ok".equals(json.optString("status"));
            return new NativeResult(ok, json.optString("error", json.optString("message", ok ? "" : text)),
                    json.optDouble("renderMs"), json.optDouble("submitMs"));
        } catch (JSONException e) {
            // Plain text is an error message.
            return new NativeResult(false, text, Double.NaN, Double.NaN);
        }
    }
}
