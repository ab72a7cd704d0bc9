package com.tellalin.sdk.notification;

import android.content.Context;

import com.tellalin.sdk.utils.TellalinStorage;

/**
 * The SDK's notifications; start() records when they were started for this app.
 */
public class NotificationManager {

    private final Context context;

    public NotificationManager(Context context) {
        this.context = context;
    }

    public void start() {
        TellalinStorage.getStore(context).setNotificationStartTime(System.currentTimeMillis());
    }
}
