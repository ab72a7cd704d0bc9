package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import com.tellalin.TellalinAds;

import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.admob.AdMobVideoCallback;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.unity.UnityAdsCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.model.appconfig.BannerParam;

import velverix.ruleengine.campaign.CampaignEngine;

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
        startGreedyGame();
        startTellalin();
        startVelverix();
        startNsdk();
        startInMobiUnderIronSource();
    }

    /**
     * The nsdk waterfall: AdMob first (its video unit left empty, so it fills nothing) and Unity second; mediation
     * is set up, the networks are initialised with callbacks that log each event, the waterfall caches a video
     * and the video is shown from the network that loaded it.
     */
    private void startNsdk() {
        AdMobAdsManager admob = AdMobAdsManager.getInstance();
        admob.enable("example-interstitial", "", null, false, false, new BannerParam());
        admob.setPriorities(0, -1, -1, false, false);
        final UnityAdsManager unity = UnityAdsManager.getInstance();
        final boolean[] shown = {false};
        unity.enable("example-game", false, false);
        unity.setPriorities(1, -1);
        MediationManager.getInstance().init(this, true, false, false, false);
        Object callbacks = Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{AdMobVideoCallback.class, UnityAdsCallback.class},
                (proxy, method, args) -> {
                    Map<?, ?> event = (Map<?, ?>) args[0];
                    log("nsdk", event.get("Ad Network") + " " + event.get("Ad type") + " " + event.get("Action"));
                    if (method.getName().equals("onUnityAdsReady") && !shown[0]) {
                        shown[0] = true;
                        unity.showVideo();
                    }
                    return null;
                });
        admob.init(this, (AdMobVideoCallback) callbacks, null, null);
        unity.init(this, (UnityAdsCallback) callbacks);
        MediationManager.getInstance().cacheVideo(0);
    }

    /** The game's part: build the agent for its unit, init it, and show the unit as a float once available. */
    private void startGreedyGame() {
        final GreedyGameAgent[] agent = new GreedyGameAgent[1];
        agent[0] = new GreedyGameAgent.Builder(this).addUnitId("float-unit").withAgentListener(new CampaignStateListener() {
            @Override
            public void onFound() {
                log("greedygame", "campaign found");
            }

            @Override
            public void onAvailable() {
                log("greedygame", "campaign available, unit file " + agent[0].getPath("float-unit"));
                agent[0].showFloat(ExampleActivity.this, "float-unit");
                log("greedygame", "float shown");
            }

            @Override
            public void onUnavailable(String error) {
                log("greedygame", "campaign unavailable: " + error);
            }
        }).build();
        log("greedygame", "agent " + agent[0].getSDKVersion() + " built");
        agent[0].init();
    }

    /** Configure Tellalin and cache a rewarded video; TellalinDelegate logs what follows. */
    private void startTellalin() {
        TellalinAds.setTellalinConfig("example-app", "example-key", this);
        TellalinDelegate delegate = new TellalinDelegate();
        TellalinAds.VideoAd.setDelegate(delegate);
        TellalinAds.VideoAd.cacheRewarded("level-end");
    }

    /** Start the campaign engine, then run the "events" trigger over the campaigns the device holds. */
    private void startVelverix() {
        CampaignEngine engine = new CampaignEngine(this);
        engine.start();
        log("velverix", "engine started");
        engine.runForAction("events");
        log("velverix", "trigger \"events\" run");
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
