/*
 * Collects a feedback report as a JSON object with one string field per setter. toJson hands back
 * that same object, not a copy, and setting a key again replaces its value.
 */
package com.tellalin.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's report on an ad, sent to the server by SubmitFeedbackTask.
 */
public class FeedbackModel {

    private final JSONObject json = new JSONObject();

    /**
     * A JSONException is rethrown as an unchecked IllegalArgumentException, so the setters need no
     * throws clause.
     */
    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setRewardType(String rewardType) {
        put("rewardType", rewardType);
    }

    public void setMomentId(String momentId) {
        put("momentId", momentId);
    }

    public void setFeedback(String feedback) {
        put("feedback", feedback);
    }

    public void setOfferId(String offerId) {
        put("offerId", offerId);
    }

    public void setStatus(String status) {
        put("status", status);
    }

    public JSONObject toJson() {
        return json;
    }
}
