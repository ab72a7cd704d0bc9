package velverix.context.counthandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import velverix.constants.SdkConstants.ProfileConstants.ProfileField;
import velverix.ruleengine.campaign.CampaignEngine;

/**
 * Runs the campaign rules on the time trigger at every minute's ACTION_TIME_TICK. That broadcast
 * reaches only receivers registered at run time, so this one is registered on the application.
 */
public class TimeTickReceiver extends BroadcastReceiver {

    private static Context registeredOn;
    private static TimeTickReceiver receiver;

    /** Registers the receiver once per application; force registers it anew. */
    public static synchronized void setupTimeTickReceiver(Context context, boolean force) {
        Context app = context.getApplicationContext();
        if (registeredOn == app && !force) {
            return;
        }
        if (registeredOn == app) {
            app.unregisterReceiver(receiver);
        }
        receiver = new TimeTickReceiver();
        registeredOn = app;
        app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new CampaignEngine(context.getApplicationContext()).runForAction(ProfileField.TIME.toString());
    }
}
