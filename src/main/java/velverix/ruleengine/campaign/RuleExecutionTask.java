package velverix.ruleengine.campaign;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.EventTracker;
import velverix.constants.SdkConstants.CampaignConstants.CampaignEventType;
import velverix.constants.SdkConstants.ProfileConstants.ProfileField;
import velverix.context.data.AppDatabase;
import velverix.context.data.AppDatabase.CampaignTable;
import velverix.context.data.AppUsageRecord;
import velverix.context.data.CampaignRule;

/**
 * Runs a rule off the main thread. With the extra Forced="true" it scores the interest labels
 * anew and runs the campaign rules on the interest trigger. Otherwise it handles the user's action
 * RuleAction (a CampaignEventType name) on campaign RuleId: the action's event is tracked, with the
 * JSON extra RuleData as its properties, and "clicked" opens the campaign's data.url.
 */
public class RuleExecutionTask extends AsyncTask<Void, Void, Void> {

    private final Intent intent;
    private final Context context;

    public RuleExecutionTask(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if ("true".equals(intent.getStringExtra("Forced"))) {
            new ContextSdk(context).refreshInterest();
            new CampaignEngine(context).runForAction(ProfileField.INTEREST.toString());
            return null;
        }
        String cid = intent.getStringExtra("RuleId");
        String action = intent.getStringExtra("RuleAction");
        JSONObject props = null;
        try {
            props = new JSONObject(intent.getStringExtra("RuleData"));
        } catch (Exception ignore) {
        }
        for (CampaignEventType type : CampaignEventType.values()) {
            if (type.toString().equalsIgnoreCase(action)) {
                EventTracker.trackEvent(type.getEventName(), cid, props, context);
            }
        }
        if (!CampaignEventType.CmpTypeClicked.toString().equals(action)) {
            return null;
        }
        String url = "";
        for (CampaignTable table : CampaignTable.values()) {
            for (AppUsageRecord rec : AppDatabase.getInstance(context).getRecords(table, 0, "")) {
                CampaignRule rule = new CampaignRule(rec.getValues());
                JSONObject data = rule.toJson().optJSONObject("data");
                if (rule.getId().equals(cid) && data != null) {
                    url = data.optString("url");
                }
            }
        }
        if (url.length() > 0) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return null;
    }
}
