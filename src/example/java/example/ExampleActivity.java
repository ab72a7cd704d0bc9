package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app screen that sets each part going the way an app does, against the stand-ins in stubs/, and logs every
 * callback it receives. Start (src/example) runs it under Robolectric and prints the log.
 */
public class ExampleActivity extends Activity {

    public static final List<String> LOG = new ArrayList<>();

    static void log(String part, String event) {
        LOG.add(part + ": " + event);
        Log.i("Example", part + ": " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startInMobiUnderIronSource();
    }

    /** The IronSource host's part: load the adapter by name, register a listener, init, and show once available. */
    private void startInMobiUnderIronSource() {
        InMobiSdk.addPlacement("example-account", 1001L, true);
        try {
            final AbstractAdapter adapter = (AbstractAdapter) Class.forName("com.ironsource.adapters.inmobi.InMobiAdapter")
                    .getMethod("startAdapter", String.class).invoke(null, "InMobi");
            log("inmobi", "adapter " + adapter.getVersion() + ", SDK " + adapter.getCoreSDKVersion());
            RewardedVideoSmashListener listener = new RewardedVideoSmashListener() {
                private boolean shown;

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    log("inmobi", "rewarded video available " + available);
                    if (available && !shown) {
                        shown = true;
                        adapter.showRewardedVideo(null, this);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    log("inmobi", "opened");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    log("inmobi", "closed");
                }

                @Override
                public void onRewardedVideoAdRewarded() {
                    log("inmobi", "rewarded");
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError error) {
                    log("inmobi", "show failed " + error);
                }
            };
            adapter.addRewardedVideoListener(listener);
            adapter.initRewardedVideo(this, "example-app-key", "example-user",
                    new JSONObject().put("accountId", "example-account").put("placementId", "1001"), listener);
        } catch (Exception e) {
            log("inmobi", "host failed " + e);
        }
    }
}
