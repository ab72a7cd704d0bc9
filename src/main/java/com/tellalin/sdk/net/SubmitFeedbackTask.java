package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.models.FeedbackModel;

/**
 * Sends a user's report on an ad to the server.
 */
public class SubmitFeedbackTask {

    private final FeedbackModel feedback;

    public SubmitFeedbackTask(Context context, FeedbackModel feedback) {
        this.feedback = feedback;
    }

    public void execute() {
        ApiClient.post("/feedback", feedback.toJson(), null);
    }
}
