/*
 * Calls CampaignTask.evaluateRules directly on stored push records after seeding today's campaign
 * history and the cached "events" value. The test then checks which execution counts rose, and
 * that the history count went up by one, so that the limits, context, trigger and expiry filters
 * are all exercised in one run.
 */
package velverix.ruleengine.campaign;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velverix.context.data.AppDatabase;
import velverix.context.data.AppDatabase.CampaignTable;
import velverix.context.data.AppUsageRecord;
import velverix.context.storage.DataCache;

/** Rule evaluation over stored campaign records (push campaigns, which need no foreground app). */
@RunWith(RobolectricTestRunner.class)
public class CampaignRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getInstance(context);

    /**
     * Lets each record start with a chosen execution count, so that the total limits can be
     * tested.
     */
    private AppUsageRecord insert(CampaignTable table, String json, int execCount) {
        AppUsageRecord rec = new AppUsageRecord();
        rec.setName(table.toString());
        rec.setValues(json);
        rec.setExecCount(execCount);
        db.insertRecord(rec);
        return rec;
    }

    /**
     * Returns -1 when the row is gone, which no stored count can equal.
     */
    private int execCount(AppUsageRecord rec) {
        for (AppUsageRecord r : db.getInAppCampaigns()) {
            if (r.getRowId() == rec.getRowId()) {
                return r.getExecCount();
            }
        }
        return -1;
    }

    /**
     * Builds a push record triggered by the event "Purchase"; the extra text is placed inside the
     * object, so it must begin with a comma.
     */
    private static String push(String id, String more) {
        return "{\"_id\":\"" + id + "\",\"type\":\"PUSH\",\"triggers\":{\"events\":\"Purchase\"}" + more + "}";
    }

    @Test
    public void storedRulesAreChosenByContextLimitsTriggersAndExpiry() throws Exception {
        // The history keys are the local-midnight timestamp of the day, written as a string.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String today = "" + day.getTimeInMillis();
        // Records two campaigns as already shown today.
        insert(CampaignTable.ECampaignHistoryTbl, new JSONObject().put(today, 2).toString(), 0);
        // The cached events value "Purchase" is what the "events" triggers are matched against.
        DataCache.putString("events", "Purchase", context);

        // Starts at one of two allowed executions, and its location list includes "other", so it
        // is the only record that runs.
        AppUsageRecord chosen = insert(CampaignTable.EAppPushCmpTbl,
                push("a", ",\"limits\":{\"total\":2},\"context\":{\"location\":\"home, other\"}"), 1);
        AppUsageRecord otherEvent = insert(CampaignTable.EAppPushCmpTbl,
                "{\"_id\":\"b\",\"type\":\"PUSH\",\"triggers\":{\"events\":\"Login\"}}", 0);
        AppUsageRecord homeOnly = insert(CampaignTable.EAppPushCmpTbl, push("c", ",\"context\":{\"location\":\"home\"}"), 0);
        // An endTime of 1000 ms after the epoch is long past.
        AppUsageRecord expired = insert(CampaignTable.EAppPushCmpTbl, push("d", ",\"endTime\":1000"), 0);
        AppUsageRecord usedUp = insert(CampaignTable.EAppPushCmpTbl, push("e", ",\"limits\":{\"total\":1}"), 1);
        // The daily limit of 2 equals today's history count of 2, so this record is skipped.
        AppUsageRecord dayFull = insert(CampaignTable.EAppPushCmpTbl, push("f", ",\"limits\":{\"daily\":2}"), 0);

        // A trigger name built at run time, as from an intent, counts like the constant.
        String trigger = new StringBuilder("event").append('s').toString();
        // Creates the inner CampaignTask on an engine instance and calls the evaluation directly,
        // without the looper.
        new CampaignEngine(context).new CampaignTask(trigger).evaluateRules(trigger);

        assertEquals(2, execCount(chosen));
        assertEquals(0, execCount(otherEvent));
        assertEquals(0, execCount(homeOnly));
        assertEquals(0, execCount(expired));
        assertEquals(1, execCount(usedUp));
        assertEquals(0, execCount(dayFull));
        JSONObject history = new JSONObject(db.getRecords(CampaignTable.ECampaignHistoryTbl, 0, "").get(0).getValues());
        // The history count goes from 2 to 3 because exactly one campaign ran.
        assertEquals(3, history.getInt(today));
        // The context of the run is saved into each campaign's record.
        assertEquals("Purchase", new JSONObject(db.getInAppCampaigns().get(1).getValues()).getJSONObject("ctx").getString("events"));
    }
}
