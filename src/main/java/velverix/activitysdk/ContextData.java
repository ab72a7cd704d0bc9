package velverix.activitysdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One snapshot of the device context that campaign rules match, keyed by "network" and the
 * ProfileField names ("location", "interest", "events", "time"). Values are strings; a list is
 * comma-separated.
 */
public class ContextData {

    private final JSONObject values = new JSONObject();

    public ContextData put(String key, String value) {
        try {
            values.put(key, value);
        } catch (JSONException ignore) {
        }
        return this;
    }

    public JSONObject toJson() {
        return values;
    }
}
