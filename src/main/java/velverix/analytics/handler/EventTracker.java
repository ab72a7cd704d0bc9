package velverix.analytics.handler;

import android.content.Context;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.constants.SdkConstants.ProfileConstants.ProfileField;
import velverix.context.storage.DataCache;
import velverix.http.HttpRequestHandler;

/**
 * Tracks an event: it becomes the context's last event (what event triggers test) and, once
 * Api.serverUrl is set, is posted to the back end at {serverUrl}/events. It does network I/O, so
 * it runs off the main thread.
 */
public class EventTracker {

    public static void trackEvent(String eventName, String campaignId, JSONObject props, Context context) {
        DataCache.putString(ProfileField.EVENTS.toString(), eventName, context);
        if (Api.serverUrl.isEmpty()) {
            return;
        }
        try {
            JSONObject event = new JSONObject().put("event", eventName).put("cid", campaignId).put("props", props)
                    .put("deviceId", Api.getDeviceId(context)).put("time", System.currentTimeMillis());
            new HttpRequestHandler(context).postRequest(Api.serverUrl + "/events", event.toString(),
                    "application/json", Api.serverUrl.startsWith("https"));
        } catch (Exception ignore) {
        }
    }
}
