/*
 * Tests interest labels for a news app. One test checks how usage time for a single news app
 * changes the label InterestHandler returns. The other runs RuleExecutionTask in forced mode on a
 * device where that app is installed and used. It then checks the label stored in DataCache and
 * that a push campaign triggered by that interest ran once.
 */
package velverix.jni.connector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import velverix.context.data.AppDatabase;
import velverix.context.data.AppDatabase.CampaignTable;
import velverix.context.data.AppUsageRecord;
import velverix.context.storage.DataCache;
import velverix.ruleengine.campaign.RuleExecutionTask;

@RunWith(RobolectricTestRunner.class)
public class InterestScoringTest {

    private static final String NEWS_APP = "com.devhd.feedly";

    /**
     * Scores a device holding only the news app, with the given usage seconds for it.
     */
    private static ArrayList<String> news(int seconds) {
        HashMap<String, Integer> usage = new HashMap<>();
        usage.put(NEWS_APP, seconds);
        return new InterestHandler().ProcessUserInfo(new ArrayList<>(Collections.singletonList(NEWS_APP)), usage);
    }

    @Test
    public void usageWeightRisesWithUsageAndTheLastCutoffMetGivesTheLabel() {
        // One news app scores 0.45 at weight 1, under NewsFollower's 0.5. The usage pair (1, w) lifts
        // the mean past 0.5 at any usage, and past NewsJunkie's 0.8 once w reaches 1.75.
        assertEquals(Collections.emptyList(), news(0));
        // 150 seconds is enough to pass NewsFollower's cutoff but not NewsJunkie's.
        assertEquals(Collections.singletonList("NewsFollower"), news(150));
        // Only the last cutoff met is returned, so NewsFollower is not listed alongside
        // NewsJunkie.
        assertEquals(Collections.singletonList("NewsJunkie"), news(2500));
        // A far larger usage keeps the same top label.
        assertEquals(Collections.singletonList("NewsJunkie"), news(50000));
    }

    @Test
    public void theForcedRunScoresTheDevicesAppsAndRunsTheInterestTrigger() {
        // Runs AsyncTask work inline on the calling thread, so execute() finishes its background
        // part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = new PackageInfo();
        app.packageName = NEWS_APP;
        shadowOf(context.getPackageManager()).installPackage(app);
        long now = System.currentTimeMillis();
        // One hour window with 2500 seconds in the foreground, the same usage as news(2500), which
        // gave NewsJunkie.
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_WEEKLY,
                UsageStatsBuilder.newBuilder().setPackageName(NEWS_APP).setFirstTimeStamp(now - 3600_000)
                        .setLastTimeStamp(now - 1000).setTotalTimeInForeground(2500_000).build());
        AppUsageRecord rec = new AppUsageRecord();
        rec.setName(CampaignTable.EAppPushCmpTbl.toString());
        // A push campaign whose trigger is the NewsJunkie interest, stored in the push campaign
        // table.
        rec.setValues("{\"_id\":\"n1\",\"type\":\"PUSH\",\"triggers\":{\"interest\":\"NewsJunkie\"}}");
        AppDatabase.getInstance(context).insertRecord(rec);

        // The "Forced" extra is the string "true".
        new RuleExecutionTask(new Intent().putExtra("Forced", "true"), context).execute();
        // Idling delivers the task's results posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("NewsJunkie", DataCache.getString("interest", context));
        // An exec count of 1 shows the campaign's interest trigger matched the stored label and
        // ran once.
        assertEquals(1, AppDatabase.getInstance(context).getInAppCampaigns().get(0).getExecCount());
    }
}
