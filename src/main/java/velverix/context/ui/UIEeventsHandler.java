package velverix.context.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONObject;

import velverix.ruleengine.campaign.RuleExecutionTask;

/**
 * Campaign UI state and the user's actions on it.
 */
public class UIEeventsHandler {

    /** True while a campaign UI (screen or banner) is shown. */
    public static boolean isCmpgVisible = false;

    /**
     * The user acted on a shown campaign (action: a CampaignEventType name such as "clicked",
     * "deleted", "rating", "survey"): the UI is gone, and the rule's action runs off the main thread.
     */
    public static void onAction(Context context, String cid, String action, JSONObject props) {
        isCmpgVisible = false;
        Intent intent = new Intent().putExtra("RuleId", cid).putExtra("RuleAction", action)
                .putExtra("RuleData", props == null ? "" : props.toString());
        new RuleExecutionTask(intent, context.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
