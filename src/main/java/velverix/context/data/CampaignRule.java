package velverix.context.data;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextData;

/**
 * A campaign rule, parsed from the JSON that a campaign record holds:
 * <pre>
 * {"_id": "c1", "type": "PUSH" | "IN-APP" | "RATING" | "SURVEY",
 *  "data": {what the campaign shows},
 *  "limits": {"total": 3, "daily": 5},   most showings of this campaign; most campaigns shown a day
 *  "diffTime": 600000,                   push cooldown in ms (absent: -1)
 *  "endTime": 1760000000000,             expiry, epoch ms (absent: never)
 *  "context": {"network": "WIFI"},       values the current context must hold
 *  "triggers": {"interest": "MovieBuff", "location": "home", "events": "Purchase", "time": [9, 18]},
 *  "ctx": {...}}                         the context stored by updateContext, which the triggers test
 * </pre>
 * A value may list several choices, comma-separated; one of them must be among the context's.
 * A time trigger holds while the stored hour is in [from, to). JSON that doesn't parse gives an
 * empty rule, which never triggers.
 */
public class CampaignRule {

    private JSONObject rule;
    private String recordName;
    private long recordId;

    public CampaignRule(String json) {
        try {
            rule = new JSONObject(json);
        } catch (Exception e) {
            rule = new JSONObject();
        }
    }

    public String getId() {
        return rule.optString("_id");
    }

    public String getType() {
        return rule.optString("type");
    }

    public long getDiffTime() {
        return rule.optLong("diffTime", -1);
    }

    public JSONObject toJson() {
        return rule;
    }

    /** The record this rule was read from, by name and row id. */
    public void bindRecord(String name) {
        recordName = name;
    }

    public void bindRecord(long rowId) {
        recordId = rowId;
    }

    /**
     * False once the campaign was shown "total" times, or "daily" campaigns were shown today by
     * the history ({"local midnight epoch ms": count}).
     */
    public boolean isWithinLimits(String type, Context context, int execCount, JSONObject history) {
        JSONObject limits = rule.optJSONObject("limits");
        if (limits == null) {
            return true;
        }
        int total = limits.optInt("total");
        int daily = limits.optInt("daily");
        if (total > 0 && execCount >= total) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return daily <= 0 || history == null || history.optInt("" + day.getTimeInMillis()) < daily;
    }

    public boolean matchesContext(ContextData contextData) {
        JSONObject wanted = rule.optJSONObject("context");
        if (wanted == null) {
            return true;
        }
        JSONArray keys = wanted.names();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.optString(i);
            if (!holds(wanted.optString(key), contextData.toJson().optString(key))) {
                return false;
            }
        }
        return true;
    }

    public void updateContext(ContextData contextData) {
        try {
            rule.put("ctx", contextData.toJson());
        } catch (Exception ignore) {
        }
    }

    public boolean isInterestTriggered() {
        return triggered("interest");
    }

    public boolean isLocationTriggered() {
        return triggered("location");
    }

    public boolean isEventTriggered() {
        return triggered("events");
    }

    public boolean isTimeTriggered() {
        JSONObject triggers = rule.optJSONObject("triggers");
        JSONObject ctx = rule.optJSONObject("ctx");
        JSONArray window = triggers == null ? null : triggers.optJSONArray("time");
        if (window == null || ctx == null) {
            return false;
        }
        int hour = ctx.optInt("time", -1);
        return hour >= window.optInt(0) && hour < window.optInt(1);
    }

    public boolean isExpired() {
        long end = rule.optLong("endTime");
        return end > 0 && System.currentTimeMillis() > end;
    }

    private boolean triggered(String key) {
        JSONObject triggers = rule.optJSONObject("triggers");
        JSONObject ctx = rule.optJSONObject("ctx");
        return triggers != null && ctx != null && triggers.has(key) && holds(triggers.optString(key), ctx.optString(key));
    }

    /** True when one of the wanted comma-separated values is among the current ones, ignoring case. */
    private static boolean holds(String wanted, String current) {
        for (String w : wanted.split(",")) {
            for (String c : current.split(",")) {
                if (w.trim().length() > 0 && w.trim().equalsIgnoreCase(c.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
