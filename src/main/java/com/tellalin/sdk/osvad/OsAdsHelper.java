/*
 * Tracks each screen by name in two maps, one holding the player currently attached and one
 * holding the last campaign cached for it. showAdInContainer asks the first eligible network to
 * cache an ad, stores the campaign and reports it ready. play then swaps in a new layout and
 * forwards the video's events to AdManager. initAgent ties a screen's player to one activity's
 * pause and destroy. The reset and remove methods tear the player down, while clearAdCache deletes
 * the downloaded video file.
 */
package com.tellalin.sdk.osvad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Out-stream (in-feed) video in the app's own ViewGroup: a campaign is fetched for the screen and
 * played in a TellalinVideoLayout of the given height; one player per screen.
 */
public class OsAdsHelper {

    /**
     * It holds at most one player per screen name, and a new play for the same screen releases the
     * previous one first.
     */
    private final Map<String, TellalinVideoLayout> players = new HashMap<>();
    /**
     * An entry is written on each successful cache, and only clearAdCache removes it.
     */
    private final Map<String, AdCampaign> campaigns = new HashMap<>();

    /**
     * stops and removes the screen's player
     */
    public void resetAdState(AdConfig ac) {
        destroyAdInContainer(ac.screenName);
    }

    /**
     * deletes the screen's downloaded video
     */
    public void clearAdCache(AdConfig ac) {
        // Because the entry is removed first, a second call for the same screen finds nothing and
        // deletes nothing.
        AdCampaign campaign = campaigns.remove(ac.screenName);
        if (campaign != null && campaign.getLocalCreativePath() != null) {
            new File(campaign.getLocalCreativePath()).delete();
        }
    }

    public void destroyAdInContainer(String screenName) {
        // Removing the player before releasing it makes a repeated call, or the destroy callback
        // after a reset, do nothing.
        TellalinVideoLayout player = players.remove(screenName);
        if (player != null) {
            // The player is released before its view is detached from the container.
            player.release();
            ((ViewGroup) player.getParent()).removeView(player);
        }
    }

    /**
     * ties the player of the screen named key to the activity: it pauses with the activity and is
     * destroyed with it
     */
    public void initAgent(final Activity activity, final String key) {
        // The callbacks are registered on the Application, so they hear every activity; the
        // identity checks below limit them to this one.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity paused) {
                // This only pauses the player; nothing here resumes it when the activity comes
                // back.
                if (paused == activity && players.containsKey(key)) {
                    players.get(key).pause();
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    destroyAdInContainer(key);
                    // Unregistering here stops the callback from outliving the activity it holds.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityResumed(Activity resumed) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saving, Bundle outState) {
            }
        });
    }

    /**
     * fetches a campaign from the first network that takes the config and plays it in the
     * container; the delegate hears ready, completed or failed, the app's out-stream delegate
     * displayed
     */
    public void showAdInContainer(final Activity activity, final AdConfig ac, final ViewGroup container, List<AdNetwork> networks,
                                  final int height, final TellalinAds.OSAds.OSAdsDelegate delegate) {
        for (AdNetwork network : networks) {
            // Networks are tried in list order, and one that is not initialised or rejects the
            // config is skipped silently.
            if (!network.isInitialised() || !network.supportsAdConfig(ac)) continue;
            final AdNetworkInfo info = network.getAdNetworkInfo();
            network.cacheAd(ac, new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
                @Override
                public void onSuccess(AdCampaign campaign) {
                    campaigns.put(ac.screenName, campaign);
                    AdManager.getInstance().adReady(ac, info, delegate);
                    play(activity, ac, campaign, container, height, info, delegate);
                }

                @Override
                public void onFailure(String error) {
                    AdManager.getInstance().adFailedToShow(ac, error, delegate);
                }
            });
            // Only the first eligible network is asked. If its cacheAd fails, no later network is
            // tried and the failure goes straight to the delegate.
            return;
        }
        // This is reached only when no network in the list was eligible, which includes an empty
        // list.
        AdManager.getInstance().adFailedToShow(ac, "no ad network supports " + ac.toStringForLog(), delegate);
    }

    private void play(Activity activity, final AdConfig ac, AdCampaign campaign, ViewGroup container, int height,
                      final AdNetworkInfo info, final TellalinAds.OSAds.OSAdsDelegate delegate) {
        // Any earlier player for this screen is destroyed, so the container holds only the new
        // one.
        destroyAdInContainer(ac.screenName);
        TellalinVideoLayout player = new TellalinVideoLayout(activity);
        // The player gets the container's full width and the given height, in pixels as
        // ViewGroup.LayoutParams takes it.
        container.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        players.put(ac.screenName, player);
        // Because a non-null activity is passed as the context, the downloaded file's path is
        // played once the campaign has one.
        player.play(player.getSurfaceView(), campaign.getInterstitialCreative(activity), new TellalinVideoLayout.VideoListener() {
            @Override
            public void onStarted() {
                // The start is only reported to AdManager here, and the delegate is not told.
                AdManager.getInstance().adDisplayed(ac, info);
            }

            @Override
            public void onCompleted() {
                AdManager.getInstance().adCompleted(ac, info, delegate);
            }

            @Override
            public void onFailed() {
                AdManager.getInstance().adFailedToShow(ac, "the video could not be played", delegate);
            }

            @Override
            public void onClosed() {
                AdManager.getInstance().adClosed(ac, info);
            }
        });
    }

    public void removePlayerContainer(AdConfig ac) {
        destroyAdInContainer(ac.screenName);
    }
}
